/*
 * Lists email templates by subject in a sticky-header list with a fast-scroll index. Rows come
 * from templateList, a working copy of the constructor list that filter rebuilds by
 * case-insensitive substring match. Headers group rows by the uppercased first character of the
 * subject, with non-letters going under '#'. The SectionIndexer methods map the 27 index entries
 * of mSections to rows. They first scan subjects and otherwise fall back to sectionIndices, the
 * start positions of runs of equal header characters, which the constructor and filter recompute
 * whenever the rows change.
 */
package com.zoho.bcr.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.Template;
import com.zoho.bcr.stickylist.StickyListHeadersAdapter;
import com.zoho.bcr.widget.BCRTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class EmailTemplateIndexListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {
	/**
	 * Index 0 is '#' for non-letter subjects and indexes 1 to 26 are A to Z, giving 27 sections.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private LayoutInflater inflater;

	private List<Template> templateList = null;
	/**
	 * Full unfiltered list that filter draws from; templateList holds the rows on screen.
	 */
	private List<Template> listItems;

	/**
	 * Row positions where the header character changes, kept in step with templateList.
	 */
	private int[] sectionIndices;
	private Typeface titleFace;

	public EmailTemplateIndexListAdapter(Context context, List<Template> listItems,
			int defaultMode) {
		this.inflater = LayoutInflater.from(context);
		this.templateList = new ArrayList<Template>();
		this.listItems = listItems;
		templateList.addAll(listItems);
		sectionIndices = getSectionIndices();
		titleFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
	}

	/**
	 * Walks the rows once and records each position whose header character differs from the row
	 * before. For example, subjects apple, avocado, 3D, banana give headers A, A, #, B and indices
	 * [0, 2, 3]. It needs at least one row, since row 0 is read without a check; filter supplies
	 * {0} itself for an empty result.
	 */
	private int[] getSectionIndices() {
		List<Integer> sectionIndices = new ArrayList<Integer>();
		char lastFirstChar = 0;
		char c = 0;
		
		if(isAlphabet(templateList.get(0).getSubject().toUpperCase()
				.charAt(0))){
			lastFirstChar = templateList.get(0).getSubject().toUpperCase()
					.charAt(0);
		}else{
			lastFirstChar = '#';
		}
		
		sectionIndices.add(0);
		for (int i = 1; i < templateList.size(); i++) {
			if (isAlphabet(templateList.get(i).getSubject().toUpperCase()
					.charAt(0))) {
				c = templateList.get(i).getSubject().toUpperCase().charAt(0);
			} else {
				c = '#';
			}

			// Only neighbouring rows are compared, so in an unsorted list one letter can start
			// more than one run.
			if (c != lastFirstChar) {

				sectionIndices.add(i);
				lastFirstChar = c;
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	// Filters the templates by subject
	public void filter(String charText) {
		// Both sides are lowercased in the default locale so the match ignores case; an empty
		// query restores every template.
		charText = charText.toLowerCase(Locale.getDefault());
		templateList.clear();
		if (charText.length() == 0) {
			templateList.addAll(listItems);
		} else {
			for (Template wp : listItems) {
				if (wp.getSubject().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					templateList.add(wp);
				}
			}
		}
		// An empty result gets {0} because getSectionIndices reads row 0.
		sectionIndices = templateList.isEmpty() ? new int[] { 0 } : getSectionIndices();
		notifyDataSetChanged();
	}

	public boolean isAlphabet(char character) {

		return Character.isLetter(character);

	}

	@Override
	public long getHeaderId(int position) {

		char mSections = 0;

		// Char code of the uppercased first subject character, or '#' (35) for a digit or symbol;
		// rows with equal ids share one header.
		if (isAlphabet(templateList.get(position).getSubject().toUpperCase()
				.charAt(0))) {
			mSections = templateList.get(position).getSubject().toUpperCase()
					.subSequence(0, 1).charAt(0);
		} else {

			return '#';
		}

		return mSections;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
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

		// Same rule as getHeaderId, so the header text matches the grouping.
		if (isAlphabet(templateList.get(position).getSubject().toUpperCase()
				.charAt(0))) {

			headerText = ""
					+ templateList.get(position).getSubject().toUpperCase()
							.charAt(0);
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
	public int getCount() {
		return templateList.size();
	}

	@Override
	public Object getItem(int position) {
		return templateList.get(position);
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
			convertView = inflater.inflate(R.layout.email_template_list_item,
					parent, false);
			if (convertView != null) {
				holder.templateTitle = (BCRTextView) convertView
						.findViewById(R.id.email_template_title);
				holder.alphaOverlay = convertView
						.findViewById(R.id.alpha_overlay);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The overlay is made fully transparent on every bind of a row.
		if (holder.alphaOverlay != null)
			ViewHelper.setAlpha(holder.alphaOverlay, 0.0f);

		holder.templateTitle.setText(templateList.get(position).getSubject());

		return convertView;
	}

	class ViewHolder {
		BCRTextView templateTitle;
		View alphaOverlay;
	}

	/**
	 * Clamps section to the range of mSections, then scans for the first row whose subject
	 * starts with mSections.charAt(section), ignoring case. For example, section 2 finds the first
	 * subject starting with "B". It falls back to a section start when nothing matches.
	 */
	@Override
	public int getPositionForSection(int section) {
		int position = 0;
		String test;
		if (section >= mSections.length()) {
			section = mSections.length() - 1;
		} else if (section < 0) {
			section = 0;
		}

		// Rows are scanned in order, so the first matching row is the one returned.
		for (int j = 0; j < getCount(); j++) {

			if (section != 0) {

				try {

					test = templateList.get(j).getSubject();

				} catch (Exception e) {

					test = null;
				}

				// A null subject ends the whole search at row 0.
				if (test == null) {
					return 0;
				}

				// First characters are compared lowercased, e.g. section 2 ('B') matches "budget".
				if (String.valueOf(test.charAt(0)).toLowerCase()
						.equals(String.valueOf(mSections.charAt(section))
								.toLowerCase()))
				{
					position = j;

					return position;

				}
			} else {

				// the "#" section matches subjects starting with a digit
				for (int i = 0; i <= 9; i++) {

					try {

						test = templateList.get(j).getSubject();

					} catch (Exception e) {

						test = null;
					}

					if (test == null) {
						return 0;
					}

					if (String.valueOf(test.charAt(0)).toLowerCase()
							.equals(String.valueOf(String.valueOf(i))
									.toLowerCase()))
					{
						position = j;

						return position;

					}

				}
			}
		}

		// The fallback indexes sectionIndices by the clamped section number, which counts header
		// runs rather than letters. E.g. section 26 ('Z') with no Z subject and indices [0, 2, 3]
		// uses min(26, 2) = 2 and returns row 3.
		return sectionIndices[Math.min(section, sectionIndices.length - 1)];
	}

	/**
	 * Returns the index in mSections of the header character of the row at position. For
	 * example, a row whose subject starts with "B" gives 2.
	 */
	@Override
	public int getSectionForPosition(int position) {
		if (getCount() == 0) {
			return 0;
		}
		// The position is clamped into the row range before its header is read.
		position = Math.max(0, Math.min(position, getCount() - 1));
		// The header char is looked up in mSections; '#' gives 0, and a letter outside A to Z such
		// as 'É' gives -1, which is raised to 0.
		return Math.max(0, mSections.indexOf((char) getHeaderId(position)));

	}

	@Override
	public Object[] getSections() {
		// One single-character string per section, used as the fast-scroll labels.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

}
