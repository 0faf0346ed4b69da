/*
 * Detects CPU features from the ABI list and /proc/cpuinfo and turns them into a library name
 * suffix. It then finds the native player library in either the app lib directory or a private
 * versioned directory and loads it by absolute path. The CPU info, the suffix and the versioned
 * path are cached in static fields after first use. isLibraryExist(Context, String) must run
 * before loadCommonLibrary, since it sets libPath; while libPath is null, the load reports false
 * without trying.
 */
package com.qihoo.qplayer.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class LibUtils {
	public static final String LIB_DIRETORY_PREFFIX = "videolib_";
	private static final String FILE_SUFFIX = ".so";
	private static CpuInfo mCpuInfo;
	private static String libSuffix;
	private static String libPath;
	private static String videoLibPath;
	/**
	 * Result of the last loadCommonLibrary call; false until one succeeds.
	 */
	private static boolean isLibraryLoaded = false;

	@TargetApi(8)
	public static String[] getABIList() {
		boolean supportAbi = false;
		String[] abis = null;
		// From API 8 the secondary ABI is also reported, giving two elements; older devices get
		// only the primary ABI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			supportAbi = true;
		}
		if (supportAbi) {
			abis = new String[2];
		} else {
			abis = new String[1];
		}
		abis[0] = Build.CPU_ABI;
		if (supportAbi) {
			abis[1] = Build.CPU_ABI2;
		}
		return abis;
	}

	@TargetApi(21)
	public static String[] getABIList21() {
		// Falls back to the older two-field list when the platform reports no ABIs.
		String[] abis = Build.SUPPORTED_ABIS;
		if (abis == null || abis.length == 0) {
			abis = getABIList();
		}
		return abis;
	}

	public static CpuInfo getCpuInfo() {
		if (mCpuInfo == null) {
			mCpuInfo = loadCpuInfo();
		}
		return mCpuInfo;
	}

	public static String getLibNameSuffix() {
		// Example: arm64-v8a gives -v7a-neon, armeabi-v7a without neon in /proc/cpuinfo gives
		// -v7a, and armeabi only gives an empty suffix. With no ARM flag the value stays null and
		// is recomputed on each call.
		if (libSuffix == null) {
			CpuInfo playerCpuInfo = getCpuInfo();
			if (playerCpuInfo.hasArmV7) {
				if (playerCpuInfo.hasNeon) {
					libSuffix = "-v7a-neon";
				} else {
					libSuffix = "-v7a";
				}
			} else if (playerCpuInfo.hasArmV6) {
				libSuffix = "";
			}
		}
		return libSuffix;
	}

	public static String getLibPath(Context context){
		// The trailing slash matters because isLibraryExist(String) appends the file name
		// directly.
		String path = context.getFilesDir().getParent()+"/lib/";
		return path;
	}

	public static String getVideoLibPath(Context context,String version){
		// Cached from the first call, so a later call with another version still returns the first
		// directory; getDir creates the directory if needed.
		if (videoLibPath == null) {
			String path = LIB_DIRETORY_PREFFIX + version;
			videoLibPath = context.getDir(path, Context.MODE_PRIVATE).toString() + "/";
		}
		return videoLibPath;
	}

	public static boolean isLibraryExist(Context context,String version) {
		// The app lib directory is checked before the versioned one; when neither holds the
		// library, libPath still points at the versioned directory.
		if (LibUtils.isLibraryExist(LibUtils.getLibPath(context))) {
			libPath = LibUtils.getLibPath(context);
			return true;
		} else if (LibUtils.isLibraryExist(LibUtils.getVideoLibPath(context,version))) {
			libPath = LibUtils.getVideoLibPath(context,version);
			return true;
		}
		libPath = LibUtils.getVideoLibPath(context,version);
		return false;
	}

	public static boolean isLibraryLoaded() {
		return isLibraryLoaded;
	}

	public static synchronized boolean isSupport() {
		if (mCpuInfo == null) {
			mCpuInfo = LibUtils.getCpuInfo();
		}
		// False only when neither the ABI list nor /proc/cpuinfo showed any ARM level.
		return mCpuInfo.hasArmV6;
	}

	public static void load(String lib) {
		System.loadLibrary(lib + getLibNameSuffix());
	}

	public synchronized static boolean loadCommonLibrary() {
		if (libPath == null) {
			isLibraryLoaded = false;
			return isLibraryLoaded;
		}
		if (LibUtils.isSupport()) {
			try {
				// Loads, for example, libPath + libmediaplayer-armeabi-v7a-neon.so; a link failure
				// is caught and reported as false.
				LibUtils.loadPath(libPath+"libmediaplayer-armeabi");
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
				isLibraryLoaded = false;
				return isLibraryLoaded;
			}
			isLibraryLoaded = true;
		}else{
			isLibraryLoaded = false;
		}
		return isLibraryLoaded;
	}

	private static CpuInfo loadCpuInfo() {
		boolean hasArmV6 = false;
		boolean hasArmV7 = false;
		boolean hasNeon = false;
		boolean hasX86 = false;
		boolean hasMips = false;
		boolean hasFpu = false;
		int processors = 0;
		float sBogoMIPS = -1.0f;

		String[] abis = null;
		// The ABIs give the first guess; the cpuinfo scan below can only set flags, never clear
		// them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			abis = LibUtils.getABIList21();
		} else {
			abis = LibUtils.getABIList();
		}

		for (String abi : abis) {
			if (abi.equals("x86") || abi.equals("x86_64")) {
				hasX86 = true;
			} else if (abi.equals("armeabi-v7a") || abi.equals("arm64-v8a")) {
				hasArmV6 = true;
				hasArmV7 = true;
				if (abi.equals("arm64-v8a")) {
					hasNeon = true;
				}
			} else if (abi.equals("armeabi")) {
				hasArmV6 = true;
			}
		}
		try {
			FileReader fstream = new FileReader("/proc/cpuinfo");
			BufferedReader localBufferedReader = new BufferedReader(fstream);
			String line;
			while ((line = localBufferedReader.readLine()) != null) {

				// The guards skip these checks once ARMv7 is known; AArch64 and AArch32 also imply
				// neon, while ARMv8 and ARMv7 do not.
				if (!hasArmV7 && line.contains("AArch64")) {
					hasArmV6 = true;
					hasArmV7 = true;
					hasNeon = true;
				}

				if (!hasArmV7 && line.contains("AArch32")) {
					hasArmV6 = true;
					hasArmV7 = true;
					hasNeon = true;
				}

				if (!hasArmV7 && line.contains("ARMv8")) {
					hasArmV6 = true;
					hasArmV7 = true;
				}

				if (!hasArmV7 && line.contains("ARMv7")) {
					hasArmV6 = true;
					hasArmV7 = true;
				}

				if (!hasArmV7 && !hasArmV6 && line.contains("ARMv6")) {
					hasArmV6 = true;
				}

				if (line.contains("clflush size")) {
					hasX86 = true;
				}

				if (line.contains("microsecond timers")) {
					hasMips = true;
				}

				if (!hasNeon && line.contains("neon")) {
					hasNeon = true;

				}

				if (!hasFpu && line.contains("vfp")) {
					hasFpu = true;
				}

				if (line.startsWith("processor")) {
					processors++;
				}
				// Only the first bogomips value that parses is kept; an unparseable one leaves -1,
				// so the next such line is tried.
				if (sBogoMIPS < 0) {
					if (line.toLowerCase(Locale.ENGLISH).contains("bogomips")) {
						String[] pairs = line.split(":");
						try {
							sBogoMIPS = Float.parseFloat(pairs[1].trim());
						} catch (NumberFormatException e) {
							sBogoMIPS = -1.0f;
						}
					}
				}
			}
			fstream.close();
		} catch (IOException e) {
			// On a read failure the flags from the ABI pass are still returned, along with
			// whatever the scan had counted so far.
			e.printStackTrace();
		}
		CpuInfo info = new CpuInfo();
		info.hasArmV6 = hasArmV6;
		info.hasArmV7 = hasArmV7;
		info.hasFpu = hasFpu;
		info.hasMips = hasMips;
		info.hasNeon = hasNeon;
		info.hasX86 = hasX86;
		info.bogoMIPS = sBogoMIPS;
		info.processors = processors;
		return info;
	}

	public static void loadPath(String lib) {
		// System.load needs an absolute path, so the directory prefix and the .so suffix are added
		// here, unlike load, which passes a bare name to System.loadLibrary.
		System.load(lib + getLibNameSuffix() + FILE_SUFFIX);

		String libname = lib;
		Log.e("CNL", "lib = " +libname+getLibNameSuffix() + FILE_SUFFIX);
	}

	public static class CpuInfo {
		public float bogoMIPS;
		public boolean hasArmV6;
		public boolean hasArmV7;
		public boolean hasFpu;
		public boolean hasMips;
		public boolean hasNeon;
		public boolean hasX86;
		public int processors;

		public CpuInfo() {
		}
	}


	public static boolean isLibraryExist(String filename) {
		String suffixName = getLibNameSuffix()+FILE_SUFFIX;
		// filename must be a directory ending in a separator; only the media player library with
		// the current suffix is checked.
		String lib = filename+"libmediaplayer-armeabi"+suffixName;
		QihooLog.debug("LibUtils", "isLibraryExist", "libName:"+lib);
		File file = new File(lib);
		if (!file.exists()) {
			return false;
		} else {
			return true;
		}
	}

}
