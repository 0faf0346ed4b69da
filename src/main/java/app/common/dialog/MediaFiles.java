/*
 * Helpers for media files on shared storage. Paths are classed as image, audio or video by their
 * extension against the three '|'-separated lists, and that class decides which MediaStore table
 * deleteMediaEntry deletes from and whether rescanMediaFile passes the file to the scanner. Paths
 * containing a segment that starts with a dot are skipped by both. The rest are string helpers for
 * camera-style file names, path parts and SQL escaping, plus a mapping of download paths into the
 * session's directories.
 */
package app.common.dialog;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.backup.SdkConfig;
import app.manager.GlobalManager;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

@SuppressLint({"DefaultLocale"})
public class MediaFiles {
    public static final String IMAGE_EXTENSIONS;
    public static final String AUDIO_EXTENSIONS;
    public static final String VIDEO_EXTENSIONS;
    public static final Pattern CAMERA_FILE_PATTERN;

    static {
        IMAGE_EXTENSIONS = "bmp_BMP|jpg_JPG|jpeg_JPEG|gif_GIF|png_PNG|ico_ICO";
        AUDIO_EXTENSIONS = "mp3_MP3|adts_ADTS|ac3_AC3|aiff_AIFF|aifc_AIFC|caf_CAF|m4a_M4A|snd_SND|au_AU|sd2_SD2|wav_WAV|wma_WMA|flac_FLAC|ape_APE|aac_AAC|midi_MIDI|ogg_OGG|amr_AMR" + "|dac_DAC|cda_CDA|sam_SAM|svx_SVX|vox_VOX|dwd_DWD|vce_VCE|smp_SMP|voc_VOC";
        VIDEO_EXTENSIONS = "3gp_3GP|3gpp2_3GPP2|mp4_MP4|wmv_WMV|asf_ASF|avi_AVI|mov_MOV|rmvb_RMVB|rm_RM|swf_SWF|flv_FLV|mkv_MKV" + "|m4v_M4V|mpv_MPV|webm_WEBM|mpg_MPG|f4v_F4V|qt_QT|mpeg4_MPEG4|3g2_3G2|tp_TP|vob_VOB|svcd_SVCD|dvd_DVD";
        // Matches names like IMG_ plus 8 digits, 6 digits, 3 hex digits, an optional _digit and a
        // lower-case or numeric extension; buildFileName gives this shape when its date format
        // yields those digits.
        CAMERA_FILE_PATTERN = Pattern.compile("(VID|IMG)_\\d{8}_\\d{6}_[a-fA-F0-9]{3}(_\\d)?\\.[a-z0-9]*");
    }

