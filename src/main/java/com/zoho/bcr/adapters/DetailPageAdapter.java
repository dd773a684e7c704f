/*
 * Copies a list of finished page layouts and returns each page itself as its row view, so the
 * adapter never builds or reuses views.
 */
package com.zoho.bcr.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the contact detail screen's prebuilt pages (name, front card, back card) to its ViewFlow.
 */
public class DetailPageAdapter extends BaseAdapter {
	private List<LinearLayout> pages = new ArrayList<>();

	public void setList(List<LinearLayout> pages) {
		// The copy keeps later changes to the caller's list from reaching the pager until setList
		// runs again.
		this.pages = new ArrayList<>(pages);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null here, while getView would throw for them.
		return position < pages.size() ? pages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, since each position has exactly one prebuilt page.
		return pages.get(position);
	}
}
