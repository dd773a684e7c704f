/*
 * Backs a contact list with sticky letter headers, a fast-scroll section index, text filtering and
 * multi-select. It keeps listItems, the caller's full list, and contactList, the shown copy;
 * filter rebuilds contactList from listItems and recomputes sectionIndices, while remove drops a
 * contact from both. Selection is a list of row positions into contactList, so filter clears it,
 * and deleteContacts deletes the selected contacts and then removes their rows from the highest
 * position down. getView binds name, first company, thumbnail and sync badge, and when the
 * view-change flag is set swaps the profile picture for checkbox images according to the
 * selection.
 */
package com.zoho.bcr.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.Company;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.helpers.DatabaseHelper;
import com.zoho.bcr.stickylist.StickyListHeadersAdapter;
import com.zoho.bcr.util.BCRUtil;
import com.zoho.bcr.util.StorageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ContactListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	/**
	 * Index 0 is '#' and 1 to 26 are A to Z; getSections, getPositionForSection and
	 * getSectionForPosition all index into this string.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Shown rows: the same Contact objects as listItems, or a filtered subset of them.
	 */
	public List<Contact> contactList = null;

	private LayoutInflater inflater;

	private Context context;

	/**
	 * The caller's list, held by reference, so remove also takes contacts out of it.
	 */
	private List<Contact> listItems;
	
	/**
	 * Set by getView on every call; changeMultipleSelectViews reads it, so it only styles the row
	 * that getView is binding at that moment.
	 */
	ViewHolder holder;
	
	private Typeface titleFace;
	
	private boolean ismultipleselect = false;
	
	private boolean viewchange = false;
	
	private boolean iscontactsselected = false;
	
	/**
	 * Integer positions into contactList; null stands for no selection, and the clear and remove
	 * paths set it back to null once it is empty.
	 */
	private ArrayList selectedContactPos = null;

	/**
	 * Get the 'Starting' position of each section. Required for implementing
	 * SectionIndexer.
	 */
	private int[] sectionIndices;

	public ContactListAdapter(Context context, List<Contact> listItems) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.listItems = listItems;
		contactList = new ArrayList<Contact>();
		contactList.addAll(listItems);
		// Computed from the list passed in here, and again by filter for the filtered rows.
		sectionIndices = getSectionIndices();
		// Loaded once here and applied to every header in getHeaderView.
		titleFace=Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
	}
	
	public boolean isMultipleSelect() {
		return ismultipleselect;
	}
	
	public void setViewChange(boolean viewChange) {
		viewchange = viewChange;
	}
	
	public boolean isViewChange() {
		return viewchange;
	}
	
	/**
	 * Four outcomes: in multi-select with nothing selected, or with this row unselected, the empty
	 * checkbox shows; a selected row, or any row when all are selected, shows the filled checkbox;
	 * outside multi-select the profile picture comes back. The rotate animation runs only when the
	 * image being hidden was visible, so rows already in the target state just change visibility.
	 */
	private void changeMultipleSelectViews (int position) {
		if(isMultipleSelect()) {
			if(!isAllContactsSelected()) {
				if(selectedContactsSize()==0) {
					if(holder.list_item_profile_pic.getVisibility()==View.VISIBLE)
						BCRUtil.rotate(holder.list_item_profile_pic, holder.checkbox_normal_pic, 0);
					holder.list_item_profile_pic.setVisibility(View.GONE);
					holder.checkbox_selected_pic.setVisibility(View.GONE);
					holder.checkbox_normal_pic.setVisibility(View.VISIBLE);
				}
				else {
					if(containsPosition(position)) {
						if(holder.list_item_profile_pic.getVisibility()==View.VISIBLE)
							BCRUtil.rotate(holder.list_item_profile_pic, holder.checkbox_selected_pic, 0);
						holder.list_item_profile_pic.setVisibility(View.GONE);
						holder.checkbox_normal_pic.setVisibility(View.GONE);
						holder.checkbox_selected_pic.setVisibility(View.VISIBLE);
					}
					else {
						holder.list_item_profile_pic.setVisibility(View.GONE);
						holder.checkbox_normal_pic.setVisibility(View.VISIBLE);
						holder.checkbox_selected_pic.setVisibility(View.GONE);
					}
				}
			}
			else {
				if(holder.list_item_profile_pic.getVisibility()==View.VISIBLE)
					BCRUtil.rotate(holder.list_item_profile_pic, holder.checkbox_selected_pic, 0);
				holder.checkbox_selected_pic.setVisibility(View.VISIBLE);
				holder.checkbox_normal_pic.setVisibility(View.GONE);
				holder.list_item_profile_pic.setVisibility(View.GONE);
			}
			holder.list_item_container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contactlistitem_delexp_bg));
			holder.firstName.setTextColor(context.getResources().getColor(R.color.primary_text_color));
			holder.companyName.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
		}
		else {
			// Whichever checkbox was showing is rotated back into the profile picture.
			if(holder.checkbox_normal_pic.getVisibility()==View.VISIBLE)
				BCRUtil.rotate(holder.checkbox_normal_pic, holder.list_item_profile_pic, 0);
			else if(holder.checkbox_selected_pic.getVisibility()==View.VISIBLE)
				BCRUtil.rotate(holder.checkbox_selected_pic, holder.list_item_profile_pic, 0);
			holder.checkbox_normal_pic.setVisibility(View.GONE);
			holder.checkbox_selected_pic.setVisibility(View.GONE);
			holder.list_item_profile_pic.setVisibility(View.VISIBLE);
			holder.list_item_container.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.contact_list_item_bg_states));
			holder.firstName.setTextColor(context.getResources().getColor(R.color.contactnametext_color));
			holder.companyName.setTextColor(context.getResources().getColor(R.color.contactcompanytext_color));
		}
	}

	/**
	 * An empty list gives {0}, as if it were one run starting at 0.
	 * Each entry marks where a run of equal first letters starts. Non-letters count as '#', and
	 * null names use '\0', so they form runs of their own. For Ann, Bob, Bea, 7up the result is
	 * {0, 1, 3}.
	 */
	private int[] getSectionIndices() {

		if (contactList.isEmpty()) {
			return new int[] {0};
		}
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		char lastFirstChar = contactList.get(0).getContactName() != null ? contactList.get(0).getContactName().toUpperCase().charAt(0) : '\0';
		if (contactList.get(0).getContactName() != null && !isAlphabet(lastFirstChar)) {
			lastFirstChar = '#';
		}
		// Row 0 always starts the first run.
		sectionIndices.add(0);

		for (int i = 1; i < contactList.size(); i++) {
			char firstChar = contactList.get(i).getContactName() != null ? contactList.get(i).getContactName().toUpperCase().charAt(0) : '\0';
			if (contactList.get(i).getContactName() != null && !isAlphabet(firstChar)) {
				firstChar = '#';
			}
			// Only a change from the previous row's key starts a new run, so letters are grouped
			// only where equal rows are adjacent; for B, A, B the result is {0, 1, 2}.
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
	
	private void initContactPositions() {
		selectedContactPos = null;
		selectedContactPos = new ArrayList();	
	}
     
	/**
	 * Duplicates are not checked, so adding a position twice makes selectedContactsSize count it
	 * twice.
	 */
	public void addContactPosition (int position) {
		if(selectedContactPos==null)
			selectedContactPos = new ArrayList();
		selectedContactPos.add(new Integer(position));
	}
	
	public void clearContactPositions() {
		if(selectedContactPos!=null) {
			selectedContactPos.clear();
			selectedContactPos = null;
		}
	}
	
	/**
	 * Boxing makes contains compare by value.
	 */
	public boolean containsPosition(int position) {
		if(selectedContactPos!=null) {
			if(selectedContactPos.contains(new Integer(position))) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	public void removeContactPosition(int position) {
		if(selectedContactPos!=null) {
			if(selectedContactPos.contains(new Integer(position))) {
				// Passing an Integer selects List.remove(Object), which removes the value, not the
				// element at that index.
				selectedContactPos.remove(new Integer(position));
				if(selectedContactPos.size()==0) {
					selectedContactPos.clear();
					selectedContactPos = null;
				}
			}
		}
	}
	
	/**
	 * All contacts are deleted through Contact.delete while the positions still point at the right
	 * rows; rows are then removed from the highest position down, e.g. for {1, 3} row 3 goes
	 * before row 1, because removing 1 first would shift the old row 3 to 2. Neither step calls
	 * notifyDataSetChanged.
	 */
	public void deleteContacts(DatabaseHelper dbHelper) {
		Integer position;
		if(selectedContactsSize()>0) {
			ArrayList temp = new ArrayList();
			temp.addAll(selectedContactPos);
			Collections.sort(temp);
			for(int i=0; i<temp.size(); i++) {
				position = (Integer)temp.get(i);
				Contact contact = getItem(position.intValue());
				StorageUtils storage = new StorageUtils(context);
				contact.delete(dbHelper, storage);
			}
			for(int i=temp.size() - 1; i>=0; i--) {
				position = (Integer)temp.get(i);
				remove(position.intValue());
			}
			clearContactPositions();
		}
	}
	
	/**
	 * Compares counts only; with no rows and no selection, 0 == 0 gives true.
	 */
	public boolean isAllContactsSelected() {
		return selectedContactsSize() == getCount();
	}
	
	/**
	 * Starts from a fresh list so earlier picks are not counted twice.
	 */
	public void selectAllContacts() {
		initContactPositions();
		for(int i=0; i<getCount(); i++) {
			addContactPosition(i);
		}
	}
	
	public void deselectAllContacts() {
		clearContactPositions();
	}
	
	public ArrayList<Contact> getSelectedContacts() {
		ArrayList<Contact> selectedContacts = new ArrayList<Contact>();
		Contact contact;
		if(selectedContactPos!=null && !(selectedContactPos.isEmpty())) {
			// Sorts the shared list in place, so getSelectedContactPosition also returns ascending
			// positions afterwards.
			Collections.sort(selectedContactPos);
			for(int i=0; i<selectedContactPos.size(); i++) {
				contact = contactList.get(((Integer)(selectedContactPos.get(i))).intValue());
				if(contact!=null) {
					selectedContacts.add(contact);
				}
			}
		}
		return selectedContacts;
	}
	
	public ArrayList<Integer> getSelectedContactPosition() {
		// Returns the live list, or null when nothing is selected.
		return selectedContactPos;
	}
	
	public int selectedContactsSize() {
		if(selectedContactPos == null)
			return 0;
		return selectedContactPos.size();
	}

	@Override
	public int getCount() {
		return contactList.size();
	}
	@Override
	public Contact getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the contact's cid; the position fallback is reached only when no rows are shown.
		if(contactList.size()>0)
			return contactList.get(position).getCid();
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
		     holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.contact_list_item, parent, false);

			if (convertView != null) {
				holder.position = position;
				holder.container = convertView.findViewById(R.id.list_item_container);
				holder.firstName = (TextView) convertView.findViewById(R.id.contact_item_name);
				holder.companyName = (TextView) convertView.findViewById(R.id.contact_item_company);
				holder.thumbNail = (ImageView) convertView.findViewById(R.id.list_item_profile_pic);
				holder.list_item_container = (RelativeLayout) convertView.findViewById(R.id.list_item_container);
				holder.list_item_profile_pic = (ImageView) convertView.findViewById(R.id.list_item_profile_pic);
				holder.checkbox_normal_pic = (ImageView) convertView.findViewById(R.id.checkbox_normal);
				holder.checkbox_selected_pic = (ImageView) convertView.findViewById(R.id.checkbox_selected);
				convertView.setTag(holder);
			}
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.firstName.setText(contactList.get(position).getContactName());
		
		// Only the first company is shown, and the empty string stops a recycled row from keeping
		// the previous contact's company.
		if (contactList.get(position).getCompany().size() > 0) {
			holder.companyName.setText(((Company) contactList.get(position).getCompany().get(0)).getName());
		} else {
			holder.companyName.setText("");
		}

		// Decodes the thumbnail file on every bind; a null or empty path shows the no_thumbnail
		// drawable.
		if (!TextUtils.isEmpty(contactList.get(position).getContactThumbImagePath())) {
			holder.thumbNail.setImageBitmap(BitmapFactory.decodeFile(contactList.get(position).getContactThumbImagePath()));
		} else {
			holder.thumbNail.setImageResource(R.drawable.no_thumbnail);
		}
          // Looked up on each bind rather than cached in the holder; the badge shows only for
          // contacts that are neither synced nor queued by toBeSynced.
          FrameLayout sync_image = (FrameLayout) convertView.findViewById(R.id.sync_image);
          Contact scandata = contactList.get(position);
          if(!scandata.isSynced() && !scandata.toBeSynced()) {
               sync_image.setVisibility(View.VISIBLE);
          }
          else {
               sync_image.setVisibility(View.GONE);
          }
          
          // When the flag is off the checkbox views are left untouched, so a recycled row keeps
          // whatever selection look it had.
          if(isViewChange())
			changeMultipleSelectViews(position);
		
		return convertView;
	}
	
	public void setMultipleSelectOption(boolean status) {
		ismultipleselect = status;
	}

	public void remove(int position) {
		// contactList.remove returns the removed Contact, which is then removed by equality from
		// listItems.
		listItems.remove(contactList.remove(position));
	}

	/**
	 * Matching ignores case using the default locale and tests the name first, then the first
	 * company's name, so each contact is added at most once; for "an", both "Ann" and a contact at
	 * "Anchor" match. Null entries are skipped, and empty text restores every contact.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		contactList.clear();
		// Positions refer to the old rows, so the selection is dropped whenever the rows are
		// rebuilt.
		clearContactPositions();
		if (charText.length() == 0) {
			contactList.addAll(listItems);
		} else {
			for (Contact wp : listItems) {
				if (wp != null) {
					if (wp.getContactName() != null && wp.getContactName().toLowerCase(Locale.getDefault()).contains(charText)) {
						contactList.add(wp);
					} else if (wp.getCompany() != null) {
						if (wp.getCompany().size() > 0) {
							if (((Company) wp.getCompany().get(0)).getName() != null) {
								if (((Company) wp.getCompany().get(0)).getName().toLowerCase(Locale.getDefault()).contains(charText)) {
									contactList.add(wp);
								}
							}
						}
					}
				}
			}
		}
		sectionIndices = getSectionIndices();
		notifyDataSetChanged();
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
		//set header text as first char in name
		String headerText = contactList.get(position).getContactName() != null ? contactList.get(position).getContactName().toUpperCase().charAt(0) + "" : "";
		if (headerText != "" && !isAlphabet(headerText.charAt(0))) {
			headerText = "#";
		}
		holder.text1.setText(headerText);
		holder.text1.setTypeface(titleFace);
		return convertView;
	}

	/**
	 * Only ASCII letters count, so a name starting with an accented letter or a digit falls under
	 * '#'.
	 */
	public boolean isAlphabet(char c) {
		if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')))
			return true;
		return false;
	}

	/**
	 * The character code itself is the header id, so all rows sharing an upper-cased first letter
	 * share one header: "bob" gives 'B' = 66, "7up" gives '#' = 35, and a null name gives 0.
	 */
	@Override
	public long getHeaderId(int position) {
		if (contactList.get(position).getContactName() != null) {
			if (!isAlphabet(contactList.get(position).getContactName().toUpperCase().charAt(0))) {
				return (int) '#';
			}
			return (int) contactList.get(position).getContactName().toUpperCase().subSequence(0, 1).charAt(0);
		} else {
			return 0;
		}
	}

	@Override
	public Object[] getSections() {

		// Gives 27 one-character strings, "#" then "A" to "Z".
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++) {
			sections[i] = String.valueOf(mSections.charAt(i));
		}
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {

		// The section is clamped to the letters in mSections.
		if (section >= mSections.length()) {
			section = mSections.length() - 1;
		} else if (section < 0) {
			section = 0;
		}
		for (int i = 0; i < getCount(); i++) {
			String name = null;
			if (section == 0) {
				if (contactList.get(i).getContactName() == null || isAlphabet(contactList.get(i).getContactName().charAt(0))) {
					for (int j = 0; j <= 9; j++) {
						try {
							name = contactList.get(i).getContactName();
						} catch (Exception e) {
							name = null;
						}
						if (name != null) {
							if ((String.valueOf(name.charAt(0)).toLowerCase()).equals(String.valueOf(String.valueOf(j)).toLowerCase())) {
								return i;
							}
						} else {
							return 0;
						}
					}
					continue;
				}
				// a name that does not start with a letter belongs to the '#' section
				return i;
			} else {
				try {
					name = contactList.get(i).getContactName();
				} catch (Exception e) {
					name = null;
				}
				if (name != null) {
					if ((String.valueOf(name.charAt(0)).toLowerCase()).equals(String.valueOf(mSections.charAt(section)).toLowerCase())) {
						return i;
					}
				} else {
					return 0;
				}
			}
		}
		// No match: falls back to the start of that run, or of the last run when there are fewer runs.
		return sectionIndices[Math.min(section, sectionIndices.length - 1)];
	}

	/**
	 * Returns the index into mSections of the first letter of the name at position. Non-letters
	 * and null names give 0, the '#' section.
	 */
	@Override
	public int getSectionForPosition(int position) {

		if (position < 0 || position >= getCount() || contactList.get(position).getContactName() == null) {
			return 0;
		}
		int section = mSections.indexOf(Character.toUpperCase(contactList.get(position).getContactName().charAt(0)));
		// indexOf gives -1 for characters outside mSections and 0 for '#', and both map to section
		// 0; "bob" gives 2.
		return section > 0 ? section : 0;
	}

	class HeaderViewHolder {
		TextView text1;
	}
	
	/**
	 * container and list_item_container look up the same view id, as do thumbNail and
	 * list_item_profile_pic, so each pair refers to one view.
	 */
	class ViewHolder {
		View container;
		int position;
		TextView firstName;
		TextView companyName;
		ImageView thumbNail;
		ImageView list_item_profile_pic;
		ImageView checkbox_normal_pic;
		ImageView checkbox_selected_pic;
		RelativeLayout list_item_container;
	}

}
