/*
 * Gives SingleChoiceAdapter a list of account names and the index of the row to check at first.
 */
package com.zoho.bcr.adapters;

import android.content.Context;

import com.zoho.android.cardscanner.R;

import java.util.List;

/**
 * The Salesforce account picker's list: one row per account name, the saved account ticked.
 */
public class AccountListAdapter extends SingleChoiceAdapter {
	private List<String> choiceList;

	public AccountListAdapter(Context context, List<String> choiceList, String savedAccount) {
		// The checked index is -1 when nothing was saved, and indexOf also gives -1 when the saved
		// name is not in the list, e.g. "B" in ["A", "C"].
		super(context, choiceList, R.layout.choice_list_item, savedAccount == null ? -1 : choiceList.indexOf(savedAccount));
		this.choiceList = choiceList;
	}

	public void clear() {
		// This empties the caller's own list, because the adapter holds that list object rather
		// than a copy.
		choiceList.clear();
		notifyDataSetChanged();
	}

	/**
	 * No notifyDataSetChanged here: the caller must refresh the list after swapping it.
	 */
	public void setChoiceList(List<String> choiceList) {
		this.choiceList = choiceList;
	}

	@Override
	public int getCount() {
		return choiceList.size();
	}

	@Override
	public Object getItem(int i) {
		return choiceList.get(i);
	}
}
