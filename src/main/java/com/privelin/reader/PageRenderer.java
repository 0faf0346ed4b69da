/*
 * Paints one reader page onto a Canvas. The page has a background, a bottom strip with battery
 * gauge, clock and progress percent, a top line with chapter title, page number and optional brand
 * text, and then the page's text lines. draw is the entry point: it refreshes the color mode from
 * ReadSetting, recomputes contentTop for the page, then runs the drawing steps with the background
 * first so later steps paint over it. Battery percent, progress and the brand flag are fields that
 * callers set before draw. contentTop is shared state: computeContentTop writes it and drawLine
 * adds it to every line's vertical position.
 */
package com.privelin.reader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;
import com.privelin.util.BitmapLoader;
import app.common.util.ScreenUtil;
import com.privelin.reader.readerview.ReaderView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PageRenderer {

    private Resources resources;
    /**
     * Pixel width of the fill area inside the battery frame, found once in the constructor;
     * drawBattery scales it by batteryPercent.
     */
    private int batteryInnerWidth;
    /**
     * Left x of the battery icon, equal to marginLeft; the fill rectangle is inset 2 px from it.
     */
    private float batteryX;
    private Bitmap batteryBitmap;

    private static final String TAG = "com.privelin.reader.c";
    protected int marginRight;
    protected int marginLeft;
    protected int marginTop;
    /**
     * Vertical offset added to every line's stored top when drawing; starts at marginTop and is
     * recomputed per page by computeContentTop.
     */
    protected int contentTop;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Screen width minus both margins; justified lines are spread to exactly this width, and the
     * title's width budget is taken from it.
     */
    protected int contentWidth;
    /**
     * Widths measured at the 12 dp status text size, reserved by drawFooter so a gap and a
     * trailing "..." fit beside the page number.
     */
    private int ellipsisWidth;
    private int spaceWidth;
    protected Paint linePaint;
    protected ChapterPageFactory pageFactory;
    public Paint paint;

    private ReadSetting readSetting;
    protected ReadSetting.ColorMode colorMode;
    private SimpleDateFormat timeFormat;

    /**
     * fillPaint and textPaint both take the color mode's HAndfColor: fillPaint for the battery,
     * textPaint for the 12 dp status texts.
     */
    private Paint fillPaint;
    private Paint textPaint;
    /**
     * Read as a percentage in 0..100; drawBattery multiplies the inner width by batteryPercent /
     * 100.
     */
    private int batteryPercent = 0;

    /**
     * Printed as given with two decimals and a percent sign, so the caller passes a 0 to 100
     * value, e.g. 42.5 shows as "42.50%".
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }
    private float progress;
    private boolean showBrand = false;

    public void setShowBrand(boolean showBrand) {
        this.showBrand = showBrand;
    }
    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    /**
     * Margins come from ReadSetting padding only here, so an existing renderer keeps the padding
     * it was built with.
     */
    public PageRenderer(Resources res) {
        resources = res;
        this.pageFactory = ChapterPageFactory.getInstance();
        readSetting = ReadSetting.getInstance();
        marginLeft = marginRight = readSetting.getPaddingX();
        marginTop = contentTop = readSetting.getPaddingY();
        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();
        contentWidth = screenWidth - marginLeft - marginRight;
        batteryBitmap = BitmapFactory.decodeResource(res, R.drawable.battery_frame);
        batteryX = marginLeft;
        // inner width of the battery frame, taken from the last opaque pixel of its top row
        for (int i = 0; i < batteryBitmap.getWidth(); i++) {
            // Each non-zero pixel in the top row overwrites the value, so the rightmost one wins:
            // for a frame whose last opaque top pixel is at x = 39, the inner width is 37. A top
            // row with no opaque pixel leaves it at 0.
            if (batteryBitmap.getPixel(i, 0) != 0) {
                batteryInnerWidth = (i - 2);
            }
        }
        colorMode = readSetting.getColorMode();
        paint = new Paint();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(colorMode.HAndfColor);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(colorMode.HAndfColor);
        textPaint.setTextSize(ScreenUtil.dpToPx(12));
        spaceWidth = (int) textPaint.measureText("  ");
        ellipsisWidth = (int) textPaint.measureText("...");
        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setColor(0xFF00FF00);
        // 24-hour clock text such as "21:05", drawn next to the battery.
        timeFormat = new SimpleDateFormat("HH:mm");
    }

    /**
     * Replaces the screen size used for layout; margins are kept and contentWidth is recomputed
     * from them, so call this before draw when the view size differs from the display size.
     */
    public void setContentSize(int w, int h) {
        this.screenWidth = w;
        this.screenHeight = h;
        contentWidth = w - marginLeft - marginRight;
    }

    /**
     * Changes only this renderer's color mode and paints; nothing is written to ReadSetting.
     */
    protected void setColorMode(ReadSetting.ColorMode mode) {
        this.colorMode = mode;
        fillPaint.setColor(mode.HAndfColor);
        textPaint.setColor(mode.HAndfColor);
    }

    protected void drawBackground(Canvas canvas) {
        canvas.drawColor(colorMode.BgColor);
    }

    protected void drawBattery(Canvas canvas) {
        if (batteryBitmap != null && !batteryBitmap.isRecycled()) {
            // Puts the icon's bottom edge on the status-text baseline (10 px plus the text descent
            // above the screen bottom), the same baseline drawTime and drawProgress use.
            int top = screenHeight - 10 - batteryBitmap.getHeight() - (int) textPaint.descent();
            int innerWidth;
            // Below 100 the width is truncated, e.g. 55% of 37 px is 20.35, drawn as 20 px; the
            // fill spans x+2 to x+innerWidth.
            if (batteryPercent == 100) {
                innerWidth = batteryInnerWidth;
            } else {
                innerWidth = (int) ((batteryPercent / 100D) * batteryInnerWidth);
            }
            canvas.drawRect(batteryX + 2, top + 2, batteryX + innerWidth, top + batteryBitmap.getHeight() - 2, fillPaint);
            // The frame is drawn after the fill so its outline covers the fill's edges.
            canvas.drawBitmap(batteryBitmap, batteryX, top, fillPaint);
        }

    }


    protected void drawTime(Canvas canvas) {
        String time = timeFormat.format(new Date());
        // Shifted 20 dp right of the margin so the clock sits beside the battery icon.
        canvas.drawText(time, marginLeft + ScreenUtil.dpToPx(20), screenHeight - 10 - textPaint.descent(), textPaint);
    }

    protected void drawProgress(Canvas canvas) {
        String progressStr = String.format("%.2f%%", progress);
        float strWidth = textPaint.measureText(progressStr);
        // Right-aligned so the string ends at marginRight from the screen edge.
        canvas.drawText(progressStr, screenWidth - strWidth - marginRight, screenHeight - 10 - textPaint.descent(), textPaint);
    }

    /**
     * Draws at the top left with the baseline 10 px plus the font's full height (descent minus
     * ascent) from the top. When the title is wider than maxWidth, breakText counts the leading
     * characters that fit and the rest becomes "..."; the ellipsis is not included in maxWidth, so
     * drawFooter reserves ellipsisWidth for it.
     */
    protected void drawTitle(Canvas canvas, String title, float maxWidth) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float authorHeight = fontMetrics.descent - fontMetrics.ascent;
        float titleMaxWidth = textPaint.measureText(title);
        if (titleMaxWidth > maxWidth) {
            int count = textPaint.breakText(title, true, maxWidth, null);
            title = title.substring(0, count) + "...";
            canvas.drawText(title, marginLeft, 10 + authorHeight, textPaint);
        } else {
            canvas.drawText(title, marginLeft, 10 + authorHeight, textPaint);
        }
    }

    /**
     * Right-aligned on the top line, e.g. "5/20"; returns its width so drawFooter can place the
     * brand text and shrink the title budget.
     */
    protected float drawPageNumber(Canvas canvas, int currentPage, int totalPage) {
        String pageNumber = String.format("%d/%d", currentPage, totalPage);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float authorHeight = fontMetrics.descent - fontMetrics.ascent;
        float pageNumberWidth = textPaint.measureText(pageNumber);
        canvas.drawText(pageNumber, screenWidth - pageNumberWidth - marginRight, 10 + authorHeight, textPaint);
        return pageNumberWidth;
    }

    protected float drawBrandText(Canvas canvas, float offset) {
        String brandStr = "\u54aa\u5495\u9605\u8bfb";
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float authorHeight = fontMetrics.descent - fontMetrics.ascent;
        float brandWidth = textPaint.measureText(brandStr);
        // The right edge lands at screenWidth - marginRight - offset - marginRight / 2, leaving
        // half a margin between this text and the page number whose width is offset.
        canvas.drawText(brandStr, (screenWidth - brandWidth) - marginRight - offset - marginRight / 2, 10 + authorHeight, textPaint);
        return brandWidth;
    }

    /**
     * The night theme overrides the saved color mode on every call, and the color is set on the
     * paint returned by ChapterPageFactory.getTextPaint, which is then used for the body text.
     */
    public void draw(Canvas canvas, ChapterPageFactory.ChapterPage page, View contentView, ReaderView.ReaderMode mode) {
        readerMode = mode;
        if (readSetting.isNightTheme()) {
            setColorMode(ReadSetting.ColorMode.NIGHT);
        } else {
            setColorMode(readSetting.getColorMode());
        }
        Paint textPaint = this.pageFactory.getTextPaint();
        textPaint.setColor(colorMode.TextColor);

        // Must run before drawParagraphs, which offsets every line by contentTop.
        this.computeContentTop(textPaint, page);
        drawBackground(canvas);
        drawBattery(canvas);
        drawTime(canvas);
        drawProgress(canvas);
        drawFooter(canvas, page);
        drawParagraphs(canvas, textPaint, page);
        // Outside NORMAL mode the view is captured through its drawing cache and drawn from the
        // left edge. Its top is one fifth of the display height when the brand is shown in the
        // unpaid mode, otherwise one third; drawParagraphs cuts text at that same one-third point.
        if (mode != ReaderView.ReaderMode.NORMAL && contentView != null) {
            contentView.buildDrawingCache(true);
            Bitmap b = contentView.getDrawingCache();
            if (b != null) {
                int top = (showBrand && readerMode.ordinal() == ReaderView.ReaderMode.UN_PAYED_MIGU.ordinal()) ? resources.getDisplayMetrics().heightPixels / 5 : resources.getDisplayMetrics().heightPixels / 3;
                Paint paint = new Paint();
                canvas.drawBitmap(b, 0, top, paint);
            }
        }

    }

    private void drawFooter(Canvas canvas, ChapterPageFactory.ChapterPage page) {
        // page.index is zero-based, so one is added for display.
        float pageNumberWidth = drawPageNumber(canvas, page.index + 1, page.parent.getPageCount());
        float brandWidth = 0;
        if (showBrand) {
            brandWidth = drawBrandText(canvas, pageNumberWidth);
        }
        // Example: contentWidth 1000, page number 60, space 20, ellipsis 25 and no brand leave 895
        // px for the title before it is cut.
        float maxTitleWidth = contentWidth - pageNumberWidth - spaceWidth - ellipsisWidth - brandWidth;
        drawTitle(canvas, page.parent.title.toString(), maxTitleWidth);
    }

    /**
     * Mode of the current draw call, stored by draw for drawParagraphs to read.
     */
    private ReaderView.ReaderMode readerMode;

    /**
     * Draws lines from startLineIndex up to but not including endLineIndex. In the two modes
     * tested first no text is drawn at all, leaving the page to the overlaid view.
     */
    protected void drawParagraphs(Canvas canvas, Paint paint, ChapterPageFactory.ChapterPage chapterPage) {
        if (readerMode == ReaderView.ReaderMode.UN_PAYED_MIGU || readerMode == ReaderView.ReaderMode.UN_LOGIN_MIGU) {
            return;
        }
        ChapterPageFactory.Line[] lines = chapterPage.parent.lines;
        int lindex = chapterPage.startLineIndex;
        int lastLine = chapterPage.endLineIndex;
        CharSequence text = chapterPage.parent.text;
        for (int i = lindex; i < lastLine; i++) {
            boolean isEnded = false;
            if (readerMode != ReaderView.ReaderMode.NORMAL) {
                // outside normal mode only the top third of the screen shows text
                if (i + 1 < lastLine && lines[i + 1].top + contentTop > resources.getDisplayMetrics().heightPixels / 3) {
                    // The next line would start below the cut, so the text is trimmed to end at
                    // this line and its last three characters become "...". The result keeps the
                    // same length, so the line's offsets still index into it; e.g. a line ending
                    // at 500 shows text up to 497 plus "...". isEnded stops the loop after this
                    // line.
                    text = text.subSequence(0, lines[i].endOffset);
                    if (text.length() > 3) {
                        text = text.subSequence(0, text.length() - 3) + "...";
                    }
                    isEnded = true;
                }
            }
            drawLine(canvas, paint, lines[i], text);
            if (isEnded) {
                break;
            }
        }
    }


    /**
     * Image lines are drawn at their stored size, centered horizontally, with the top at line.top
     * + line.ascent + contentTop. If the bitmap cannot be loaded, the line falls through to text
     * drawing.
     */
    protected void drawLine(Canvas canvas, Paint paint, ChapterPageFactory.Line line, CharSequence text) {
        if (line.image != null) {
            Bitmap bitmap = BitmapLoader.getBitmap(line.image.path);
            if (null != bitmap) {
                Drawable drawable = new BitmapDrawable(App.getInstance().getResources(), bitmap);
                drawable.setBounds(0, 0, line.image.width, line.image.height);
                canvas.save();
                canvas.translate((ScreenUtil.getDisplayWidth() - line.image.width) / 2, line.top + line.ascent + contentTop);
                drawable.draw(canvas);
                canvas.restore();
                return;
            }
        }
        int start = line.startOffset;
        int end = line.endOffset;
        // PARAGRAPH_END lines are drawn as one run without justification; ordinary lines take the
        // default branch and are justified.
        switch (line.type) {
            case PARAGRAPH_END:
                canvas.drawText(text, start, end, marginLeft, line.top + contentTop, paint);
                break;
            default:
                // Spreads the leftover width evenly over the len - 1 gaps and draws each character
                // separately. E.g. 10 characters measuring 900 px in a 1000 px contentWidth get
                // 100 / 9 ≈ 11.1 px after each, so the last ends at the right margin. With one
                // character only the first draw, at marginLeft, happens before the spacing is
                // used.
                int len = end - start;
                float widths[] = new float[len];
                paint.getTextWidths(text, start, end, widths);
                float width = 0.0f;
                for (float w : widths) {
                    width += w;
                }
                float space = (contentWidth - width) / (len - 1);
                float offset = marginLeft;
                for (int i = start; i < end; i++) {
                    canvas.drawText(text, i, i + 1, offset, line.top + contentTop, paint);
                    offset += widths[i - start] + space;
                }
                break;
            case TITLE_LINE:
                // Title text is 1.2 times larger and fake-bold on the shared paint; both settings
                // are restored so later lines are unaffected.
                float size = paint.getTextSize();
                paint.setTextSize(size * 1.2f);
                paint.setFakeBoldText(true);
                canvas.drawText(text, start, end, marginLeft, line.top + contentTop, paint);
                paint.setFakeBoldText(false);
                paint.setTextSize(size);
                break;
            case TITLE_UNDER_LINE:
                float sw = paint.getStrokeWidth();
                // A 4 px rule at ascent height above the line's baseline, inset by marginLeft on
                // both sides; the previous stroke width is put back afterwards.
                paint.setStrokeWidth(4);
                canvas.drawLine(marginLeft, line.top + contentTop + paint.ascent(), screenWidth - marginLeft, line.top + contentTop + paint.ascent(), paint);
                paint.setStrokeWidth(sw);
                break;
        }
    }

    private int titleY;

    /**
     * If the page is not the chapter's last and the line after it is text, content is
     * bottom-aligned on a chapter's first page, otherwise centered; all other cases use marginTop.
     * Bottom-aligned example: screenHeight 2000, last top 1800, descent 10, marginTop 100 gives
     * 90. Centered example: first top 60, ascent -40 gives (2000 - 1810 - 20) / 2 = 85, leaving
     * 105 px above and below.
     */
    private void computeContentTop(Paint paint, ChapterPageFactory.ChapterPage page) {

        if (page.endLineIndex != page.parent.lines.length) {
            if(page.parent.lines[page.endLineIndex].image == null) {
                if (page.startLineIndex == 0) {
                    contentTop = (int) (screenHeight - (page.parent.lines[page.endLineIndex - 1].top + paint.descent()) - marginTop);
                } else {
                    ChapterPageFactory.Line[] lines = page.parent.lines;
                    int start = lines[page.startLineIndex].image == null ? lines[page.startLineIndex].top : 0;
                    contentTop = titleY = (int) (screenHeight - (page.parent.lines[page.endLineIndex - 1].top + paint.descent()) - (start + paint.ascent())) / 2;
                }
            } else {
                contentTop = marginTop;
            }
        } else {
            contentTop = marginTop;
        }
    }

}
