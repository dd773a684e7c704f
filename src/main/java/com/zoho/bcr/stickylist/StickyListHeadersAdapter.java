package com.zoho.bcr.stickylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter class used for StickyListHeader
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * Get a view that displays the header data at the specified position in the
     * data set.
     *
     * @param position
     *            The position of the item within the adapter's data set whose
     *            header view we want.
     * @param convertView
     *            The old view to reuse, if possible. Note: You should check
     *            that this view is non-null and of an appropriate type before
     *            using. If it is not possible to convert this view to display
     *            the correct data, this method can create a new view.
     * @param parent
     *            The parent that this view will eventually be attached to
     * @return a View corresponding to the header data at the specified position
     *         in the dataset.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Return an ID that uniquely identifies the header data the given position
     * in the list.
     *
     * @param position The position to return the header ID for.
     * @return An ID for the header at the given position, with two headers
     * at different positions returning the same ID if and only if their header
     * data is equal
     */
    long getHeaderId(int position);
}
