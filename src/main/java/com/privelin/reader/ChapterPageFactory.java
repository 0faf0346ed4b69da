/*
 * Turns a chapter's HTML-like content into styled text, wraps it with a StaticLayout and cuts the
 * wrapped lines into pages that fit the view height. parseChapter2 and parseChapter3 call
 * buildContent, which emits one indented paragraph per non-empty source line and, in image mode,
 * swaps a leading img tag for an "@img<n>" marker while recording the image's scaled size in a
 * list; layoutLines then measures each line and assigns it to a Page2. A single shared instance
 * holds the paint, line spacing, view size and page mode, so changes to any of them affect every
 * later layout. The returned ChapterLayout links lines and pages and carries the image list, so
 * markers resolve by list position.
 */
package com.privelin.reader;

import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.privelin.util.BitmapLoader;
import app.common.util.ScreenUtil;
import com.privelin.util.HtmlTextUtils;
import com.privelin.log.AppLog;
import com.privelin.model.Book;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChapterPageFactory {
    private final static String TAG = "com.privelin.reader.ChapterPageFactory";
    /**
     * Created lazily under the class lock in getInstance and shared by all callers.
     */
    private static ChapterPageFactory instance = null;
    private ReadSetting readSetting = ReadSetting.getInstance();
    /**
     * Read only in the constructor, so later layouts keep the spacing that was set when the
     * instance was created.
     */
    private float bodyLineSpacingMulti;
    private float bodyLineSpacingAdd;


    private TextPaint textPaint;

    /**
     * Text area in pixels: the screen or given size minus padding on both sides.
     */
    private int viewWidth;
    private int viewHeight;

    public final static int MODE_TEXT = 1001;
    public final static int MODE_WITH_AD = 1002;
    /**
     * MODE_TEXT adds a styled title and a 48 px top margin; MODE_WITH_AD turns leading img tags
     * into image markers and has no title.
     */
    private int pageMode = MODE_TEXT;
    private ChapterPageFactory() {

        textPaint = new TextPaint();
        textPaint.setTextSize(readSetting.getFontSizePx());
        textPaint.setColor(readSetting.getTextColor());
        textPaint.setAntiAlias(true);

        bodyLineSpacingMulti = readSetting.getSpacingMulti();
        bodyLineSpacingAdd = readSetting.getSpacingAdd();

        updateSize();
    }

    /**
     * Every call re-reads the screen size, so a size set through layoutChapter(layout, width,
     * height) is lost on the next call.
     */
    public static synchronized ChapterPageFactory getInstance() {
        if (instance == null) {
            instance = new ChapterPageFactory();
        }
        instance.updateSize();
        return instance;
    }

    public void setImageMode(boolean show){
        pageMode = show?MODE_WITH_AD:MODE_TEXT;
    }
    /**
     * Recomputes the text area from the screen size minus the reader padding.
     */
    public void updateSize() {
        viewWidth = ScreenUtil.getScreenWidth() - readSetting.getPaddingX() * 2;
        viewHeight = ScreenUtil.getScreenHeight() - readSetting.getPaddingY() * 2;
    }

    /**
     * Builds the spanned chapter text; cache receives one ImageInfo per embedded image, in order,
     * with each index equal to its list position.
     */
    private CharSequence buildContent(Book.ChapterContent chapterContent, ArrayList<ImageInfo> cache) {

        SpannableStringBuilder sb = new SpannableStringBuilder();
        String content = chapterContent.getContent();
        String title = chapterContent.mTitle;
        boolean first = true;

        if (pageMode == MODE_TEXT) {
            sb.append(title);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
            // The spans are set before the blank lines are appended, so the 1.2x size and bold
            // cover only the title; the exclusive end keeps later appends unstyled.
            sb.setSpan(sizeSpan, 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            sb.setSpan(styleSpan, 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            sb.append("\n\n");
        }
        // Turning <br/> into a newline lets the line reader split paragraphs at each break.
        content = content.replace("&nbsp;", " ").replace("<br/>", "\n");
        BufferedReader br = new BufferedReader(new StringReader(content));
        String line;
        try {
            while ((line = br.readLine()) != null) {
                CharSequence html = HtmlTextUtils.trim((CharSequence) line);
                // Lines that are blank after trimming are skipped, and the first flag puts a
                // newline only between paragraphs, never before the first.
                if (html.length() == 0) continue;

                if (!first) {
                    sb.append('\n');
                }
                first = false;

                boolean imgSucc = false;
                if(pageMode == MODE_WITH_AD){
                    if(html.toString().startsWith("<img")){

                        // A chapter path is needed to resolve relative src values; without one the
                        // tag falls through to the text branch.
                        if(!TextUtils.isEmpty(chapterContent.mChapterPath)){
                            imgSucc = appendImage(chapterContent, sb, html, cache);
                        }
                    }
                }
                if(!imgSucc) {
                    // Two ideographic spaces indent each text paragraph.
                    sb.append("\u3000\u3000"); // append indent

                    if(pageMode == MODE_WITH_AD) {
                        // Img tags that are not at the start of a line, or whose file could not be
                        // read, are shown as "*".
                        String t = html.toString().replaceAll("<img .*?>","*");
                        sb.append(t);
                    } else {
                        sb.append(html);
                    }
                }


            }
        } catch (IOException e) {
            // On a read failure the text built so far is still returned.
            AppLog.error(TAG, "BufferedReader.readLine() failed: " + e.toString());
        }
        return sb;
    }

    private boolean appendImage(Book.ChapterContent chapterContent, SpannableStringBuilder sb,
                                CharSequence html, ArrayList<ImageInfo> cache) {

        String img = html.toString();
        // 34 is the double quote, so this takes the first quoted value after "src="; with no
        // "src=" the search starts at index 0.
        int idx = img.indexOf("src=");
        int idxStart =  img.indexOf(34,idx);
        int idxEnd = img.indexOf(34,idxStart+1);

        if(idxStart > -1 &&  idxEnd> idxStart){
            String path = img.substring(idxStart+1,idxEnd).trim();
            File curFile = new File(chapterContent.mChapterPath);
            String imgPath;

            // With chapter path "/b/text/c.html": "../img/a.jpg" becomes "/b/img/a.jpg", "./a.jpg"
            // becomes "/b/text/a.jpg", and "a.jpg" becomes "/b/text/a.jpg".
            if (path.startsWith("..")) {
                imgPath = path.replaceFirst("\\.\\.", curFile.getParentFile().getParentFile().getAbsolutePath());
            } else if (path.startsWith(".")) {
                imgPath = path.replaceFirst("\\.", curFile.getParentFile().getAbsolutePath());
            } else {
                imgPath = curFile.getParentFile().getAbsolutePath()+"/"+path;
            }


            // A null result means the bounds could not be decoded, and the caller then shows the
            // line as text.
            BitmapFactory.Options opts = BitmapLoader.decodeBounds(imgPath);
            if(opts == null){
                return false;
            }

            int width = opts.outWidth;
            int height;
            // Scaling keeps the aspect ratio with integer math: with an 800x1000 view, 1600x1200
            // becomes 800x600, and 400x2000 becomes 200x1000 after the height cap.
            if (opts.outWidth > viewWidth) {
                width = viewWidth;
                height = opts.outHeight * viewWidth / opts.outWidth;
            }else{
                width = opts.outWidth;
                height =opts.outHeight;
            }

            if (height > viewHeight) {
                width = width * viewHeight / height;
                height = viewHeight;
            }


            // The index is the list size before adding, so the "@img<n>" marker equals the image's
            // position, which layoutLines uses to look it up.
            ImageInfo imageInfo = new ImageInfo(imgPath,width,height,cache.size());

            cache.add(imageInfo);

            sb.append(imageInfo.getImageTag());
            return true;
        }
        return false;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    /**
     * Re-lays out already built text at the current font size, keeping its images; unlike the
     * sized overload it leaves the view size as it is.
     */
    public ChapterLayout layoutChapter(ChapterLayout layout) {
        textPaint.setTextSize(readSetting.getFontSizePx());
        return layoutLines(layout.title, layout.text, layout.offset, layout.images);
    }

    /**
     * The given size stays in effect for later layouts until updateSize or getInstance resets it.
     */
    public ChapterLayout layoutChapter(ChapterLayout layout, int width, int height) {
        viewWidth = width - readSetting.getPaddingX()*2;
        viewHeight = height - readSetting.getPaddingY()*2;
        return layoutLines(layout.title, layout.text, layout.offset, layout.images);
    }

    public ChapterLayout parseChapter3(Book.ChapterContent chapter, int offset) {
        return parseChapter2(chapter.mTitle,chapter, offset);
    }
    /**
     * Returns null when the built content is empty; title sets only the ChapterLayout title, while
     * the styled title in the text comes from chapter.mTitle.
     */
    public ChapterLayout parseChapter2(String title,Book.ChapterContent chapter, int offset) {
        AppLog.info(TAG, "parseChapter()");
        ArrayList<ImageInfo> cache = new ArrayList<>();
        CharSequence spanned = buildContent(chapter, cache);
        if (spanned.length() == 0)
            return null;


        return layoutLines(title, spanned, offset, cache);
    }

    private ChapterLayout layoutLines(CharSequence title, CharSequence text, int offset, List<ImageInfo> cache) {
        StringBuilder sb = new StringBuilder();
        int counter = 0;
        for (int i = 0; i < text.length(); ++i) {
            counter++;
            char c = text.charAt(i);
            sb.append(c);
            if (c == '\n') {
                counter = 0;
            }

            // Any run of 1025 characters without a newline gets one inserted, and the stored text
            // is this changed version, so every line offset refers to it.
            if (counter > 1024) {
                sb.append('\n');
                counter = 0;
            }
        }
        text = sb.toString();


        // Wraps at viewWidth with the body line spacing; includepad adds font padding to the first
        // and last lines.
        StaticLayout layout = new StaticLayout(text, textPaint, viewWidth, Layout.Alignment.ALIGN_NORMAL, bodyLineSpacingMulti, bodyLineSpacingAdd, true);

        int lineCount = layout.getLineCount();

        ChapterLayout chapterLayout = new ChapterLayout(title, text, lineCount);
        chapterLayout.images = cache;
        Page2 page = new Page2(0, 0, lineCount, chapterLayout);
        // top tracks the running y position on the current page in pixels.
        int top = pageMode == MODE_TEXT ? 48 : 0;
        int pageIndex = 1;
        boolean firstLine = true;

        for (int i = 0; i < lineCount; ++i) {

            int startOffset = layout.getLineStart(i);
            int endOffset = layout.getLineEnd(i);
            int ascent;
            int descent = layout.getLineDescent(i);
            ascent = -layout.getLineAscent(i);

            String tAds = text.toString().substring(startOffset,endOffset);
            ImageInfo imageInfo = null;
            // A marker line reserves the image's full height in place of its text ascent; any
            // failure to parse or look up the marker leaves it as a plain text line.
            if(tAds.startsWith("@img")){
                try{
                    Pattern pattern = Pattern.compile("@img([\\d]+)([\n]?)");
                    Matcher matcher = pattern.matcher(tAds);

                    if(matcher.find()){
                        imageInfo =  cache.get(Integer.parseInt(matcher.group(1)));
                        ascent = imageInfo.height;
                    }
                }catch (Exception ee){}
            }

            top += ascent;
            // A line whose bottom passes viewHeight starts a new page unless it is already the
            // page's first line, so a line taller than the page still gets placed; the new page's
            // top starts at this line's ascent.
            if (i > page.startLineIndex && (top + textPaint.descent()) > viewHeight) {
                page.endLineIndex = i;
                chapterLayout.addPage(page);
                page = new Page2(pageIndex, i, lineCount, chapterLayout);
                top = ascent;
                ++pageIndex;
            }

            // The ascent is stored negated again, matching StaticLayout's negative sign, or minus
            // the image height for image lines.
            Line line = new Line(i, startOffset, endOffset, -ascent, descent, page);
            if(imageInfo!= null){
                line.image = imageInfo;
            }
            line.top = top;
            top += descent;

            int l = 0;
            boolean isNewSection = false;
            // A line ending in a newline, or at the end of the text, closes a paragraph and gets a
            // 20 px gap below it.
            if (text.charAt(line.endOffset - 1) == '\n' || line.endOffset == text.length()) {
                isNewSection = true;
            }

            // In text mode every line up to the first newline-only line (the blank line after the
            // title) is a title line; that blank line becomes the underline with a 6 px gap.
            if (firstLine && pageMode == MODE_TEXT) {
                if (text.charAt(startOffset) == '\n' && startOffset + 1 == endOffset) {
                    line.type = LineType.TITLE_UNDER_LINE;
                    l = 6;
                    firstLine = false;
                } else {
                    line.type = LineType.TITLE_LINE;
                }
            }  else if (isNewSection) {
                line.type = LineType.PARAGRAPH_END;
                l = 20;
            } else {
                line.type = LineType.NORMAL_LINE;
            }
            top += l;

            chapterLayout.lines[i] = line;
        }

        // The last page keeps endLineIndex equal to lineCount from its constructor.
        chapterLayout.addPage(page);
        chapterLayout.offset = offset;

        return chapterLayout;
    }


    /**
     * Holds the laid-out text, one Line per layout line, the pages in order, and the image list
     * that markers index into.
     */
    public static class ChapterLayout {
        public CharSequence title = null;
        public CharSequence text = null;
        public List<Page2> pages;
        public Line[] lines = new Line[0];
        public int offset = 0;
        public List<ImageInfo> images;

        private ChapterLayout() {
        }

        ChapterLayout(CharSequence title, CharSequence text, int lineCount) {
            this.title = title;
            this.text = text;
            pages = new ArrayList<Page2>();
            lines = new Line[lineCount];
        }

        public void addPage(Page2 page) {
            pages.add(page);
        }

        public Page2 getPage(int index) {
            return pages.get(index);
        }

        public int getPageCount() {
            return pages.size();
        }

    }

    /**
     * A page covers lines from startLineIndex up to but not including endLineIndex; the end is set
     * when the next page starts.
     */
    public static class Page2 {
        public int index;
        public int startLineIndex;
        public int endLineIndex;
        public ChapterLayout parent;

        public Page2(int pageIndex, int start, int end, ChapterLayout parent) {
            this.index = pageIndex;
            this.startLineIndex = start;
            this.endLineIndex = end;
            this.parent = parent;
        }

        @Override
        public String toString() {
            return "Page{" +
                    "index=" + index +
                    ", startLineIndex=" + startLineIndex +
                    ", endLineIndex=" + endLineIndex +
                    ", parent=" + parent +
                    '}';
        }
    }

    /**
     * An image's resolved path and display size, scaled to fit the view; index is both its list
     * position and the number in its marker.
     */
    public static class ImageInfo {
        public String path;
        public int index;
        public int width;
        public int height;

        public ImageInfo(String path, int width, int height, int index) {
            this.path = path;
            this.width = width;
            this.height = height;
            this.index = index;
        }

        public String getImageTag(){
            return "@img"+index;
        }
    }

    /**
     * top is set after adding the ascent, so it is the baseline y within the page, or the bottom
     * of the reserved area for an image line.
     */
    public static class Line {
        public int index;
        public int startOffset;
        public int endOffset;
        public int ascent;
        public int descent;

        public int top;

        public Page2 page;

        public ImageInfo image;
        public LineType type;

        public Line(int index, int start, int end, int ascent, int descent, Page2 page2) {
            this.index = index;
            this.startOffset = start;
            this.endOffset = end;
            this.ascent = ascent;
            this.descent = descent;
            this.page = page2;
            type = LineType.NORMAL_LINE;
        }
    }

    /**
     * Chooses the gap below a line: 6 px for TITLE_UNDER_LINE, 20 px for PARAGRAPH_END, and none
     * for the other two.
     */
    public enum LineType {
        TITLE_LINE, TITLE_UNDER_LINE, PARAGRAPH_END, NORMAL_LINE
    }
}
