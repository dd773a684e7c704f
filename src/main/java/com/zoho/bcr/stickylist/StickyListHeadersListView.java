/*
 * Wraps a StickyListHeadersAdapter in an inner adapter whose rows are vertical LinearLayouts
 * holding an optional header above the item. After normal drawing, it paints one more header over
 * the top of the list. setAdapter decides whether header handling is on. getView and dispatchDraw
 * both use startsGroup, which compares the header ids of neighbouring positions, to find where a
 * group begins. The pinned header view is kept in stickyHeader for reuse between frames and
 * dropped when a new headers adapter is set. Any other ListAdapter is passed through unchanged.
 */
package com.zoho.bcr.stickylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView whose rows are grouped under headers from a StickyListHeadersAdapter: a row whose
 * header id differs from the row above shows the header above itself, and the header of the
 * topmost group stays pinned at the top while its rows scroll (pushed up by the next header).
 * Positions are the adapter's own positions.
 */
public class StickyListHeadersListView extends ListView {

    /**
     * Non-null only while a StickyListHeadersAdapter is set; startsGroup relies on it being set.
     */
    private StickyListHeadersAdapter headersAdapter;
    /**
     * The header view last drawn as the pinned header, handed back to getHeaderView as the view to
     * reuse.
     */
    private View stickyHeader;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyListHeadersAdapter) {
            headersAdapter = (StickyListHeadersAdapter) adapter;
            // Dropped so that a header view made by the previous adapter is not offered to the new
            // one for reuse.
            stickyHeader = null;
            super.setAdapter(new HeadersAdapter(headersAdapter));
        } else {
            headersAdapter = null;
            super.setAdapter(adapter);
        }
    }

    /**
     * Position 0 always starts a group. For example, header ids 5, 5, 7 give true, false, true.
     * position must be below the adapter's count.
     */
    boolean startsGroup(int position) {
        return position == 0 || headersAdapter.getHeaderId(position) != headersAdapter.getHeaderId(position - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first so the pinned header ends up on top of them.
        super.dispatchDraw(canvas);
        if (headersAdapter == null || getChildCount() == 0 || headersAdapter.getCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        // Nothing is pinned when the first visible position lies past the adapter's data.
        if (first >= headersAdapter.getCount()) {
            return;
        }
        stickyHeader = headersAdapter.getHeaderView(first, stickyHeader, this);
        // The width leaves out horizontal padding; the height is whatever the header measures to.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        stickyHeader.layout(0, 0, width, stickyHeader.getMeasuredHeight());
        int top = 0;
        View next = getChildAt(1);
        // If the second visible row starts a new group and its top has reached into the pinned
        // header, the header is shifted up by the overlap. For example, header height 40 and next
        // row top 25 give top = -15, so the incoming group's header pushes the old one out.
        if (next != null && startsGroup(first + 1) && next.getTop() < stickyHeader.getHeight()) {
            top = next.getTop() - stickyHeader.getHeight();
        }
        // Saving and restoring the canvas keeps the translation from affecting later drawing.
        int save = canvas.save();
        // Adding the top padding makes the header, when at rest, sit at the list's padded top.
        canvas.translate(getPaddingLeft(), getPaddingTop() + top);
        stickyHeader.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** Wraps each row with a header slot above it; passes on the adapter's section index. */
    private class HeadersAdapter extends BaseAdapter implements SectionIndexer {

        private final StickyListHeadersAdapter delegate;

        /**
         * Passes changes of the wrapped adapter on to the list's own observers.
         */
        private final DataSetObserver delegateObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
        /**
         * Counts the observers registered on this wrapper. The forwarder is registered with the
         * delegate when the count goes from 0 to 1 and removed when it drops back to 0, so the
         * delegate holds it only while someone listens.
         */
        private int observerCount;

        HeadersAdapter(StickyListHeadersAdapter delegate) {
            this.delegate = delegate;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            if (observerCount++ == 0) {
                delegate.registerDataSetObserver(delegateObserver);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (--observerCount == 0) {
                delegate.unregisterDataSetObserver(delegateObserver);
            }
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return delegate.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            return delegate.isEnabled(position);
        }

        @Override
        public Object[] getSections() {
            // A delegate that is not a SectionIndexer reports no sections.
            return delegate instanceof SectionIndexer ? ((SectionIndexer) delegate).getSections() : new Object[0];
        }

        @Override
        public int getPositionForSection(int section) {
            return ((SectionIndexer) delegate).getPositionForSection(section);
        }

        @Override
        public int getSectionForPosition(int position) {
            return ((SectionIndexer) delegate).getSectionForPosition(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are WrapperViews made here, so their old item and header are offered
            // back to the delegate for reuse.
            WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
                    : new WrapperView(parent.getContext());
            View item = delegate.getView(position, wrapper.item, wrapper);
            // The old item is swapped out only when the delegate returns a different view;
            // returning the recycled view skips removing and re-adding it.
            if (item != wrapper.item) {
                if (wrapper.item != null) {
                    wrapper.removeView(wrapper.item);
                }
                wrapper.item = item;
                wrapper.addView(item);
            }
            // Only a row that starts a group shows a header. Other rows keep any reused header but
            // hide it with GONE, so it takes no space.
            if (startsGroup(position)) {
                View header = delegate.getHeaderView(position, wrapper.header, wrapper);
                if (header != wrapper.header) {
                    if (wrapper.header != null) {
                        wrapper.removeView(wrapper.header);
                    }
                    wrapper.header = header;
                    // Index 0 keeps the header above the item in the vertical layout.
                    wrapper.addView(header, 0);
                }
                header.setVisibility(VISIBLE);
            } else if (wrapper.header != null) {
                wrapper.header.setVisibility(GONE);
            }
            return wrapper;
        }
    }

    /** A row: its group's header (shown when the row starts a group) above the item view. */
    static class WrapperView extends LinearLayout {
        /**
         * The views currently added to this row, null until first set. getView compares them with
         * what the delegate returns to decide whether to swap.
         */
        View header;
        View item;

        WrapperView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }
}
