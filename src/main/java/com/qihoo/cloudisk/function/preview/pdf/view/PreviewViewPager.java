/*
 * ViewPager that shows a PDF with one page per item and implements PdfViewer. loadFile opens the
 * document into docInflater and closes any earlier one. reload, through setupAdapter, then wraps
 * that document in a PdfPagerAdapter along with touchHandler and pageLoadEventListener, so
 * loadFile must run first. Taps are split across the width into three weighted zones: the left
 * zone goes back, the right zone goes forward, and the middle is passed to
 * pageCenteredTappedListener. Page moves are bounds-checked against the adapter's count.
 */
package com.qihoo.cloudisk.function.preview.pdf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.pdf.error.PdfRenderException;
import app.pdf.render.DocumentOpener;
import app.pdf.render.PdfDocument;
import app.pdf.view.EmptyViewListener;
import app.pdf.view.PdfPagerAdapter;
import app.pdf.view.PdfViewer;
import app.common.util.Preconditions;

public class PreviewViewPager extends ViewPager implements PdfViewer {
    /**
     * Relative widths of the left, middle and right tap zones when the view is not wider than it
     * is tall.
     */
    public static final int[] PORTRAIT_WEIGHTS = {1, 1, 1};
    /**
     * Relative widths used when the view is wider than tall; the middle zone takes half the width.
     */
    public static final int[] LANDSCAPE_WEIGHTS = {1, 2, 1};

    public PdfDocument docInflater;
    public PageLoadCallback pageLoadEventListener;

    public PageCheck pageCenteredTappedListener;

    public PreviewViewPager(Context context) {
        this(context, null);
    }

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadFile(String filepath)  {
        try {
            // The earlier document is closed and cleared before the new one is opened. The adapter
            // is not rebuilt here, so reload must be called to show the new pages.
            if (docInflater != null) {
                docInflater.close();
                docInflater = null;
            }
            docInflater = DocumentOpener.open(getContext(), filepath);
        } catch (PdfRenderException re) {
            // Clearing the adapter leaves no pages on screen after a failed load. Render errors
            // are rethrown as they are, and any other exception is wrapped with code 1004.
            setAdapter(null);
            throw re;
        } catch (Exception e) {
            setAdapter(null);
            throw new PdfRenderException(1004, e);
        }
    }

    @Override
    public void reload() {
        // Needs a successful loadFile first. The adapter is dropped before a new one is built, and
        // any failure while building it is wrapped with code 1003.
        Preconditions.checkState(docInflater != null, "DocInflater is null, call loadDoc(String) before reload");
        setAdapter(null);
        try {
            setupAdapter();
        } catch (Exception e) {
            throw new PdfRenderException(1003, e);
        }
    }

    // 忽略父类抛出的 IllegalArgumentException
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The width passed to the superclass is reduced by the page margin for both the new and
        // the old size.
        super.onSizeChanged(w - getPageMargin(), h, oldw - getPageMargin(), oldh);
    }

    // 忽略父类抛出的 IllegalArgumentException
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        return false;
    }

    @Override
    public int getCurrentPage() {
        return getCurrentItem();
    }

    @Override
    public boolean needsPassword() {
        // Needs a loaded document, because docInflater is used here without a check.
        return docInflater.needsPassword();
    }

    @Override
    public boolean authenticate(String password) {
        return docInflater.authenticate(password);
    }

    @Override
    public boolean jumpToPage(int pageIndex, boolean animated) {
        // Accepts only indices from 0 to count - 1. With no adapter the count is 0, so every index
        // returns false.
        if (pageIndex > getPageCount() - 1 || pageIndex < 0) {
            return false;
        }
        setCurrentItem(pageIndex, animated);
        return true;
    }

    public int getPageCount() {
        PagerAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * 初始化Adapter
     */
    public final void setupAdapter() {
        // The adapter receives the current docInflater, touchHandler and listener values when it
        // is created, so a listener set later does not reach an adapter that already exists.
        setAdapter(new PdfPagerAdapter(docInflater, touchHandler, pageLoadEventListener));
    }

    public boolean nextPage() {
        // Moves forward only when not on the last item. For example, with 5 pages, item 4 returns
        // false.
        boolean canSkip = getCurrentItem() < getPageCount() - 1;
        if (canSkip) {
            final int target = getCurrentItem() + 1;
            setCurrentItem(target, true);
            return true;
        }
        return false;
    }

    public void setPageCenteredTappedListener(PageCheck pageCenteredTappedListener) {
        this.pageCenteredTappedListener = pageCenteredTappedListener;
    }

    public void setPageLoadEventListener(PageLoadCallback pageLoadEventListener) {
        this.pageLoadEventListener = pageLoadEventListener;
    }

    public boolean previousPage() {
        // Moves back only from item 1 or higher; on item 0 it returns false.
        boolean canSkip = getCurrentItem() > 0;
        if (canSkip) {
            final int target = getCurrentItem() - 1;
            setCurrentItem(target, true);
            return true;
        }
        return false;
    }

    /**
     * 触摸事件处理
     */
    public EmptyViewListener touchHandler = new EmptyViewListener() {

        @Override
        public boolean onTouch(View view, float x, float y) {
            // A view wider than it is tall uses 1:2:1 weights; otherwise the width is split into
            // equal thirds.
            int[] weights = getWidth() > getHeight() ? LANDSCAPE_WEIGHTS : PORTRAIT_WEIGHTS;
            Preconditions.checkArgument(weights.length == 3);
            int picked = sumWeights(weights);
            Preconditions.checkArgument(picked > 0, "weight sum must greater than 0");
            int[] segment = new int[weights.length];
            // Zone edges are running totals. For example, at width 1000 in landscape, part = 1000
            // / 4 = 250 and segment = {250, 750, 1000}. Integer division can leave a few pixels
            // beyond segment[2], and those still fall in the right zone.
            int part = getWidth() / picked;
            int sum = 0;
            for (int i = 0; i < segment.length; i++) {
                sum += part * weights[i];
                segment[i] = sum;
            }
            if (x <= segment[0]) {
                previousPage();
                // Edge taps always report handled, even on the first or last page where no move
                // happens.
                return true;
            } else if (x <= segment[1] && x > segment[0]) {
                // A middle tap counts as handled only when a listener is set and its check returns
                // true.
                return pageCenteredTappedListener != null && pageCenteredTappedListener.check();
            } else if (x > segment[1]) {
                nextPage();
                return true;
            }
            return false;
        }
    };

    public final int sumWeights(int[] weights) {
        int sum = 0;
        for (int weight : weights) {
            sum += weight;
        }
        return sum;
    }
}
