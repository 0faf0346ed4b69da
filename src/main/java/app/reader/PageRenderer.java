/*
 * Paints one reader page onto a Canvas. The top carries the page number, optional brand text and
 * an ellipsized chapter title; the bottom carries battery, clock and reading percent; the body
 * holds the page's text and image lines. drawPage is the entry point: it records the reader mode,
 * picks the theme, calls layoutContent to set lineOffset, then runs the draw methods back to
 * front, and may finally paste a snapshot of an extra View over part of the page. Paddings, paints
 * and sizes are set up from ReadSettings and screen metrics in the constructor. The setters change
 * state that the next draw reads.
 */
package app.reader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qihoo.cloudisk.App;
import com.qihoo.cloudisk.R;

import app.reader.state.PageReader;
import com.privelin.util.BitmapLoader;
import app.common.util.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PageRenderer {
    public Paint strokePaint = new Paint();
    public Paint textPaint;

    public Paint fillPaint;
    public ReadSettings settings;
    public ReadSettings.ColorScheme theme;
    public SimpleDateFormat timeFormat;
    /**
     * PageLayout singleton; drawPage takes the body-text paint from its getPaint.
     */
    public PageLayout paintPool;
    public int batteryLevel = 0;
    public Bitmap batteryFrame;
    /**
     * Width in pixels of the battery bar at 100%, measured from the frame bitmap in the
     * constructor.
     */
    public int batteryFillWidth;
    public float percent;
    public float batteryX;
    /**
     * Width of two spaces in textPaint, reserved out of the title's width budget in drawPageInfo.
     */
    public int indentWidth;
    public int ellipsisWidth;
    public int paddingLeft, paddingRight, paddingTop;
    public int contentWidth;
    public int viewWidth;
    public int viewHeight;
    public boolean showExtra = false;
    public Resources resources;
    /**
     * Reader mode of the page being drawn, stored by drawPage and read by drawLines to decide
     * whether to skip or cut off lines.
     */
    public PageReader.ReaderMode pageState;

    public void setShowExtra(boolean showExtra) {
        this.showExtra = showExtra;
    }

    public int centerOffset;
    /**
     * Vertical shift added to every line.top when drawing; layoutContent recomputes it for each
     * page, so it must run before drawLines.
     */
    public int lineOffset;

    public PageRenderer(Resources resources) {
        this.resources = resources;
        paintPool = PageLayout.getInstance();
        settings = ReadSettings.getInstance();
        // Settings padding is in dp; getPaddingX and getPaddingY return truncated pixels, and left
        // and right padding are kept equal.
        paddingLeft = paddingRight = settings.getPaddingX();


        paddingTop = settings.getPaddingY();
        lineOffset = paddingTop;
        viewWidth = ScreenUtil.getScreenWidth();
        viewHeight = ScreenUtil.getScreenHeight();
        contentWidth = viewWidth - (paddingLeft + paddingRight);

        batteryFrame = BitmapFactory.decodeResource(resources, R.drawable.battery_frame);
        // Each non-zero pixel overwrites batteryFillWidth, so the value left is set by the
        // rightmost one; for example, a last non-zero pixel at x=44 gives 42.
        batteryX = paddingLeft;
        // the fill width ends just before the last opaque pixel of the frame's top row
        for (int i = 0; i < batteryFrame.getWidth(); ++i) {
            if (batteryFrame.getPixel(i, 0) != 0) {
                batteryFillWidth = i - 2;
            }
        }
        theme = settings.getColorScheme();
        Paint bkPaint = new Paint();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(theme.textColor);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(theme.textColor);
        textPaint.setTextSize(ScreenUtil.dpToPx(12));
        // Both widths are subtracted from the title's budget in drawPageInfo, so an ellipsized
        // title still fits beside the page number.
        indentWidth = (int) textPaint.measureText("  ");
        ellipsisWidth = (int) textPaint.measureText("...");
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(Color.GREEN);
        timeFormat = new SimpleDateFormat("HH:mm");
    }

    public void drawBackground(Canvas canvas) {
        canvas.drawColor(theme.backgroundColor);
    }

    public void drawBattery(Canvas canvas) {

        if (batteryFrame == null || batteryFrame.isRecycled()) {
            return;
        }
        // The frame's bottom sits 10px plus the text descent above the view bottom, which lines it
        // up with the clock and percent baselines.
        int top = viewHeight - 10 - batteryFrame.getHeight() - (int) textPaint.descent();
        // For example, with batteryFillWidth 42 and level 50, this gives (int)(0.5*42)=21; level
        // 100 uses the full width exactly.
        int fillWidth = (batteryLevel == 100) ? batteryFillWidth : (int) (batteryLevel / 100D * batteryFillWidth);
        // The fill is inset 2px from the frame's top, bottom and left and is drawn before the
        // frame, so the frame outline covers its edges.
        canvas.drawRect(batteryX + 2, top + 2,
                batteryX + fillWidth,
                top + batteryFrame.getHeight() - 2, fillPaint);
        canvas.drawBitmap(batteryFrame, batteryX, top, fillPaint);
    }

    public void drawPercent(Canvas canvas) {
        // Two decimals and a literal percent sign; for example, 37.5 renders as "37.50%",
        // right-aligned against the right padding.
        String percentText = String.format("%.2f%%", percent);
        float textWidth = textPaint.measureText(percentText);
        canvas.drawText(percentText, viewWidth - textWidth - paddingRight, viewHeight - 10 - textPaint.descent(), textPaint);
    }

    public void drawEllipsizedText(Canvas canvas, String title, float titleWidth) {
        //标题
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float titleHeight = fm.descent - fm.ascent;
        float adjustY = 10;
        float baseX = paddingLeft;
        if (textPaint.measureText(title) > titleWidth) {
            // breakText counts how many leading characters fit within titleWidth; the appended
            // "..." relies on the caller having already reserved ellipsisWidth.
            int drawCount = textPaint.breakText(title, true, titleWidth, null);
            // Baseline is 10px plus the full font height (descent minus ascent) from the top, the
            // same baseline drawPageNumber and drawBrandText use.
            canvas.drawText(title.substring(0, drawCount) + "...", baseX, adjustY + titleHeight, textPaint);
        } else {
            canvas.drawText(title, baseX, adjustY + titleHeight, textPaint);
        }
    }


    public final void drawPageInfo(Canvas canvas, PageLayout.Page p) {
        // The page number is drawn first because its width, along with the optional brand text
        // width, limits how much room the title gets.
        float pageNumWidth = drawPageNumber(canvas, p.index + 1, p.chapter.getPageCount());
        float extraWidth = 0;
        if(showExtra) {
            extraWidth = drawBrandText(canvas, pageNumWidth);
        }
        // For example, contentWidth 680, page number 60, indent 16, ellipsis 20 and no extra text
        // leave the title 584px.
        float titleWidth = contentWidth - pageNumWidth - indentWidth - ellipsisWidth - extraWidth;
        drawEllipsizedText(canvas, p.chapter.title.toString(), titleWidth);
    }

    public void drawLines(Canvas canvas, Paint paint, PageLayout.Page p) {
        // In these two reader modes no body lines are drawn at all; only the header, footer and
        // any overlay from drawPage appear.
        if(pageState == PageReader.ReaderMode.UN_PAYED_MIGU  || pageState == PageReader.ReaderMode.UN_LOGIN_MIGU){
            return;
        }
        PageLayout.Line[] lines = p.chapter.lines;
        CharSequence text = p.chapter.text;
        int startLine = p.startLineIndex;
        int endLine = p.endLineIndex;
        for (int i = startLine; i < endLine; ++i) {
            boolean over = false;
            if(!(pageState==PageReader.ReaderMode.NORMAL)){
                if(i + 1 < endLine) {
                    // Outside NORMAL mode, drawing stops at the line after which the next line
                    // would start below a third of the display height, which is also the default
                    // top of the overlay in drawPage.
                    if(lines[i + 1].top + lineOffset > resources.getDisplayMetrics().heightPixels/3) {
                        // The text is cut at the end of the current line and its last three
                        // characters are swapped for "...", so this final line ends in an
                        // ellipsis.
                        text = text.subSequence(0, lines[i].endOffset);
                        if(text.length() > 3) {
                            text = text.subSequence(0, text.length() - 3) + "...";
                        }
                        over = true;
                    }
                }
            }
            drawTextLine(canvas, paint, lines[i], text);
            if(over) {
                break;
            }
        }
    }


    public void drawTextLine(Canvas canvas, Paint paint, PageLayout.Line line, CharSequence text) {
        if (line.image != null) {
            // If the bitmap cannot be loaded, the method falls through and draws the line's text
            // range like any other line.
            Bitmap file = BitmapLoader.getBitmap(line.image.path);
            if (file != null) {
                Resources resources = App.getInstance().getResources();
                Drawable drawable = new BitmapDrawable(resources, file);
                PageLayout.ImageSpan image = line.image;
                drawable.setBounds(0, 0, image.width, image.height);
                canvas.save();
                // The image is centred horizontally on the display width; vertically it starts at
                // the line's ascent above its shifted baseline.
                canvas.translate((ScreenUtil.getDisplayWidth() - line.image.width) / 2, line.top + line.ascent + lineOffset);
                drawable.draw(canvas);
                canvas.restore();
                return;
            }
        }
        int startOffset = line.startOffset;
        int endOffset = line.endOffset;

        switch (line.type) {
            case TITLE_LINE:
                float oldTextSize = paint.getTextSize();
                // The title size and bold flag are restored afterwards because the paint is shared
                // with every later line on the page.
                paint.setTextSize(oldTextSize * 1.2f);
                paint.setFakeBoldText(true);
                canvas.drawText(text, startOffset, endOffset, paddingLeft, line.top + lineOffset, paint);
                paint.setFakeBoldText(false);
                paint.setTextSize(oldTextSize);
                break;
            case TITLE_UNDER_LINE:
                float strokeWidth = paint.getStrokeWidth();
                paint.setStrokeWidth(4);
                // The rule is drawn one ascent above the line's baseline, spans from the left
                // padding to an equal inset on the right, and uses a temporary 4px stroke that is
                // then restored.
                canvas.drawLine(paddingLeft, line.top + lineOffset + paint.ascent(), viewWidth - paddingLeft,
                        line.top + lineOffset + paint.ascent(), paint);
                paint.setStrokeWidth(strokeWidth);
                break;
            case PARAGRAPH_END:
                // The last line of a paragraph is drawn left-aligned, not justified.
                canvas.drawText(text, startOffset, endOffset, paddingLeft, line.top + lineOffset, paint);
                break;
            default:
                // justify: spread the remaining width evenly between characters
                int textCount = endOffset - startOffset;
                float[] widths = new float[textCount];
                paint.getTextWidths(text, startOffset, endOffset, widths);
                float textWidth = 0;
                for (int i = 0; i < textCount; ++i) {
                    textWidth += widths[i];
                }
                // Leftover width is shared among the gaps between characters; for example,
                // contentWidth 300, measured width 280 and 11 characters give xd = 20/10 = 2px per
                // gap.
                float xd = (contentWidth - textWidth) / (textCount - 1);
                float base = paddingLeft;
                // Each character is drawn separately and advanced by its own measured width plus
                // xd, so the last character ends at the right padding.
                for (int i = startOffset; i < endOffset; ++i) {
                    canvas.drawText(text, i, i + 1, base, line.top + lineOffset, paint);
                    base += widths[i - startOffset] + xd;
                }
                break;
        }
    }



    public float drawBrandText(Canvas canvas, float pageNumWidth) {
        String headerText = "\u54aa\u5495\u9605\u8bfb";
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float titleHeight = fm.descent - fm.ascent;
        float adjustY = 10;
        float strWidth = textPaint.measureText(headerText);
        float baseX = this.viewWidth - strWidth;
        // Placed left of the page number: viewWidth minus its own width, the right padding, the
        // page number width and a further half padding as a gap.
        canvas.drawText(headerText, baseX - paddingRight - pageNumWidth - paddingRight/2, adjustY + titleHeight, textPaint);
        return strWidth;
    }


    public void drawPage(Canvas canvas, PageLayout.Page p, View pageExtra, PageReader.ReaderMode pageState) {
        // Stored before any drawing because drawLines reads it.
        this.pageState = pageState;
        // The night flag takes priority over the saved scheme; setTheme recolours the header and
        // footer paints, while the body paint gets lineColor just below.
        if (ReadSettings.getInstance().isNightTheme()) {
            setTheme(ReadSettings.ColorScheme.NIGHT);
        } else {
            setTheme(ReadSettings.getInstance().getColorScheme());
        }

        Paint paint = paintPool.getPaint();
        paint.setColor(theme.lineColor);
        // Must run before drawLines, which adds the lineOffset computed here to every line
        // position.
        layoutContent(paint, p);
        // drawColor covers the whole canvas, so it must come before every other draw call.
        drawBackground(canvas);
        drawBattery(canvas);
        drawTime(canvas);
        drawPercent(canvas);
        drawPageInfo(canvas, p);
        drawLines(canvas, paint, p);

        if( pageState != PageReader.ReaderMode.NORMAL) {
            if (pageExtra != null) {
                // The View's drawing cache is pasted as a bitmap at full width, starting at a
                // fifth of the display height when showExtra is set in this mode and at a third
                // otherwise.
                pageExtra.buildDrawingCache(true);
                Bitmap bitmap = pageExtra.getDrawingCache();
                if (bitmap != null) {
                    int top = showExtra && this.pageState.ordinal() == PageReader.ReaderMode.UN_PAYED_MIGU.ordinal()
                             ?resources.getDisplayMetrics().heightPixels/5:resources.getDisplayMetrics().heightPixels/3;
                    canvas.drawBitmap(bitmap, 0, top, new Paint());
                }
            }
        }
    }

    public final void layoutContent(Paint paint, PageLayout.Page p) {
        int lastLine = p.endLineIndex;
        PageLayout.Line[] lines = p.chapter.lines;
        // The page is top-aligned at paddingTop when it reaches the chapter's end or the next line
        // is an image; the check on length comes first so lines[lastLine] is only read when it
        // exists.
        if (lastLine == lines.length || lines[lastLine].image != null) {
            lineOffset = paddingTop;
        } else if (p.startLineIndex == 0) {
            int last = lines[lastLine - 1].top;
            // On a chapter's first page, the shift puts the last line's descent paddingTop above
            // the view bottom; for example, height 1920, last top 1700, descent 10 and paddingTop
            // 100 give 110.
            lineOffset = (int) (viewHeight - (last + paint.descent()) - paddingTop);
        } else {
            // An image first line counts as baseline 0.
            int baseline = lines[p.startLineIndex].image == null ? lines[p.startLineIndex].top : 0;
            int last = lines[lastLine - 1].top;
            float contentHeight = viewHeight - (last + paint.descent());
            // The cast binds before the division, so the halving is integer; for example, free
            // height 210, baseline 20 and ascent -30 give (210 - (-10)) / 2 = 110.
            centerOffset = (int) (contentHeight - (baseline + paint.ascent())) / 2;
            lineOffset = centerOffset;
        }
    }

    public void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setTheme(ReadSettings.ColorScheme theme) {
        this.theme = theme;
        // Both header and footer paints take the scheme's text colour; the body paint's colour is
        // set separately in drawPage.
        fillPaint.setColor(theme.textColor);
        textPaint.setColor(theme.textColor);
    }

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // Call this when the view size changes so contentWidth, which sizes justified lines and
        // the title, is up to date.
        contentWidth = width - paddingLeft - paddingRight;
    }

    public void drawTime(Canvas canvas) {
        String time = timeFormat.format(new Date());
        // The clock is drawn on the footer baseline, 20dp to the right of the battery's x
        // position.
        canvas.drawText(time, paddingLeft + ScreenUtil.dpToPx(20), viewHeight - 10 - textPaint.descent(), textPaint);
    }

    public float drawPageNumber(Canvas canvas, int page, int pageCount) {
        // For example, page 3 of 12 gives "3/12"; the width is returned so the title and brand
        // text can be placed around it.
        String pageText = String.format("%d/%d", page, pageCount);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float titleHeight = fm.descent - fm.ascent;
        float adjustY = 10;
        float strWidth = textPaint.measureText(pageText);
        float baseX = this.viewWidth - strWidth;
        canvas.drawText(pageText, baseX - paddingRight, adjustY + titleHeight, textPaint);
        return strWidth;
    }
}
