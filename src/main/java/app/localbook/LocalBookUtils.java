/*
 * Static helpers for local books. They read the OPF location out of an extracted
 * META-INF/container.xml, extract one entry or a whole archive (including nested zip files) into a
 * folder, detect a file's charset, and turn chapter HTML into indented plain text. The
 * container.xml readers need that file on disk, so extractEntry or unzipRecursive must run first.
 * Both extractors skip entry names containing "../" and never overwrite an existing file.
 */
package app.localbook;

import android.util.Log;

import app.text.io.EncodingDetector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LocalBookUtils {
    /**
     * Takes the first full-path value in container.xml: the text between the first quote after
     * full-path and the next quote. It reports the OPF at root when that value has no slash.
     * Example: "OEBPS/content.opf" gives false and "content.opf" gives true. No full-path at all
     * also gives true, while a missing container.xml gives false.
     */
    public static boolean isOpfAtRoot(String basePathOPF) {
        boolean res = false;
        try {
            String line, path = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(basePathOPF
                            + "/META-INF/container.xml"), "UTF-8"));
            while ((line = reader.readLine()) != null) {
                if (line.contains("full-path")) {
                    int startfull = line.indexOf('"',
                            line.indexOf("full-path"));

                    int endfull = line.indexOf('"', startfull + 1);

                    if (startfull > -1 && endfull > startfull) {
                        path = line.substring(startfull + 1, endfull);
                        path = path.trim();
                        break;
                    }
                }

            }
            reader.close();

            if (path.contains("/")) {
                return false;
            } else {
                return true;
            }

        } catch (NullPointerException e) {
            Log.e("", e.toString());
        } catch (IOException e) {
            Log.e("", e.toString());
        }

        return res;
    }

    /**
     * 递归创建文件夹
     *
     * @param filePath 文件夹路径
     */
    public static String ensureDirectory(String filePath) {
        // Ancestors are created first, parent before child, and mkdir results are ignored, so an
        // existing folder is left as it is. Returns the absolute path when the parent already
        // existed, otherwise the argument unchanged. A path with no parent throws
        // NullPointerException here, which is printed before the argument is returned.
        try {

            String str = filePath;
            File file = new File(str);
            // 如果上一级目录不存在则递归创建
            if (!file.getParentFile().exists()) {
                String parentPath = file.getParentFile().getAbsolutePath();
                ensureDirectory(parentPath);
                Log.i("LocalBookUtils", "----- 创建文件夹" + file.getAbsolutePath());
                file.mkdir();
            }
            // 如果上一级目录存在则创建当前文件夹
            else {
                Log.i("LocalBookUtils", "----- 创建文件夹" + file.getAbsolutePath());
                file.mkdir();
                str = file.getAbsolutePath();
                return str;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }
    /**
     * Two full-width ideographic spaces (U+3000), which htmlToText puts before each paragraph.
     */
    public static String paragraphIndent() {
        return "\u3000\u3000";
    }

    /**
     * Falls back to UTF-8 when the detector returns no candidate or reading throws.
     */
    public static String detectEncoding(File path) {
        String charset = "UTF-8";
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(path));
            String[] encodes = new EncodingDetector().detect(bufferedInputStream);
            if (encodes != null && encodes.length > 0) charset = encodes[0];
            bufferedInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return charset;
    }

    /**
     * Reads the same full-path value as isOpfAtRoot and returns its folder part:
     * "OEBPS/content.opf" gives "OEBPS" and "a/b/book.opf" gives "a/b". A value without a slash
     * returns null, and a missing container.xml returns the empty string after logging.
     */
    @SuppressWarnings("resource")
    public static String getOpfDirectory(String basePathOPF) {
        String path = "", line;

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(basePathOPF
                            + "/META-INF/container.xml"), "UTF-8"));

            while ((line = reader.readLine()) != null) {
                // <?xml version="1.0"?><container
                // version="1.0"xmlns="urn:oasisnames:tc:opendocument:xmlns:container"
                // ><rootfiles><rootfile
                // full-path="OEBPS/content.opf"media-type="application/oebps-package+xml"/></rootfiles></container>
                if (line.contains("full-path")) {
                    int startfull = line.indexOf('"',
                            line.indexOf("full-path"));

                    int endfull = line.indexOf('"', startfull + 1);

                    if (startfull > -1 && endfull > startfull) {
                        path = line.substring(startfull + 1, endfull);
                        path = path.trim();
                        break;
                    }

                }
            }

            reader.close();

            if (path.contains("/")) {
                int endfolder = path.lastIndexOf('/');

                if (endfolder > -1) {
                    path = path.substring(0, endfolder);
                }

            } else {
                return null;
            }

            Log.e("getPathOPF", path);
        } catch (NullPointerException e) {
            Log.e("", e.toString());
        } catch (IOException e) {
            Log.e("", e.toString());
        }

        return path;

    }

    public static boolean isEpubFile(File file) {
        return file != null && file.isFile() && file.getName().toLowerCase().endsWith(".epub");
    }

    /**
     * Strips the listed tags but keeps their text, turns </p> and <br> into line breaks, then
     * collapses each run of LF or CRLF breaks into one newline plus indent, and indents the start.
     * The b(?!r) alternative leaves <br> for the second step. Example: "<p>A</p><p>B</p>" becomes
     * "A\nB\n" and ends as indent, A, newline, indent, B, newline, indent. Tags not listed, such
     * as img, stay in the text.
     */
    public static String htmlToText(String htmlStr) {
        //去除div span table 等
        String text = htmlStr.replaceAll("(</?div.*?>)|(</?span.*?>)|(</?table.*?>)|(</?tr.*?>)|(</?td.*?>)|(</?tbody.*?>)|(</?h1.*?>)|(</?h2.*?>)|(</?h3.*?>)|(</?h4.*?>)|(</?h5.*?>)|(</?h6.*?>)|(</?hr.*?>)|(<p.*?>)|(</?em.*?>)|(</?strong.*?>)|(</?b(?!r).*?>)|(</?sup.*?>)|(</?small.*?>)|(</i>)|(<i .*?>)|(</?a.*?>)", "");
        //段落结束和换行标签换成换行
        text = text.replaceAll("(</p>)|(<br.*?>)", "\n");
        //多个换行合并为一个并加段首缩进
        text = text.replaceAll("((\r)?\n)+", "\n" + paragraphIndent());
        text = paragraphIndent() + text;
        return text;
    }

    /**
     * Extracts every entry under extPlace, then extracts each contained .zip the same way into a
     * folder named after it without .zip; for example, extra/data.zip goes into extra/data.
     * Directory entries write nothing, so a folder appears only when a file beneath it is
     * extracted.
     */
    public static void unzipRecursive(String zipFileName, String extPlace) throws IOException {
        List<String> listinside = new ArrayList<String>();

        File file = new File(zipFileName);
        File f = new File(extPlace);
        LocalBookUtils.ensureDirectory(f.getAbsolutePath());

        ZipFile zipFile = new ZipFile(file, ZipFile.OPEN_READ);
        try {

        Enumeration<?> e = zipFile.entries();

        while (e.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) e.nextElement();
            String entryName = entry.getName();
            File destinationFilePath = new File(f, entryName);

            // 跳过可能写到解压目录之外的条目
            if (entryName.contains("../"))
                continue;

            if (entryName.endsWith(".zip"))
                listinside.add(destinationFilePath.getAbsolutePath());

            //create directories if needed
            File destinationParent = destinationFilePath.getParentFile();
            LocalBookUtils.ensureDirectory(destinationParent.getAbsolutePath());

            if (!entry.isDirectory()) {
                // Existing files are kept, so a rerun leaves earlier copies in place, including
                // those written by extractEntry.
                if (destinationFilePath.exists()) {
                    Log.i("LocalBookUtils" , destinationFilePath + "已存在");
                    continue;
                }

                BufferedInputStream is = new BufferedInputStream(zipFile
                        .getInputStream(entry));
                FileOutputStream fos = null;
                try {
                int currentByte;
                // establish buffer for writing file
                byte data[] = new byte[2048];

                // write the current file to disk
                fos = new FileOutputStream(
                        destinationFilePath);
                // Closing dest also closes fos, and the finally block closes both streams even
                // when a write throws.
                BufferedOutputStream dest = new BufferedOutputStream(fos,
                        2048);

                // read and write until last byte is encountered
                while ((currentByte = is.read(data, 0, 2048)) != -1) {
                    dest.write(data, 0, currentByte);

                }
                dest.flush();
                dest.close();
                } finally {
                    if (fos != null) fos.close();
                    is.close();
                }

            }

        }
        } finally {
            zipFile.close();
        }

        // Nested archives are opened only after the outer one is written and closed, since their
        // files must already be on disk.
        for (String zipName : listinside) {
            String dest = zipName.substring(0, zipName.lastIndexOf(".zip"));
            unzipRecursive(zipName, dest);
        }

    }

    /**
     * @param zipFileName 要解压的文件全路径
     * @param extractName 被解压文件的路径
     * @param extPlace    解压路径
     * @throws IOException
     */
    public static void extractEntry(String zipFileName, String extractName,
                                    String extPlace) throws IOException {
        // Extracts the first entry whose name is a suffix of extractName. For example,
        // "/META-INF/container.xml" matches META-INF/container.xml, but "text/ch1.html" does not
        // match OEBPS/text/ch1.html.
        File file = new File(zipFileName);
        File f = new File(extPlace);
        LocalBookUtils.ensureDirectory(f.getAbsolutePath());

        ZipFile zipFile = new ZipFile(file, ZipFile.OPEN_READ);
        try {
        Enumeration<?> e = zipFile.entries();

        while (e.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) e.nextElement();
            String entryName = entry.getName();
            if (!extractName.endsWith(entryName)) continue;
            // 跳过可能写到解压目录之外的条目
            if (entryName.contains("../")) continue;
            File destinationFilePath = new File(f, entryName);
            //create directories if needed
            File destinationParent = destinationFilePath.getParentFile();
            LocalBookUtils.ensureDirectory(destinationParent.getAbsolutePath());

            if (!entry.isDirectory()) {
                // When the target file exists, the search goes on to later entries instead of
                // stopping.
                if (destinationFilePath.exists()) {
                    Log.i("LocalBookUtils" , destinationFilePath + "已存在");
                    continue;
                }

                BufferedInputStream is = new BufferedInputStream(zipFile
                        .getInputStream(entry));
                FileOutputStream fos = null;
                try {
                int currentByte;
                // establish buffer for writing file
                byte data[] = new byte[2048];

                // write the current file to disk
                fos = new FileOutputStream(
                        destinationFilePath);
                BufferedOutputStream dest = new BufferedOutputStream(fos,
                        2048);

                // read and write until last byte is encountered
                while ((currentByte = is.read(data, 0, 2048)) != -1) {
                    dest.write(data, 0, currentByte);

                }
                dest.flush();
                dest.close();
                } finally {
                    if (fos != null) fos.close();
                    is.close();
                }
                // Stops after writing one file; a matching directory entry also ends the search
                // without writing anything.
                break;

            } else break;
        }
        } finally {
            zipFile.close();
        }
    }
}
