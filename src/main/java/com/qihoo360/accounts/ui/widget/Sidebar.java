package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.qihoo360.accounts.ui.base.model.Country;

/**
 * The country list's index: one letter per section, top to bottom. Touching a letter shows it in
 * the header view and scrolls the list to that section's title row.
 */
public class Sidebar extends View {

    public final List<String> sections = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ListView listView;
    public TextView header;

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setHeader(TextView header) {
        this.header = header;
    }

    public void setSections(List<String> sections) {
        this.sections.clear();
        if (sections != null) {
            this.sections.addAll(sections);
        }
        invalidate();
    }

    /** Redraws the letters after the sections list changed. */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sections.isEmpty()) {
            return;
        }
        float step = (float) getHeight() / sections.size();
        for (int i = 0; i < sections.size(); i++) {
            canvas.drawText(sections.get(i), getWidth() / 2f, step * (i + 1) - step / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sections.isEmpty() || getHeight() == 0) {
            return false;
        }
        int index = Math.max(0, Math.min(sections.size() - 1, (int) (event.getY() / getHeight() * sections.size())));
        String section = sections.get(index);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (header != null) {
                header.setVisibility(View.GONE);
            }
            return true;
        }
        if (header != null) {
            header.setText(section);
            header.setVisibility(View.VISIBLE);
        }
        if (listView != null && listView.getAdapter() != null) {
            ListAdapter adapter = listView.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof Country && ((Country) item).isTitle() && section.equals(((Country) item).getCountryName())) {
                    listView.setSelection(i);
                    break;
                }
            }
        }
        return true;
    }
}
