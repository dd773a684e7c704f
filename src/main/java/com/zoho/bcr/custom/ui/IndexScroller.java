/*
 * Keeps the section letters of a SectionIndexer adapter and maps touches on a side bar to list
 * positions. The owning list view must pass its size, touches and drawing to onSizeChanged,
 * onTouchEvent and draw, and call show. Until onSizeChanged has set the bar and show has run,
 * nothing is drawn and every touch is left to the list. While a finger is down on the bar, the
 * indexing flag and currentSection drive both the list's jumps and the large letter drawn
 * mid-list.
 */
package com.zoho.bcr.custom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter index drawn down the right edge of a list whose adapter is a SectionIndexer.
 * Touching or sliding over a letter scrolls the list to that letter's first row and shows the
 * letter large in the middle of the list.
 */
public class IndexScroller {

    private final ListView listView;
    private final float density;
    /**
     * indexer is null when the adapter has no sections, which turns off touch handling.
     */
    private SectionIndexer indexer;
    private String[] sections;
    private RectF bar;
    private boolean shown;
    /**
     * indexing is true from a down inside the bar until up or cancel; currentSection is -1 outside
     * such a gesture.
     */
    private boolean indexing;
    private int currentSection = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexScroller(Context context, ListView listView) {
        this.listView = listView;
        density = context.getResources().getDisplayMetrics().density;
        setAdapter(listView.getAdapter());
    }

    public void setAdapter(Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            indexer = (SectionIndexer) adapter;
            Object[] s = indexer.getSections();
            // The section labels are read once, here, so the index follows later section changes
            // only if setAdapter is called again.
            sections = new String[s.length];
            for (int i = 0; i < s.length; i++) {
                sections[i] = String.valueOf(s[i]);
            }
        } else {
            indexer = null;
            sections = null;
        }
    }

    public void show() {
        shown = true;
        listView.invalidate();
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        float margin = 10 * density, width = 20 * density;
        // The bar is 20 dp wide and sits 10 dp in from the right, top and bottom; with w 400 px at
        // density 2 it spans x 340 to 380.
        bar = new RectF(w - margin - width, margin, w - margin, h - margin);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!shown || indexer == null || sections == null || sections.length == 0 || bar == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down inside the bar starts indexing; returning false leaves other touches
                // to the list.
                if (!bar.contains(ev.getX(), ev.getY())) {
                    return false;
                }
                indexing = true;
                jumpTo(ev.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (indexing) {
                    jumpTo(ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexing) {
                    indexing = false;
                    currentSection = -1;
                    listView.invalidate();
                    return true;
                }
                return false;
            default:
                // Other actions, such as a second finger, are consumed only while indexing.
                return indexing;
        }
    }

    private void jumpTo(float y) {
        // The distance below the bar's top is divided by one slot's height; with top 20, height
        // 260 and 26 sections a slot is 10 px, so y 75 gives 5. The clamp maps touches above or
        // below the bar to the first or last section.
        int section = (int) ((y - bar.top) / (bar.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        currentSection = section;
        listView.setSelection(indexer.getPositionForSection(section));
        listView.invalidate();
    }

    public void draw(Canvas canvas) {
        if (!shown || sections == null || sections.length == 0 || bar == null) {
            return;
        }
        paint.setColor(Color.argb(64, 0, 0, 0));
        canvas.drawRoundRect(bar, 5 * density, 5 * density, paint);
        float step = bar.height() / sections.length;
        paint.setColor(Color.WHITE);
        // The letter size is the slot height, capped at 12 dp, so letters shrink when there are
        // many sections or the bar is short.
        paint.setTextSize(Math.min(step, 12 * density));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < sections.length; i++) {
            // Adding a third of the text size lowers the baseline so each letter sits about in the
            // middle of its slot.
            canvas.drawText(sections[i], bar.centerX(), bar.top + step * i + step / 2 + paint.getTextSize() / 3, paint);
        }
        // The 50 dp preview square is centred in the list and drawn only while the finger is on
        // the bar.
        if (indexing && currentSection >= 0) {
            float size = 50 * density;
            paint.setColor(Color.argb(96, 0, 0, 0));
            RectF preview = new RectF((listView.getWidth() - size) / 2, (listView.getHeight() - size) / 2,
                    (listView.getWidth() + size) / 2, (listView.getHeight() + size) / 2);
            canvas.drawRoundRect(preview, 5 * density, 5 * density, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(size / 2);
            canvas.drawText(sections[currentSection], preview.centerX(), preview.centerY() + size / 6, paint);
        }
    }
}
