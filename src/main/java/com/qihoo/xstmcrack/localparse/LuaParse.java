/*
 * Runs one embedded Lua interpreter that loads a script decoded by native code and lets Java call
 * the script's global parse and robot functions. The constructor opens the standard Lua libraries,
 * registers Java callbacks as Lua globals, adds a Java module loader and the script folder to
 * package loading, and then runs the entry script. The loaded flag records whether the entry
 * script's text was obtained. parse and robot share one LuaState and are synchronized on the
 * instance; each pushes a four-field table, calls the Lua function and pops its string result. The
 * callback objects and the Context are static, so any new instance overwrites them.
 */
package com.qihoo.xstmcrack.localparse;

import android.content.Context;
import android.util.Base64;

import app.video.parse.lua.functions.ConvEncodingFunction;
import app.video.parse.lua.functions.HttpGetFunction;
import app.video.parse.lua.functions.HttpPostFunction;
import app.video.parse.lua.functions.LoaderFunction;
import app.video.parse.lua.functions.LogFunction;
import app.video.parse.lua.functions.Md5Function;
import app.video.parse.lua.functions.TimestampFunction;
import app.util2.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

import org.keplerproject.luajava.LuaException;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class LuaParse {
	/**
	 * Set only by getInstance; once it exists, later calls get it back and their arguments are
	 * ignored.
	 */
	public static LuaParse instance = null;
	public LuaState luaState;
	public static ConvEncodingFunction convEncodingFunction;
	public static HttpGetFunction httpGetFunction;
	public static HttpPostFunction httpPostFunction;
	public static LogFunction logFunction;
	public static Md5Function md5Function;
	public static TimestampFunction timestampFunction;
	public static LoaderFunction loader;
	/**
	 * Static because the static readLuaFile needs a Context for the native decoder; every
	 * constructor call replaces it.
	 */
	public static Context appContext;
	public boolean loaded = false;

	public LuaParse(String entrypath, String luapath, Context context) {
		super();
		new HashMap<>();
		new ArrayList<>();
		Logger2.debug("LuaParse", "LuaParse", "begin...");
		Logger2.debug("LuaParse", "LuaParse", "enterPath = " + entrypath + ", luaPath = " + luapath + ", context = " + context);
		luaState = LuaStateFactory.newLuaState();
		luaState.openLibs();
		// Must be set before init, because loadFile reads the script through readLuaFile, which
		// passes this context to the native decoder.
		appContext = context;
		init(entrypath, luapath);
		Logger2.debug("LuaParse", "LuaParse", "end...");
	}

	public static synchronized LuaParse getInstance(String entrypath, String luapath, Context context) {
		Logger2.debug("LuaParse", "getInstance", "enterPath = " + entrypath + ", luaPath = " + luapath + ", context = " + context);
		// Lazy creation under the class lock, so the paths and context of the first call win; a
		// later call with a different luapath still gets the first instance.
		if (instance == null) {
			instance = new LuaParse(entrypath, luapath, context);
		}
		return instance;
	}

	public void init(String entrypath, String luapath) {
		Logger2.debug("LuaParse", "init", "begin...");
		try {
			// Functions and the loader path are set up before the entry script runs, so the script
			// can already call jhttpget and the others and require modules from luapath while
			// loading; a LuaException here skips loading and leaves loaded false.
			registerFunctions();
			setLoaderPath(luapath);
			loaded = loadFile(entrypath);
			Logger2.debug("LuaParse", "init", "load file " + loaded);
		} catch (LuaException e) {
			Logger2.errorWithException("LuaParse", "init", e);
		}
		Logger2.debug("LuaParse", "init", "end...");
	}

	public final void registerFunctions() throws LuaException {
		httpGetFunction = new HttpGetFunction(luaState);
		convEncodingFunction = new ConvEncodingFunction(luaState);
		httpPostFunction = new HttpPostFunction(luaState);
		logFunction = new LogFunction(luaState);
		md5Function = new Md5Function(luaState);
		timestampFunction = new TimestampFunction(luaState);
		convEncodingFunction.register("jconvEncoding");
		httpGetFunction.register("jhttpget");
		httpPostFunction.register("jhttppost");
		logFunction.register("jlog");
		md5Function.register("jmd5");
		timestampFunction.register("jtimestamp");
	}

	public final boolean loadFile(String filename) {
		boolean flag = false;
		String luaFile = readLuaFile(filename);
		if (luaFile != null) {
			// The LdoString return code is only logged, so the flag is true whenever decoded text
			// existed, even if the script failed to run.
			int ret = luaState.LdoString(luaFile);
			Logger2.debug("LuaParse", "loadLuaFile", "LdoString ret =" + ret);
			flag = true;
		}
		return flag;
	}

	public synchronized String parse(String site, String url, String quality, String format) {
		Logger2.debug("LuaParse", "parse", "begin.....");
		Logger2.debug("LuaParse", "parse", "site = " + site + ", url = " + url + ", quality = " + quality + ", format = " + format);
		// Without a loaded script the caller gets an empty string rather than null.
		if (!loaded) {
			return "";
		}
		luaState.getGlobal("parse");
		pushArguments(site, url, quality, format);
		// One argument, the table, and one result are requested; if the Lua call raises an error,
		// pcall leaves the error message on top instead, so result then holds that message.
		int ret = luaState.pcall(1, 1, 0);
		Logger2.debug("LuaParse", "parse", "ret " + ret);
		String result = luaState.toString(-1);
		// Pops the single result so the stack is back to its earlier depth before the next call.
		luaState.pop(1);
		Logger2.debug("LuaParse", "parse", "result " + result);
		Logger2.debug("LuaParse", "parse", "end.....");
		return result;
	}

	// Pushes a table {site, url, quality, vtype} as the single call argument
	public final void pushArguments(String site, String url, String quality, String vtype) {
		luaState.newTable();
		luaState.pushString("site");
		luaState.pushString(site);
		// After key and value are pushed, the table sits at index -3; setTable pops both and
		// stores the pair, leaving only the table on the stack as the call argument.
		luaState.setTable(-3);
		luaState.pushString("url");
		luaState.pushString(url);
		luaState.setTable(-3);
		luaState.pushString("quality");
		luaState.pushString(quality);
		luaState.setTable(-3);
		luaState.pushString("vtype");
		luaState.pushString(vtype);
		luaState.setTable(-3);
	}

	/**
	 * Same call pattern as parse but against the global robot; key travels in the table's quality
	 * field and type in vtype.
	 */
	public synchronized String robot(String site, String site_url, String key, String type) {
		Logger2.debug("LuaParse", "robot", "begin.....");
		Logger2.debug("LuaParse", "robot", "site = " + site + ", url = " + site_url + ", quality = " + key + ", type = " + type);
		if (!loaded) {
			return "";
		}
		luaState.getGlobal("robot");
		pushArguments(site, site_url, key, type);
		int rc = luaState.pcall(1, 1, 0);
		Logger2.debug("LuaParse", "robot", "robot ret " + rc);
		String resp = luaState.toString(-1);
		luaState.pop(1);
		Logger2.debug("LuaParse", "robot", "robot result " + resp);
		Logger2.debug("LuaParse", "robot", "end.....");
		return resp;
	}

	// Appends a Java loader to package.loaders and the script folder to package.path
	public final void setLoaderPath(String fsPath) {
		loader = new LoaderFunction(luaState, fsPath);
		luaState.getGlobal("package");
		luaState.getField(-1, "loaders");
		// objLen gives the current length n of package.loaders, so the Java loader is stored at n
		// + 1, after the searchers already present.
		int loaders = luaState.objLen(-1);
		try {
			luaState.pushJavaFunction(loader);
		} catch (LuaException e) {
			Logger2.errorWithException("LuaParse", "setLoaderFunc", e);
		}
		luaState.rawSetI(-2, loaders + 1);
		// Pops the loaders table, leaving package on top for the path update.
		luaState.pop(1);
		luaState.getField(-1, "path");
		// For example, fsPath "/data/lua" builds "/data/lua/?.lua"; the next two lines join
		// ";/data/lua/?.lua" onto the old package.path with concat(2).
		String path = new StringBuilder(String.valueOf(fsPath)).append("/?.lua").toString();
		luaState.pushString(";" + path);
		luaState.concat(2);
		luaState.setField(-2, "path");
		// Pops package, so the stack ends as it started.
		luaState.pop(1);
	}

	public static String readLuaFile(String fileName) {
		byte[] bytes = null;
		// The native call returns Base64 text; null means no script, which makes loadFile return
		// false. The decoded bytes become a String in the platform default charset.
		bytes = nativedecodeFile(appContext, fileName);
		if (bytes == null) {
			return null;
		}
		bytes = Base64.decode(bytes, Base64.DEFAULT);
		String luaFile = new String(bytes);
		return luaFile;
	}

	/**
	 * Being static synchronized, concurrent decodes wait on the class lock.
	 */
	public static synchronized native byte[] nativedecodeFile(Context context, String fileName);
}
