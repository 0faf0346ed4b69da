/*
 * Static helpers for local files and file names: pipe-separated extension lists matched by
 * isExtensionInList, comma-list checks for drawing, office and document types, a MIME lookup that
 * falls back on those lists, path splitting, a byte copy and recursive file counting. countFiles,
 * countFilesUnder, areAllFoldersEmpty and getTotalFileCount all rest on collectFiles, which walks
 * directories recursively and gathers only regular files. getTotalFileCount runs that walk on a
 * background scheduler and delivers the sum on the Android main thread.
 */
package app.file.ui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.common.util.RxUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.observables.MathObservable;

@SuppressLint("DefaultLocale")
public class FileUtils2 {

    /**
     * Lists are lowercase, dot-free and pipe-separated, because isExtensionInList splits on "|"
     * and compares against the lowercased extension.
     */
    public static final String excelExtensions = "xls|xlsx|xlsm|xltx|xltm|xlsb|xlam";

    public static final String imageExtensions = "bmp|jpg|jpeg|gif|png|ico";

    public static final String audioExtensions = "mp3|adts|ac3|aiff|aifc|caf|m4a|snd|au|sd2|wav|wma|flac|ape|aac|midi|ogg|amr|dac|cda|sam|svx|vox|dwd|vce|smp|voc";

    public static final String pdfExtension = "pdf";

    public static final String pptExtensions = "ppt|pptx|pptm|ppsx|ppsm|potx|potm|ppam";

    public static final String textExtensions = "txt|bat|bas|prg|cmd|rtf|ini|log|dat|bin|hex|lrcx|epub|umd";

    /**
     * The second list is the first plus m2ts; getMimeType consults only the m2ts list.
     */
    public static final String videoExtensions = "3gp|3gpp2|mp4|wmv|asf|avi|mov|rmvb|rm|swf|flv|mkv|" + "m4v|mpv|webm|mpg|f4v|qt|mpeg4|3g2|tp|vob|svcd|dvd";

    public static final String videoExtensionsWithM2ts = "3gp|3gpp2|mp4|wmv|asf|avi|mov|rmvb|rm|swf|flv|mkv|" + "m4v|mpv|webm|mpg|f4v|qt|mpeg4|3g2|tp|vob|svcd|dvd|m2ts";

    public static final String wordExtensions = "doc|dot|docx|docm|dotx|dotm|wps";

    /**
     * Every entry here maps to application/zip in getMimeType, unless the platform MIME map
     * already knows the extension or an earlier list matches it.
     */
    public static final String archiveExtensions = "apk|iso|exe|img|000|001|7z|ace|ain|alz|apz|arc|ari|arj|axx|bhx|boo|bza|bz2|bzip2|c00|c01|c02|cab|car|cbr|cbz|cp9|cpgz|cpt|dar|dd|deb|dgc|dist|ecs|efw|fdp|gca|gzip|ha|hbc2|hbe|" + "hki1|hki2|hki3|hpk|hyp|ice|imp|ipg|ipk|ish|jar|jgz|jic|kgb|lbr|lha|lnx|lqr|lzh|lzma|lzo|lzx|md|mint|mou|mpkg|mzp|nz|p7m|package|pae|pak|paq6|paq7|paq8|par2|pbi|pcv|pea|pf|pim|pit|piz|pkg|pup|puz|pwa|qda|r00|r01|" + "r02|r03|rar|rk|rnc|rpm|rte|rz|rzs|s00|s01|s02|s7z|sar|sdn|sea|sfs|sfx|shar|shk|shr|sit|sitx|spt|sqx|sqz|tar|tbz2|tgz|tlz|uc2|uha|uue|vsi|wad|war|" + "wot|xef|xez|xpi|xxe|yz|zap|zfsendtotarget|zipx|zix|zoo|zz";

    public static final String codeTextExtensions = "txt|epub|log|tsv|as|as3|cc|cmake|cs|csh|css|cxx|diff|erb|groovy|haml|hh|js|less|m|make|ml|mm|php|pl|plist|properties|py|rb|sass|scala|scm|script|sh|sml|sql|vi|vimxml|xsd|xsl|xslt|yaml|markdown|md|mdown|xhtml";