    // The list holds "lower_UPPER" pairs separated by '|'; only the lower-case form is compared.
    @SuppressLint({"DefaultLocale"})
    public static boolean matchesExtension(String extensions, String extension) {
        String[] entries = extensions.split("\\|");
        if (extension != null && !extension.equals("")) {
            for (int i = 0; i < entries.length; i++) {
                String[] parts = entries[i].split("_");
                // The input is lower-cased before comparison, so "JPG" matches the entry
                // "jpg_JPG"; a null or empty extension returns false without reading the list.
                if (parts != null && parts.length > 0 && extension.toLowerCase().equals(parts[0])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String joinPaths(String... paths) {
        StringBuilder sb = new StringBuilder();
        int len = paths.length;
        for (int i = 0; i < len; i++) {
            sb.append(paths[i]);
            // A slash is added only between parts and only if the part lacks one, e.g. ("a", "b/",
            // "c") gives "a/b/c".
            if (!paths[i].endsWith("/") && i < len - 1) {
                sb.append("/");
            }
        }
        return sb.toString();
    }

    public static void deleteMediaEntry(String filePath, ContentResolver mContentResolver) {
        if (!TextUtils.isEmpty(filePath) && !isHiddenPath(filePath)) {
            String extension = getExtension(filePath);
            // Matches the stored path ignoring case; only the first table whose list holds the
            // extension is touched, and other extensions delete nothing.
            String selection = "LOWER(_data) = LOWER(?)";
            String[] selectionArgs = new String[]{filePath};
            if (matchesExtension(IMAGE_EXTENSIONS, extension)) {
                mContentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (matchesExtension(AUDIO_EXTENSIONS, extension)) {
                mContentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (matchesExtension(VIDEO_EXTENSIONS, extension)) {
                mContentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            }
        }
    }

    public static String buildFileName(boolean isVideo, String name, long fileSize, long date, int index) {
        String prefix = "IMG";
        if (isVideo) {
            prefix = "VID";
        }
        // The size enters the name only modulo 4096, which fits three hex digits, e.g. 5000 % 4096
        // = 904 gives "388".
        String sizeHex = toPaddedHex(fileSize % 4096);
        String fileName = prefix + "_" + DateFormats.FILE_NAME_FORMAT.format(new Date(date)) + "_" + sizeHex;
        if (index != 0) {
            fileName = fileName + "_" + String.valueOf(index);
        }
        String extension = getExtension(name);
        // Without an extension in name, videos get .mp4 and images .jpg; otherwise the original
        // extension is kept, lower-cased.
        if (extension == null || extension.length() <= 0) {
            if (isVideo) {
                fileName = fileName + ".mp4";
            } else {
                fileName = fileName + ".jpg";
            }
        } else {
            fileName = fileName + "." + extension.toLowerCase(Locale.US);
        }
        return fileName;
    }

    public static String getFileName(String path) {
        try {
            // One trailing slash is dropped first, so "/a/b/" gives "b"; a path with no slash
            // comes back whole, and a null path ends in the catch with an empty string.
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            return path.substring(path.lastIndexOf("/") + 1, path.length());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Returns the parent with its trailing slash, e.g. "/a/b/" gives "/a/"; empty input or a bare
    // name with no slash gives "/".
    public static String getParentPath(String path) {
        String parentPath = "/";
        if (!TextUtils.isEmpty(path)) {
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String path2 = path.substring(0, path.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(path2)) {
                parentPath = path2;
            }
        }
        return parentPath;
    }

    public static void rescanMediaFile(String queryPath, ContentResolver mContentResolver) {
        if (!TextUtils.isEmpty(queryPath) && !isHiddenPath(queryPath)) {
            File file = new File(queryPath);
            if (file.exists()) {
                String extension = getExtension(queryPath);
                // Only existing files whose extension is in one of the three lists reach the
                // scanner, using the application instance as context.
                if (matchesExtension(AUDIO_EXTENSIONS, extension) || matchesExtension(IMAGE_EXTENSIONS, extension) || matchesExtension(VIDEO_EXTENSIONS, extension)) {
                    broadcastMediaScan(GlobalManager.getAppInstance(), queryPath);
                }
            }
        }
    }

    public static String getExtension(String filePath) {
        if (filePath == null) {
            return "";
        }
        // Takes the text after the last dot anywhere in the path, e.g. "x.tar.gz" gives "gz"; no
        // dot gives an empty string.
        int lastIndexOf = filePath.lastIndexOf(".");
        if (lastIndexOf != -1) {
            return filePath.substring(lastIndexOf + 1);
        }
        return "";
    }

    public static String removeExtension(String file) {
        if (TextUtils.isEmpty(file)) {
            return "";
        }
        // Cuts at the last dot, so "x.tar.gz" becomes "x.tar"; a name without a dot comes back
        // unchanged.
        int lastIndexOf = file.lastIndexOf(".");
        if (lastIndexOf != -1) {
            return file.substring(0, lastIndexOf);
        }
        return file;
    }

    public static boolean isCameraFileName(String fileName) {
        return CAMERA_FILE_PATTERN.matcher(fileName).matches();
    }

    public static boolean isHiddenPath(String path) {
        return path.contains("/.");
    }

    public static boolean isDigits(String str) {
        // The pattern allows zero characters, so an empty string also counts as digits.
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    public static String resolveLocalPath(String filePath_tmp) {
        boolean useRelative = false;
        if (!TextUtils.isEmpty(filePath_tmp)) {
            boolean accountFolderMatched;
            // The lazy pattern lets the folder name carry a suffix up to the next slash; a path
            // ending right at that folder splits into one piece, since trailing empty strings are
            // dropped, and falls through to the account check.
            String[] ss = filePath_tmp.split("/Demo网盘已下载的文件.*?/");
            if (ss.length == 1) {
                String user = GlobalManager.getSession().user.qid;
                ss = filePath_tmp.split(String.format("/demodisk/%s/%s/%s/", new Object[]{user, GlobalManager.getSession().user.eid, user}));
                if (ss.length == 1) {
                    return filePath_tmp;
                }
                accountFolderMatched = true;
            } else {
                accountFolderMatched = false;
            }
            if (accountFolderMatched) {
                useRelative = true;
            }
            if (useRelative) {
                // Paths under the account folder are rebuilt under the user directory from the
                // text after it.
                return new File(GlobalManager.getSession().userDirs.getUserDir(), ss[1]).getAbsolutePath();
            }
            File file = GlobalManager.getSession().userDirs.getRootDir();
            // One occurrence of the download folder gives two pieces and maps under the root
            // directory; with more occurrences everything after the first folder name is kept.
            if (ss.length == 2) {
                return new File(file, ss[1]).getAbsolutePath();
            }
            // Skips past the 12-character download folder name.
            String path = filePath_tmp.substring(filePath_tmp.indexOf("Demo网盘已下载的文件") + 12);
            return new File(file, path).getAbsolutePath();
        }
        return filePath_tmp;
    }

    public static void broadcastMediaScan(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            Intent intent;
            if (file.isDirectory()) {
                // Directories have their entries scanned directly; no broadcast is sent.
                File[] children = file.listFiles();
                if (children != null) {
                    String[] paths = new String[children.length];
                    for (int i = 0; i < children.length; i++) {
                        paths[i] = children[i].getAbsolutePath();
                    }
                    MediaScannerConnection.scanFile(context, paths, null, null);
                }
                return;
            } else {
                // A file is scanned through the SDK's context and also announced with the
                // media-scanner broadcast on the caller's context.
                MediaScannerConnection.scanFile(SdkConfig.getContext(), new String[]{path}, null, null);
                intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(file));
            }
            context.sendBroadcast(intent);
        }
    }

    public static String escapeForSql(String name) {
        // Slashes are doubled first so the '/' escapes added by later steps are not doubled again;
        // wildcards and brackets get a '/' prefix for a LIKE whose escape character is '/', and
        // single quotes are doubled, e.g. "a_b%" becomes "a/_b/%".
        return name.replace("/", "//").replace("'", "''").replace("[", "/[").replace("]", "/]").replace("%", "/%").replace("&", "/&").replace("_", "/_").replace("(", "/(").replace(")", "/)");
    }

    @SuppressLint({"DefaultLocale"})
    public static String toPaddedHex(long num) {
        // Negative input gives "000"; shorter hex is left-padded to three digits and upper-cased,
        // e.g. 10 gives "00A", while longer hex is kept whole.
        if (num < 0) {
            return "000";
        }
        String hex = Long.toHexString(num);
        String output = "000";
        if (hex.length() <= 0) {
            return output;
        }
        if (hex.length() == 1) {
            output = "00" + hex;
        } else if (hex.length() == 2) {
            output = "0" + hex;
        } else {
            output = hex;
        }
        return output.toUpperCase();
    }
}
