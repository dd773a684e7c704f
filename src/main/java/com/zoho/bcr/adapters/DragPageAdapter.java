/*
 * Serves a set of prebuilt LinearLayout pages as list items instead of inflating views. setViews
 * copies the given pages and notifies observers, and getView hands back the stored page for a
 * position. While forceReCreate is set, getView ignores convertView and clears the flag after
 * serving the last position. clear detaches the shared DragArea from the draggable tags in each
 * page before dropping the pages.
 */
package com.zoho.bcr.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.widget.DraggableTag;
import com.zoho.bcr.widget.SmartLayout;

import java.util.ArrayList;
import java.util.List;

public class DragPageAdapter extends BaseAdapter {
	private List<LinearLayout> views = new ArrayList<>();
	private boolean forceReCreate;
	private final DragArea dragArea;

	public DragPageAdapter(DragArea dragArea) {
		this.dragArea = dragArea;
	}

	private void removeDragAreaFromChilds(SmartLayout childLayout) {
		if (childLayout != null) {
			// Unhooks each tag from the DragArea both as a drag listener and as its drag target,
			// so pages being dropped stop taking part in drags.
			for (DraggableTag tag : childLayout.getTagsList()) {
				tag.removeDragListener(dragArea);
				tag.setDragArea(null, null);

			}
		}

	}

	public void clear() {
		// Children 0 to 2 of each page are cast to SmartLayout; a missing child comes back null
		// and the helper skips it.
		for (LinearLayout layout : views) {
			removeDragAreaFromChilds((SmartLayout) layout.getChildAt(0));
			removeDragAreaFromChilds((SmartLayout) layout.getChildAt(1));
			removeDragAreaFromChilds((SmartLayout) layout.getChildAt(2));
		}

		views.clear();
		Log.d("DragPageAdapter", "before dataset changed3");
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the page range give null instead of throwing.
		return views.size() <= 0 || position >= views.size() ? null
				: views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The stored page replaces convertView whenever forceReCreate is on, until the last
		// position is served; e.g. with 3 pages the flag drops after position 2 is returned.
		if (convertView == null || forceReCreate)
			view = (View) getItem(position);

		if (position == (views.size() - 1))
			forceReCreate = false;

		return view;
	}

	public void setForceReCreate(boolean forceReCreate) {
		this.forceReCreate = forceReCreate;
	}

	public void setViews(List<LinearLayout> views) {
		this.views = new ArrayList<>();
		this.views.addAll(views);
		Log.d("DragPageAdapter", "before dataset changed2");
		notifyDataSetChanged();
	}
}
