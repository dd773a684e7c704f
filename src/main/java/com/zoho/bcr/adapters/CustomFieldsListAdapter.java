/*
 * Feeds a sticky-header list with custom fields. Each row shows a field's label and a tick mark
 * when the field is flagged to show. Rows are grouped by the uppercased first character of the
 * field name. getHeaderId and getHeaderView derive that character the same way: a letter maps to
 * itself and anything else to '#', so header ids and header text agree. Every row lookup goes
 * through cistomFieldList, which starts as a copy of the constructor list and can later be
 * replaced by setCustomFieldList.
 */
package com.zoho.bcr.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.stickylist.StickyListHeadersAdapter;
import com.zoho.bcr.widget.BCRTextView;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldsListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	private LayoutInflater inflater;

	/**
	 * Rows actually displayed; built as a new ArrayList so adding or removing items in the
	 * caller's list does not change these rows.
	 */
	private List<CustomField> cistomFieldList = null;
	private List<CustomField> listItems;

	private Typeface titleFace;

	public CustomFieldsListAdapter(Context context, List<CustomField> listItems,
			int defaultMode) {
		this.inflater = LayoutInflater.from(context);
		this.cistomFieldList = new ArrayList<CustomField>();
		this.listItems = listItems;
		cistomFieldList.addAll(listItems);
		// The typeface is loaded from assets once here and reused for every header bind.
		titleFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
	}

	@Override
	public int getCount() {
		return cistomFieldList.size();
	}

	public boolean isAlphabet(char character) {

		return Character.isLetter(character);

	}

	@Override
	public long getHeaderId(int position) {

		// The header id is the char code of the uppercased first character, e.g. "email" gives 'E'
		// (69) and "2nd phone" gives '#' (35); rows with equal ids sit under one header. The field
		// name must be non-empty, since charAt(0) is read without a check.
		char mSections = 0;

		if (isAlphabet(cistomFieldList.get(position).getFieldName()
				.toUpperCase().charAt(0))) {
			mSections = cistomFieldList.get(position).getFieldName()
					.toUpperCase().subSequence(0, 1).charAt(0);
		} else {
			return '#';
		}

		return mSections;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		// Only a freshly inflated header gets a new holder with its TextView looked up; a recycled
		// header reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.contact_list_header, parent,
					false);
			if (convertView != null) {
				holder.text1 = (TextView) convertView
						.findViewById(R.id.contact_list_header_name);
				convertView.setTag(holder);
			}
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		String headerText;

		// Same first-character rule as getHeaderId, so the shown text matches the group the row
		// was placed in.
		if (isAlphabet(cistomFieldList.get(position).getFieldName()
				.toUpperCase().charAt(0))) {

			headerText = ""
					+ cistomFieldList.get(position).getFieldName()
							.toUpperCase().charAt(0);
		} else {
			headerText = "#";
		}

		// set header text as first char in name
		holder.text1.setText(headerText);
		holder.text1.setTypeface(titleFace);

		return convertView;
	}

	class HeaderViewHolder {
		TextView text1;
	}

	@Override
	public Object getItem(int position) {
		return cistomFieldList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.custom_field_list_item,
					parent, false);
			if (convertView != null) {
				holder.templateTitle = (BCRTextView) convertView
						.findViewById(R.id.email_template_title);
				holder.tickMark = (ImageView) convertView
						.findViewById(R.id.template_selected_image);
				// The tick mark gets wrap-content size and a 50-pixel right margin, applied once
				// when the row view is created.
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams1.setMargins(0, 0, 50, 0);
				holder.tickMark.setLayoutParams(layoutParams1);
				holder.alphaOverlay = convertView
						.findViewById(R.id.alpha_overlay);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The overlay's alpha is set to 0 on every bind, so a recycled row shows no overlay
		// whatever its earlier state.
		if (holder.alphaOverlay != null)
			ViewHelper.setAlpha(holder.alphaOverlay, 0.0f);

		holder.templateTitle.setText(cistomFieldList.get(position)
				.getFieldLabel());

		// isFieldShow alone decides the tick; GONE rather than INVISIBLE means a hidden tick takes
		// no space in the row.
		if (cistomFieldList.get(position).isFieldShow()) {

			holder.tickMark.setVisibility(View.VISIBLE);
		} else {

			holder.tickMark.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		BCRTextView templateTitle;
		ImageView tickMark;
		View alphaOverlay;
	}

	/**
	 * Swaps in the given list by reference, without copying it and without notifying observers, so
	 * the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setCustomFieldList(List<CustomField> list) {

		this.cistomFieldList = list;
	}

}