    /**
     * Gives the same count as countFiles: regular files below the path, with directories
     * themselves not counted.
     */
    public static int countFilesUnder(String path) {
        int count = countFiles(path);
        return count;
    }

    public static boolean isDrawingFile(String filePath) {
        // The extension is the text after the last dot, compared ignoring case; with no dot
        // lastIndexOf gives -1, so the whole path is compared. For example "a/b.PSD" gives "psd"
        // and true, and a bare "dwg" also matches.
        String fileName = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
        String[] arrayExt = "vsd,vsdx,vsdm,vdw,mpp,psd,ai,dwg,dwf,dxf".split(",");
        for (String ext : arrayExt) {
            if (fileName.equalsIgnoreCase(ext)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isOfficeFile(String filePath) {
        String fileName = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
        String[] arrayExt = "xls,xlt,et,xlsx,xltx,csv,xlsm,xltm,doc,dotx,txt,dot,wps,wpt,docx,docm,dotm,ppt,pptx,pptm,ppsx,ppsm,pps,potx,potm,dpt,dps,pdf"
            .split(",");
        for (String ext : arrayExt) {
            if (fileName.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportedDocument(String filePath) {
        String fileName = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase();
        // Entries with capitals such as "Xls" or "Pdf" still match, since the comparison ignores
        // case.
        String[] arrayExt = "pptx,ppt,pot,potx,pps,ppsx,dps,dpt,pptm,potm,ppsm,Xls,xlt,et,ett,xlsx,xltx,csv,xlsb,xlsm,xltm,Doc,dot,wps,wpt,docx,dotx,docm,dotm,Zip,7z,rar,Wpss,dpss,ets,Pdf,lrc,c,cpp,h,asm,s,java,asp,bat,bas,prg,cmd,rtf,txt,log,xml,htm,html"
            .split(",");
        for (String ext : arrayExt) {
            if (fileName.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isExtensionInList(String exts, String ext) {
        String[] arrays = exts.split("\\|");
        if (ext != null && !ext.equals("")) {
            for (String e : arrays) {
                if (ext.toLowerCase().equals(e)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasIllegalFileNameChars(String fileName) {
        // Checks nine characters only; dots, spaces and control characters pass.
        return fileName.contains("\\") || fileName.contains("/") || fileName.contains("|") || fileName.contains(":")
                || fileName.contains("\"") || fileName.contains("*") || fileName.contains("?") || fileName.contains(">")
                || fileName.contains("<");
    }

    // Succeeds only when the number of bytes copied equals the source length.
    public static boolean copyFile(File sourceFile, File destFile) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            // A missing source returns false without touching the destination; an existing
            // destination is deleted before the copy. A bare relative name has no parent file, so
            // the dereference throws, which is caught and gives false.
            if (sourceFile.exists()) {
                if (destFile.exists()) {
                    destFile.delete();
                }
                if (!destFile.getParentFile().exists()) {
                    destFile.getParentFile().mkdirs();
                }
                in = new FileInputStream(sourceFile);
                out = new FileOutputStream(destFile);
                // 0x2000 is an 8192-byte buffer.
                byte[] buffer = new byte[0x2000];
                long count = 0;
                int length = 0;
                while ((length = in.read(buffer)) != -1) {
                    count += length;
                    out.write(buffer, 0, length);
                }
                out.flush();
                // A source whose size changes during the copy gives false even though bytes were
                // written.
                return count == sourceFile.length();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The nested finally closes the input even if closing the output throws.
            try {
                closeQuietly(out);
            } finally {
                closeQuietly(in);
            }
        }
        return false;
    }

    /**
     * Null is ignored and any exception from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ex) {
            // skip
        }
    }

    public static int countFiles(String path) {
        ArrayList<File> files = new ArrayList<File>();
        collectFiles(path, files);
        return files.size();
    }

    /**
     * Keeps the case of the extension, unlike the checks above: "a.tar.gz" gives "gz", "a." gives
     * "", and no dot or null gives "".
     */
    public static String getFileExtension(String fileName) {
        if (fileName != null) {
            int pos = fileName.lastIndexOf(".");
            if (pos != -1) {
                return fileName.substring(pos + 1);
            }
        }
        return "";
    }

    public static String getFileName(String path) {
        try {
            // One trailing slash is dropped, so "/a/b/" gives "b"; a path with no slash is
            // returned whole, and a null path is caught and gives "".
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            return path.substring(path.lastIndexOf("/") + 1, path.length());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Observable<Integer> getTotalFileCount(List<File> files) {
        // Each file's count comes from collectFiles, so a plain file adds 1 and a directory adds
        // the regular files below it.
        return MathObservable.from(Observable.from(files)).sumInteger(new Func1<File, Integer>() {

            @Override
            public Integer call(File file) {
                return countFilesUnder(file.getAbsolutePath());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(RxUtils.backgroundScheduler());
    }

    public static int getFileCount(String path) {
        // Counting is delegated to DocumentChecker, not to collectFiles.
        return DocumentChecker.getFileCount(path);
    }

    @SuppressLint("DefaultLocale")
    public static String getMimeType(String filename) {
        // The platform MIME map is tried first, then the lists in this order, so an extension in
        // two lists takes the first match. An unknown extension returns the extension itself, for
        // example "notes.xyz" gives "xyz".
        String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        if (mime.hasExtension(extension)) {
            return mime.getMimeTypeFromExtension(extension);
        } else if (isExtensionInList(wordExtensions, extension)) {
            return "application/msword";
        } else if (isExtensionInList(archiveExtensions, extension)) {
            return "application/zip";
        } else if (isExtensionInList(pptExtensions, extension)) {
            return "application/vnd.ms-powerpoint";
        } else if (isExtensionInList(excelExtensions, extension)) {
            return "application/vnd.ms-excel";
        } else if (isExtensionInList(videoExtensionsWithM2ts, extension)) {
            return "video/*";
        }
        return extension;
    }

    public static String getParentFolderName(String path) {
        try {
            // "/a/b/c.txt" gives parentPath "/a/b" and then "b"; a path with no slash makes
            // substring(0, -1) throw, which is caught and gives "", as is a null path.
            String parentPath = path.substring(0, path.lastIndexOf("/"));
            return parentPath.substring(parentPath.lastIndexOf("/") + 1, parentPath.length());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getParentPath(String path) {
        // "/a/b/" gives "/a", and "/a" leaves an empty parent, so "/" is returned; null or empty
        // input also gives "/". The trimmed path must still contain a "/", since substring is
        // called with lastIndexOf and that call is not caught.
        if (!TextUtils.isEmpty(path)) {
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String parentPath = path.substring(0, path.lastIndexOf("/"));
            if (!TextUtils.isEmpty(parentPath)) {
                return parentPath;
            }
        }
        return "/";
    }

    public static boolean areAllFoldersEmpty(List<File> files) {
        // Returns false at the first plain file; otherwise it sums the regular files under each
        // directory, so directories holding only empty subdirectories count as empty. An empty
        // list gives true.
        int total = 0;
        for (File file : files) {
            if (file.isFile()) {
                return false;
            }
            total = total + countFiles(file.getAbsolutePath());
        }
        return total == 0;
    }

    public static boolean isDirectoryUri(Uri directory) {
        if (directory == null) {
            return false;
        }
        // Only the Uri's path is checked, as a file path.
        return isDirectoryPath(directory.getPath());
    }

    public static boolean isDirectoryPath(String directory) {
        // Null or empty gives false, as does a path that does not exist or is a regular file.
        if (TextUtils.isEmpty(directory)) {
            return false;
        }

        return new File(directory).isDirectory();
    }

    // Recursively gathers every regular file below the given path.
    public static void collectFiles(String path, ArrayList<File> files) {
        File file = new File(path);
        // A path naming a file adds itself; listFiles returns null for a missing or unreadable
        // directory, which adds nothing, and entries that are neither file nor directory are
        // skipped.
        if (file.isFile()) {
            files.add(file);
        } else {
            File[] list = file.listFiles();
            if (list != null) {
                for (File f : list) {
                    if (f.isFile()) {
                        files.add(f);
                    } else if (f.isDirectory()) {
                        collectFiles(f.getAbsolutePath(), files);
                    }
                }
            }
        }
    }

}
