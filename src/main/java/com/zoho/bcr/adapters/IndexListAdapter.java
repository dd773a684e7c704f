/*
 * Feeds a sticky-header, fast-scrollable list of strings in which one entry can carry a tick. The
 * constructor copies the given list into choiceList, which holds what is shown. filter rebuilds
 * choiceList from listItems by a case-insensitive substring match and refreshes the view. Header
 * ids, header text and section lookups all group items by their uppercased first character, and
 * any non-letter start is grouped under '#'. The ticked entry is kept as an index into the
 * unfiltered list, and getView maps each shown row back to that list to decide whether to draw the
 * tick.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.stickylist.StickyListHeadersAdapter;
import com.zoho.bcr.widget.BCRTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IndexListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private LayoutInflater inflater;
    /**
     * Section labels in fast-scroll order, with index 0 ('#') for items that do not start with a
     * letter; a section number is a position in this string.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private int[] sectionIndices;
    private List<String> listItems;
    /**
     * Rows currently shown. It is a separate list from listItems, so filtering never changes the
     * caller's list.
     */
    private List<String> choiceList = null;

    /**
     * Index in listItems, not in choiceList, of the entry that shows a tick.
     */
    private int selectedPosition;
    private Typeface titleFace;

    public IndexListAdapter(Context context, List<String> contacts, int selectedpos) {
        inflater = LayoutInflater.from(context);
        choiceList = new ArrayList<>();
        selectedPosition = selectedpos;
        listItems = contacts;
        choiceList.addAll(contacts);
        sectionIndices = getSectionIndices();
        titleFace = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Regular.ttf");
    }

    /**
     * Walks choiceList once and records the position where each run of equal first characters
     * starts, folding non-letters into '#'. For "Apple", "Axe", "9a", "Bob" it yields [0, 2, 3].
     * The first element is read before the loop, so the list must hold at least one item, and each
     * item must be non-empty.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        char lastFirstChar = !isAlphabet(choiceList.get(0).toUpperCase().charAt(0))
                ? '#'
                : choiceList.get(0).toUpperCase().charAt(0);
        sectionIndices.add(0);
        for (int i = 1; i < choiceList.size(); i++) {
            char firstChar = !isAlphabet(choiceList.get(i).toUpperCase().charAt(0))
                    ? '#'
                    : choiceList.get(i).toUpperCase().charAt(0);
            if (firstChar != lastFirstChar) {
                lastFirstChar = firstChar;
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Lowercases the query with the default locale and keeps, in their original order, the entries
     * of listItems whose lowercased form contains it. An empty query restores every entry. For the
     * query "an", "Anna" and "Dan" stay and "Bob" goes.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        choiceList.clear();
        if (charText.length() == 0) {
            choiceList.addAll(listItems);
        } else {
            for (String c : listItems) {
                if (c.toLowerCase(Locale.getDefault()).contains(charText)) {
                    choiceList.add(c);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return choiceList.size();
    }

    @Override
    public long getHeaderId(int position) {
        // The id is the code of the uppercased first character, so "apple" and "Axe" share id 65
        // and one header. Every non-letter start shares the id of '#'.
        if (!isAlphabet(choiceList.get(position).toUpperCase().charAt(0))) {
            return (long) '#';
        }
        return (long) choiceList.get(position).toUpperCase().subSequence(0, 1).charAt(0);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.contact_list_header, parent, false);
            if (convertView != null) {
                holder.text1 = (TextView) convertView.findViewById(R.id.contact_list_header_name);
                convertView.setTag(holder);
            }
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // set header text as first char in sticky header
        String headerText = !isAlphabet(choiceList.get(position).toUpperCase().charAt(0))
                ? "#" : "" + choiceList.get(position).toUpperCase().charAt(0);
        holder.text1.setText(headerText);
        holder.text1.setTypeface(titleFace);
        // return the header view
        return convertView;
    }

    class HeaderViewHolder {

        TextView text1;
    }

    @Override
    public Object getItem(int i) {
        return choiceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row's position in the filtered list, so it changes when filter runs.
        return i;
    }

    /**
     * Out-of-range sections are clamped. Section 0 ('#') returns the first item starting with a
     * digit 0-9. Any other section returns the first item whose first character equals mSections
     * at that index, ignoring case. If nothing matches, the first item in a later section is
     * returned, or the last item if there is none.
     */
    @Override
    public int getPositionForSection(int section) {

        if (section >= mSections.length()) {
            section = mSections.length() - 1;
        } else if (section < 0) {
            section = 0;
        }
        // First pass scans the shown rows in order for a direct match. For section 2 ('B') and
        // rows "Apple", "bob", the lowercase compare matches at position 1.
        for (int j = 0; j < getCount(); j++) {
            String s = null;
            if (section != 0) {
                try {
                    s = choiceList.get(j);
                } catch (Exception e) {
                    s = null;
                }
                if (s == null)
                    return 0;
                if (String.valueOf(s.charAt(0)).toLowerCase().equals(
                        String.valueOf(mSections.charAt(section)).toLowerCase())) {
                    return j;
                }
            } else {
                // Section 0 tries each digit against the row's first character. "7up" matches, but
                // "@home" does not, even though it sits under the '#' header.
                for (int i = 0; i <= 9; i++) {
                    try {
                        s = choiceList.get(j);
                    } catch (Exception e) {
                        s = null;
                    }
                    if (s == null)
                        return 0;
                    if (String.valueOf(s.charAt(0)).toLowerCase().equals(
                            String.valueOf(String.valueOf(i)).toLowerCase())) {
                        return j;
                    }

                }
            }

        }
        // Fallback returns the first row whose section is at or after the requested one. For rows
        // "Apple", "Cat" and section 2 ('B'), row 0 is in section 1 and row 1 is in section 3, so
        // 1 is returned.
        for (int j = 0; j < getCount(); j++) {
            if (getSectionForPosition(j) >= section) {
                return j;
            }
        }
        // Reached when every row lies in an earlier section; on an empty list the result is 0.
        return Math.max(getCount() - 1, 0);
    }

    /**
     * Returns the index in mSections of the header character of the item at position, or 0 ('#')
     * if the list is empty or the character is not in mSections.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (getCount() == 0) {
            return 0;
        }
        // Out-of-range positions are clamped to the first or last row.
        position = Math.max(0, Math.min(position, getCount() - 1));
        // getHeaderId gives the uppercased first character or '#'. A letter outside A-Z, such as
        // 'É', is not in mSections, so it falls back to section 0.
        int section = mSections.indexOf((char) getHeaderId(position));
        return section < 0 ? 0 : section;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * Maps a row in the filtered list to its index in the full list. indexOf finds the first equal
     * string, so with duplicate entries every copy maps to the first one.
     */
    public int getSelectedPosition(int position) {
        String selectedTitle = choiceList.get(position);
        return listItems.indexOf(selectedTitle);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;


        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.choice_list_item, viewGroup, false);
            if (convertView != null) {
                holder.templateTitle = (BCRTextView) convertView.findViewById(R.id.template_title);
                holder.tickMark = (ImageView) convertView.findViewById(R.id.template_selected_image);
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The tick gets a right margin of 50 pixels, set once when the row view is
                // created.
                layoutparams.setMargins(0,0,50,0);
                holder.tickMark.setLayoutParams(layoutparams);
                holder.alphaOverlay = convertView.findViewById(R.id.alpha_overlay);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so the overlay alpha is reset to 0 on every bind.
        if(holder.alphaOverlay != null){
            ViewHelper.setAlpha(holder.alphaOverlay, 0);
        }

        holder.templateTitle.setText(choiceList.get(i));

        int selected = selectedPosition;
        // The check goes through the full-list index, so the tick stays on the same entry however
        // the list is filtered.
        int realPosition = getSelectedPosition(i);
        if (selected == realPosition) {
            holder.tickMark.setVisibility(View.VISIBLE);
        } else {
            holder.tickMark.setVisibility(View.GONE);
        }

        return convertView;
    }

    public boolean isAlphabet(char ch) {
        return Character.isLetter(ch);
    }

    class ViewHolder {
        BCRTextView templateTitle;
        ImageView tickMark;
        View alphaOverlay;

    }
}
