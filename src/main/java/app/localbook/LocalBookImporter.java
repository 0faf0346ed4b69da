/*
 * Imports local txt and epub books into the book database and splits them into chapters.
 * addLocalBooks stores new LocalBook rows with import status 2 and type 1 for epub or 0 otherwise.
 * importInBackground then runs importBook on a background thread and maps its integer code to an
 * ImportCallback method on the UI thread. For txt, importBook first runs analyzeTxtChapters over
 * roughly the first 150000 bytes, which picks title-based or 130-line chapters and leaves status 1
 * if it stopped at that mark. A later importBook call resumes from the end of the last stored
 * chapter with the matching scanner. Epub books are read through epublib, partly extracted so
 * reading can start, then fully unzipped.
 */
package app.localbook;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.privelin.model.LocalBook;
import com.privelin.model.LocalBookChapter;

import app.text.io.LineReader;
import app.text.io.EncodingDetector;

import app.common.util.IoUtils;
import app.common.util.ThreadUtils2;
import app.log.LogHelper;
import com.calladex.log.Logger2;
import com.privelin.storage.AppFileStorage;
import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import nl.siegmann.epublib.epub.EpubReader;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.domain.Resource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalBookImporter {

    /*章节标题的格式，如第几章、第几回、序章、楔子*/
    private final String chapterTitlePrefix;
    /**
     * Regular expression from a string resource that isChapterTitle searches for anywhere in a
     * line; it is compiled again on every call.
     */
    public final String chapterTitlePattern;

    /**
     * Charset used to decode txt lines. analyzeTxtChapters replaces it with the detected charset
     * and stores that on the book, and the resume scans reload it from the book, so it holds
     * whatever the last scan set.
     */
    public String mCharset="UTF-8";
    /**
     * Checked once per line by the three txt scans. When true they return false without storing
     * the chapters still held in memory, and importBook turns that into 1002.
     */
    public Boolean cancelled=false;


    public LocalBookImporter() {
        chapterTitlePrefix = App.getInstance().getString(R.string.chapter_title_prefix);
        chapterTitlePattern = App.getInstance().getString(R.string.chapter_title_pattern);
    }

    /**
     * Key tying a book row to a node: the node's nid with its fileHash appended directly, with no
     * separator.
     */
    public static String buildNidAndFhash(NodeModel nodeModel) {
        return nodeModel.nid + nodeModel.fileHash;
    }

    public interface ScanCallback {
        void onComplete();
        void onFail(String msg);
    }

    /**
     * Builds one LocalBook per file, all named after the same node and sharing its key, and
     * inserts them in one batch on a background thread. The lookup by the node's nid runs before
     * each file; if a book with that nid exists, onFail gets an empty message and nothing from
     * this call is inserted, including books built for earlier files. A null callback is allowed.
     */
    public void addLocalBooks(List<File> fileList, NodeModel mCurrentNode, ScanCallback callback){
        ThreadUtils2.runInBackground(() -> {
            LocalBookDao localBookDao = LocalBookDao.getInstance();
            ArrayList<LocalBook> localBooks = new ArrayList<>();
            for (File file : fileList) {
                if (localBookDao.queryBookByNid(mCurrentNode.nid) != null) {
                    ThreadUtils2.runOnUiThread(() ->{
                        if (callback != null) {
                            callback.onFail("");
                        }
                    });
                    return;
                }
                LocalBook book = new LocalBook();
                book.setBname(mCurrentNode.getFileName());
                book.setBookPath(file.getAbsolutePath());
                book.setLastReadTime(new Date(System.currentTimeMillis()));
                book.setChapterIndex(-1);
                //设置未读取状态
                book.setImportStatus(2);
                book.setBookNidAndFhash(buildNidAndFhash(mCurrentNode));
                // importBook handles type 1 as epub and any other type as plain text.
                book.setBookType(LocalBookUtils.isEpubFile(file) ? 1 : 0);
                localBooks.add(book);
            }
            localBookDao.insertBooks(localBooks);
            ThreadUtils2.runOnUiThread(() ->{
                if (callback != null) {
                    callback.onComplete();
                }
            });
        });
    }

    /**
     * onProgress and the onSucceeded(false) call made inside parseEpubChapters fire on the
     * background thread; the other calls come from importInBackground on the UI thread.
     */
    public interface ImportCallback{
        void onSucceeded(boolean isFirstChapter);//导入成功
        void onError(String msg);//导入失败
        void onFailed(String msg);//文件错误等
        void onProgress();
        void onFinished();//导入成功
    }

    /**
     * The result code is boxed by importBook and unboxed by the switch below. For an epub that
     * parses fully, onSucceeded fires twice: first with false from inside parseEpubChapters, then
     * with true here for code 1001.
     */
    public void importInBackground(LocalBook localBook, ImportCallback callback){
        ThreadUtils2.runInBackground(new Runnable() {
            @Override
            public void run() {
                Integer integer = importBook(localBook,callback);
                ThreadUtils2.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if(callback!=null){
                            // The codes come from importBook. Any other value falls to default
                            // and fires no callback.
                            switch (integer) {
                                //首次分析成功
                                case 1001:
                                    callback.onSucceeded(true);
                                    break;
                                //分析失败或被取消
                                case 1002:
                                    callback.onError("");
                                    break;
                                //已完成
                                case 1003:
                                    callback.onFinished();
                                    break;
                                //文件损坏
                                case 1004:
                                    callback.onFailed("该文件已损坏或被修改,无法打开");
                                    break;
                                default:
                                     break;
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Returns 1001 after a first analysis or epub parse, 1002 when a txt scan was cancelled or failed, and
     * 1003 when nothing is left to do or a resumed scan has finished.
     */
    public final Integer importBook(LocalBook localBook, ImportCallback callback) {
        File file = new File(localBook.getBookPath());
        LocalBookDao bookDao = LocalBookDao.getInstance();
        // An epub with status 0 has already been fully unzipped; any other status, including the
        // initial 2, parses the whole book again.
        if (localBook.getBookType() == 1) {
            if (localBook.getImportStatus() == 0) {
                return 1003;
            } else {
                // Can also return 1004, which importInBackground reports through onFailed.
                return parseEpubChapters(file, bookDao, localBook, callback);
            }
        } else {
            // Status 1 is left by analyzeTxtChapters after stopping at the size mark, and stays
            // after a resume scan that was cancelled or failed.
            if (localBook.getImportStatus()==1) {
                //如果已经分析了本地书且导入状态为未完成
                List<LocalBookChapter> chapters =bookDao.queryChapters(localBook.getBid());
                long lastStartOffset = 0;
                long lastChapterLength = 0;
                if(chapters!=null&&chapters.size()>0){
                    LocalBookChapter lastChapter = chapters.get(chapters.size()-1);
                    lastStartOffset = lastChapter.getStartOffset();
                    lastChapterLength = lastChapter.getLength();
                }
                // Example: a last chapter starting at 120000 with length 28000 resumes at 148000,
                // the first byte after it; with no stored chapters the resume starts at 0.
                long startOffset = lastStartOffset+lastChapterLength;
                // The rest of the book is split the same way the first part was, using the chapter
                // type saved by analyzeTxtChapters.
                if(localBook.getChapterType()==0){//按章节标题继续分析
                    boolean isContinue =
                            analyzeTxtChaptersLines(file, bookDao, localBook,
                                    callback, startOffset);
                    if (!isContinue) {
                        return 1002;
                    }
                }else{//按行数继续分析
                    boolean isContinue =
                            analyzeTxtChaptersFrom(file, bookDao, localBook,
                                    callback, startOffset);
                    if (!isContinue) {
                        return 1002;
                    }
                }
            } else {
                // Only a book with no chapters yet gets a first analysis; a txt book outside
                // status 1 that already has chapters falls through to 1003.
                if (localBook.getTotalChapter() == 0) {
                    if (analyzeTxtChapters(file, bookDao, localBook, callback)) {
                        return 1001;
                    } else {
                        return 1002;
                    }

                }
            }
        }
        return 1003;
    }

    /**
     * 分析 txt 章节
     *
     * @return true 为分析完成，false 为中途需要停止
     */
    public final boolean analyzeTxtChapters(File file, LocalBookDao localLiteDao, LocalBook localBook, ImportCallback callback) {
        // Scans only until the read position passes 150000 bytes. Two lists are built: one split
        // on title lines and one split every 130 lines. The title list is kept when its average
        // chapter is under 45000 bytes. Returns false on cancel and when an IOException is
        // printed.
        LineReader raf = null;
        long currentPosition;
        //距上一个按行分章的行数
        int currentSectionCacheSize = 0;
        // Becomes true once the read position reaches 150000. Besides ending the loop, it makes
        // the method drop each list's open last chapter and leave import status 1.
        boolean isSmallChapter = false;
        //扫描到内容
        boolean startContent = false;
        ArrayList<LocalBookChapter> localBookChapterList = new ArrayList<>();
        //按照行数分章节，作为备选的方案
        ArrayList<LocalBookChapter> localBookChapterListByLine = new ArrayList<>();
        try {
            raf = new LineReader(file, "r");
            currentPosition = raf.getFilePointer();
            long lastIntercept = currentPosition;
            // The detected charset is saved on the book below, so the resume scans decode later
            // lines the same way.
            mCharset = detectFileCharset(file);
            long lineCount = 0;  //统计行数
            long lastLineCount = 0;
            String line;
            raf.seek(0);
            Logger2.debug("analyzeChapters", "mCharset:" + mCharset);
            //分析所有的章节
            while ((line = raf.readLine()) != null) {
                if (cancelled) {
                    return false;
                }
                if (isSmallChapter) {
                    break;
                }
                // Re-encodes each char of the line as one byte through ISO-8859-1 and decodes
                // those bytes with the detected charset; the title checks and stored titles use
                // this decoded text.
                line = new String(line.getBytes("ISO-8859-1"), mCharset);
                Logger2.debug("analyzeChapters", "line:" + line.length());
                lineCount++;
                currentSectionCacheSize += 1;
                // Finds the first non-blank line, which opens chapter 0 in both lists. Setting
                // lastLineCount here stops the title check below from adding the same line again,
                // since 0 is not greater than 3.
                if (currentPosition == lastIntercept || !startContent) {
                    //第一章不为空串的记录
                    if (!TextUtils.isEmpty(line.trim())) {
                        startContent = true;
                        LocalBookChapter temp = new LocalBookChapter();
                        temp.setStartOffset(currentPosition);
                        temp.setTitle(line.trim());
                        temp.setCidx(localBookChapterList.size());
                        localBookChapterList.add(temp);
                        //记录按行分章的第一章
                        temp = new LocalBookChapter();
                        temp.setStartOffset(currentPosition);
                        temp.setTitle(App.getInstance().getString(R.string.bookmark_auto_title, localBookChapterListByLine.size() + 1));
                        temp.setCidx(localBookChapterListByLine.size());
                        localBookChapterListByLine.add(temp);
                        lastLineCount = lineCount;
                    }
                }
                //正则智能分章，与上一章相隔大于3行或本行超过15000字符
                //当当前行数大于上一章一定行数时才允许划分章节
                if (startContent && lastIntercept != currentPosition && isChapterTitle(line)
                        && (lineCount - lastLineCount > 3 || line.length() > 15000)
                ) {
                    LocalBookChapter temp = new LocalBookChapter();
                    temp.setStartOffset(currentPosition);
                    temp.setTitle(line.trim());
                    temp.setCidx(localBookChapterList.size());
                    localBookChapterList.add(temp);
                    if (localBookChapterList.size() > 1) {
                        LocalBookChapter lastLocalBookChapter = localBookChapterList.get(localBookChapterList.size() - 2);
                        lastLocalBookChapter.setLength(currentPosition - lastLocalBookChapter.getStartOffset());
                    }
                    lastLineCount = lineCount;
                }
                // The fallback list opens a chapter every 130 lines since its last split, or at
                // any line over 15000 chars, and fixes the previous chapter's length the same way.
                if (currentSectionCacheSize >= 130 || line.length() > 15000) {
                    //记录按行分章
                    LocalBookChapter temp = new LocalBookChapter();
                    temp.setStartOffset(currentPosition);
                    temp.setTitle(App.getInstance().getString(R.string.bookmark_auto_title, localBookChapterListByLine.size() + 1));
                    temp.setCidx(localBookChapterListByLine.size());
                    localBookChapterListByLine.add(temp);
                    if (localBookChapterListByLine.size() > 1) {
                        LocalBookChapter lastLocalBookChapter = localBookChapterListByLine.get(localBookChapterListByLine.size() - 2);
                        lastLocalBookChapter.setLength(currentPosition - lastLocalBookChapter.getStartOffset());
                    }
                    currentSectionCacheSize = 0;
                }
                currentPosition = raf.getFilePointer();
                if (currentPosition >= 150000) {
                    isSmallChapter = true;
                }
            }
            raf.close();
            // After an early stop, the last chapter in each list has no length and may run past
            // the scanned part, so it is dropped. The resume then starts at its offset, which is
            // the end of the last kept chapter.
            if (isSmallChapter) {
                if (localBookChapterList.size() > 0) {
                    //移除最后一章
                    localBookChapterList.remove(localBookChapterList.size() - 1);
                }
                if (localBookChapterListByLine.size() > 0) {
                    //移除最后一章
                    localBookChapterListByLine.remove(localBookChapterListByLine.size() - 1);
                }
            } else {
                // A full scan reached end of file, so the last chapters run to file.length() and
                // the average below divides the whole file size.
                if (localBookChapterList.size() > 0) {
                    LocalBookChapter endLocalBookChapter = localBookChapterList.get(localBookChapterList.size() - 1);
                    endLocalBookChapter.setLength(file.length() - endLocalBookChapter.getStartOffset());
                }
                if (localBookChapterListByLine.size() > 0) {
                    //处理按行分章略过的最后一段
                    LocalBookChapter endLocalBookChapter = localBookChapterListByLine.get(localBookChapterListByLine.size() - 1);
                    endLocalBookChapter.setLength(file.length() - endLocalBookChapter.getStartOffset());
                }
                currentPosition = file.length();
            }
            //统计按标题分章的平均章节长度
            if (localBookChapterList.size() > 0 && currentPosition / localBookChapterList.size() < 45000) {
                //按章节标题分章
                localBook.setChapterType(0);
            } else {
                //按行数分章
                localBook.setChapterType(1);
                // Example: a scan that stopped at 150100 with 4 title chapters kept averages 37525
                // bytes and keeps titles; with 3 kept it averages 50033 and falls back here to the
                // 130-line list. An empty title list also lands here. Only the chosen list is
                // stored.
                localBookChapterList = localBookChapterListByLine;
            }
            // Status 1 makes the next importBook call resume after the stored chapters; 0 marks
            // the split as complete.
            localBook.setImportStatus(isSmallChapter ? 1 : 0);
            localBook.setCharset(mCharset);
            localLiteDao.insertChapters(localBook, localBookChapterList);
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(raf);
        }
        return false;
    }

    /**
     * 30个字以内且匹配章节标题正则即为章节
     */
    public final boolean isChapterTitle(String line) {
        if (TextUtils.isEmpty(line)) {
            return false;
        }
        if (line.length() > 30) {
            return false;
        }
        // find() succeeds on a match anywhere in the line, so an unanchored pattern can also match
        // text in the middle of a short line.
        Pattern articlePattern = Pattern.compile(chapterTitlePattern);
        Matcher articleContentsMatcher = articlePattern.matcher(line);
        if (!articleContentsMatcher.find()) {
            return false;
        }
        return true;
    }

    /**
     * Resumes a 130-line split from startOffset to end of file without decoding any line,
     * numbering chapters on from the book's total chapter count. Chapters are saved five at a
     * time, and the end of file closes the last one. Returns false on cancel or after printing an
     * I/O error, leaving the import status unchanged.
     */
    public final boolean analyzeTxtChaptersFrom(File file, LocalBookDao localLiteDao, LocalBook localBook, ImportCallback callback, long startOffset) {
        LineReader raf = null;
        long currentPosition;
        ArrayList<LocalBookChapter> localBookChapterList = new ArrayList<>();
        try {
            raf = new LineReader(file, "r");
            raf.seek(startOffset);
            currentPosition = raf.getFilePointer();
            long lastIntercept = currentPosition;
            mCharset = localBook.getCharset();
            int currentCidx = localBook.getTotalChapter();
            int currentLineCount = 0;
            //分析所有的章节
            while (raf.readLine() != null) {
                if (cancelled) {
                    return false;
                }
                currentLineCount++;
                //当前位置与起始位置相同，则说明是新的一章的起始
                if (currentPosition == lastIntercept) {
                    LocalBookChapter temp = new LocalBookChapter();
                    temp.setStartOffset(currentPosition);
                    temp.setTitle(App.getInstance().getString(R.string.bookmark_auto_title, currentCidx + 1));
                    temp.setCidx(currentCidx++);
                    localBookChapterList.add(temp);
                }
                // The line that brings the count to 130 opens the next chapter. The first chapter
                // holds 129 lines and later ones 130, because the first opening line is counted
                // and later opening lines are not.
                if (currentLineCount >= 130) {
                    LocalBookChapter temp = new LocalBookChapter();
                    temp.setStartOffset(currentPosition);
                    temp.setTitle(App.getInstance().getString(R.string.bookmark_auto_title, currentCidx + 1));
                    temp.setCidx(currentCidx++);
                    localBookChapterList.add(temp);
                    if (localBookChapterList.size() > 1) {
                        LocalBookChapter lastLocalBookChapter =
                                localBookChapterList.get(localBookChapterList.size() - 2);
                        lastLocalBookChapter.setLength(currentPosition - lastLocalBookChapter.getStartOffset());
                    }
                    currentLineCount = 0;
                }
                currentPosition = raf.getFilePointer();
                // At six chapters, the first five all have their lengths set and are saved; the
                // sixth is still open and is carried over. onProgress then fires on this
                // background thread.
                if (localBookChapterList.size() == 6) {
                    localLiteDao.insertChapters(localBook, localBookChapterList.subList(0, 5));
                    ArrayList<LocalBookChapter> remainingChapterList = new ArrayList<>();
                    remainingChapterList.add(localBookChapterList.get(5));
                    callback.onProgress();
                    localBookChapterList = remainingChapterList;
                }
            }
            if (localBookChapterList.size() > 0) {
                LocalBookChapter endLocalBookChapter = localBookChapterList.get(localBookChapterList.size() - 1);
                endLocalBookChapter.setLength(file.length() - endLocalBookChapter.getStartOffset());
            }
            // Set only after a full pass, so a cancelled or failed resume keeps status 1 and the
            // next importBook call restarts after the chapters already saved.
            localBook.setImportStatus(0);
            localLiteDao.insertChapters(localBook, localBookChapterList);
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(raf);
        }
        return false;
    }

    /**
     * Resumes a title-based split from startOffset using the book's stored charset. The first
     * non-blank line opens a chapter titled with its own text; title lines more than three lines
     * after the last chapter open the next. Chapters are saved in batches of five as in
     * analyzeTxtChaptersFrom, and status 0 is set only when end of file is reached.
     */
    public final boolean analyzeTxtChaptersLines(File file, LocalBookDao localLiteDao, LocalBook localBook, ImportCallback callback, long startOffset) {
        LineReader raf = null;
        long currentPosition;
        ArrayList<LocalBookChapter> localBookChapterList = new ArrayList<>();
        try {
            raf = new LineReader(file, "r");
            raf.seek(startOffset);
            currentPosition = raf.getFilePointer();
            long lastIntercept = currentPosition;
            mCharset = localBook.getCharset();
            String line;
            int currentCidx = localBook.getTotalChapter();
            long lineCount = 0;  //统计行数
            long lastLineCount = 0;
            boolean startContent = false;
            while ((line = raf.readLine()) != null) {
                if (cancelled) {
                    return false;
                }
                line = new String(line.getBytes("ISO-8859-1"), mCharset);
                lineCount++;
                // As in analyzeTxtChapters, setting lastLineCount here keeps the same line from
                // also passing the title check below.
                if ((currentPosition == lastIntercept || !startContent) && !TextUtils.isEmpty(line.trim())) {
                    LocalBookChapter temp = new LocalBookChapter();
                    startContent = true;
                    temp.setStartOffset(currentPosition);
                    temp.setTitle(line.trim());
                    temp.setCidx(currentCidx++);
                    localBookChapterList.add(temp);
                    lastLineCount = lineCount;
                }
                // Unlike the first scan, there is no 15000-char rule and no byte limit here; the
                // scan runs to end of file.
                if (startContent && lastIntercept != currentPosition && isChapterTitle(line) &&
                        (lineCount - lastLineCount > 3)) {
                    LocalBookChapter temp = new LocalBookChapter();
                    temp.setStartOffset(currentPosition);
                    temp.setTitle(line.trim());
                    temp.setCidx(currentCidx++);
                    localBookChapterList.add(temp);
                    if (localBookChapterList.size() > 1) {
                        LocalBookChapter lastLocalBookChapter =
                                localBookChapterList.get(localBookChapterList.size() - 2);
                        lastLocalBookChapter.setLength(currentPosition - lastLocalBookChapter.getStartOffset());
                    }
                    lastLineCount = lineCount;
                }
                currentPosition = raf.getFilePointer();
                if (localBookChapterList.size() == 6) {
                    localLiteDao.insertChapters(localBook, localBookChapterList.subList(0, 5));
                    ArrayList<LocalBookChapter> remainingChapterList = new ArrayList<>();
                    remainingChapterList.add(localBookChapterList.get(5));
                    callback.onProgress();
                    localBookChapterList = remainingChapterList;
                }
            }
            if (localBookChapterList.size() > 0) {
                LocalBookChapter endLocalBookChapter = localBookChapterList.get(localBookChapterList.size() - 1);
                endLocalBookChapter.setLength(file.length() - endLocalBookChapter.getStartOffset());
            }
            localBook.setImportStatus(0);
            localLiteDao.insertChapters(localBook, localBookChapterList);
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(raf);
        }
        return false;
    }

    /**
     * Only points whose getResource() is non-null are added, together with their direct children
     * whose getResource() is non-null. Deeper levels are not read. cidx follows the order in which chapters are added.
     */
    public final Integer parseEpubChapters(File file, LocalBookDao localLiteDao, LocalBook localBook, ImportCallback callback) {
        ArrayList<TOCReference> points = null;
        EpubReader epubReader = new EpubReader();
        ArrayList<LocalBookChapter> localBookChapterList = new ArrayList<>();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The detected charset is passed to epublib as the book's encoding. A missing or empty
            // table of contents is reported as a damaged file.
            points = (ArrayList) epubReader.readEpub(inputStream,
                    LocalBookUtils.detectEncoding(file))
                    .getTableOfContents().getTocReferences();
            if (points == null || points.size() == 0) {
                return 1004;
            }
            for (int i = 0; i < points.size(); i++) {
                Resource c = points.get(i).getResource();
                if (c != null) {
                    localBookChapterList.add(buildChapter(localBookChapterList.size(), points.get(i).getTitle(), c.getHref()));
                    List<TOCReference> pointChildren = points.get(i).getChildren();
                    //增加二级目录
                    if (pointChildren != null && pointChildren.size() > 0) {
                        for (int z = 0; z < pointChildren.size(); z++) {
                            Resource childContent = pointChildren.get(z).getResource();
                            if (childContent != null) {
                                localBookChapterList.add(buildChapter(localBookChapterList.size(),
                                        pointChildren.get(z).getTitle(), childContent.getHref()));
                            }
                        }
                    }
                }
            }
            if (localBookChapterList.isEmpty()) {
                return 1004;
            }
            LogHelper.errorWithTag("LocalBookImportTask", "analyze chapters finished:" + file.getAbsolutePath());
            // Files go under the app's book folder in a folder named after the book, and the
            // extract helpers never overwrite files already there.
            String newPath = AppFileStorage.getInstance().getBookDir() + localBook.getBname();
            // Only the first chapter and container.xml are extracted at first, so the book can
            // open before the full unzip. extractEntry takes an entry whose name ends the given
            // path, so "/META-INF/container.xml" matches META-INF/container.xml.
            LocalBookUtils.extractEntry(file.getAbsolutePath(),
                    localBookChapterList.get(0).getPath(), newPath);
            LocalBookUtils.extractEntry(file.getAbsolutePath(),
                    "/META-INF/container.xml", newPath);
            // Status 1 while only part of the archive is on disk. If a later step throws, this
            // object keeps status 1 and the next importBook call parses again.
            localBook.setImportStatus(1);
            localBook.setUnZipPath(newPath);
            String opfFullDir;
            // Chapter hrefs are relative to the OPF file, so they are prefixed with its folder:
            // newPath/ at the root, or newPath/OEBPS/ for an OPF at OEBPS/content.opf.
            if (LocalBookUtils.isOpfAtRoot(newPath))
                opfFullDir = newPath + "/";
            else
                opfFullDir = newPath + "/" + LocalBookUtils.getOpfDirectory(newPath) + "/";
            localLiteDao.insertChaptersWithPrefix(localBook, localBookChapterList, opfFullDir);

            // Lets the caller open the book now, on this background thread, while the rest is
            // unzipped.
            if (callback!=null){
                callback.onSucceeded(false);
            }
            Log.e("LocalBookImportTask", "unzipFile first chapter finished");
            // Entries already extracted above are skipped because their files exist.
            LocalBookUtils.unzipRecursive(file.getAbsolutePath(), newPath);
            Log.e("LocalBookImportTask", "unzipFile finished");
            // With status 0, the next importBook call returns 1003 without parsing.
            localBook.setImportStatus(0);
            localLiteDao.updateBook(localBook);
            return 1001;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return 1004;
    }

    public final LocalBookChapter buildChapter(int cidx, String title, String href) {
        LocalBookChapter chapter = new LocalBookChapter();
        chapter.setCidx(cidx);
        chapter.setTitle(title);
        chapter.setPath(href);
        return chapter;
    }

    /**
     * Returns the detector's first candidate, or UTF-8 when it gives none or reading throws; the
     * logic matches LocalBookUtils.detectEncoding.
     */
    public String detectFileCharset(File file) {
        String charset = "UTF-8";
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            String[] encodes = new EncodingDetector().detect(bufferedInputStream);
            if (encodes != null && encodes.length > 0) charset = encodes[0];
            bufferedInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return charset;
    }
}
