/*
 * Spinner adapter that ignores its string items when drawing and returns one view supplied through
 * setSpinnerView for both the closed spinner and its dropdown. On each bind it attaches click
 * listeners to that view's leads and contacts children, which send the handler from setHandler a
 * new Message whose bundle key "menutype" is "leads" or "contacts". setSpinnerView has to be
 * called before the spinner first asks for a view, because getCustomView calls findViewById on it.
 */
package com.zoho.bcr.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zoho.android.cardscanner.R;

public class CustomFieldContactTypeAdapter extends ArrayAdapter<String> {
	private View spinnerview = null;
	private Handler handler = null;

	public CustomFieldContactTypeAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		Log.d("DropDownSpinnerAdapter", "dropdown spinneradapter constructor method");
	}
	
	public void setHandler(Handler h) {
		handler = h;
	}

	public void setSpinnerView(View v) {
		spinnerview = v;
	}

	/**
	 * Each click builds a fresh Message, since one Message cannot be queued twice.
	 */
	private Message getContactsMessage() {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("menutype", "contacts");
		message.setData(bundle);
		return message;
	}
	
	private Message getLeadsMessage() {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("menutype", "leads");
		message.setData(bundle);
		return message;
	}

	/**
	 * Position and convertView are not used; every call returns the same stored view and replaces
	 * its two click listeners.
	 */
	public View getCustomView(int position, View convertView, final ViewGroup parent) {
		Log.d("DropDownSpinnerAdapter", "dropdown spinneradapter getCustomView method");
		View mLeadsView = spinnerview.findViewById(R.id.leads_view);
		View mContactView = spinnerview.findViewById(R.id.contacts_view);
		mLeadsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("DropDownSpinnerAdapter", "allcontacts_view button clicked");
				// Without a handler a click is only logged.
				if(handler!=null) {
					handler.sendMessage(getLeadsMessage());
				}
			}
		});

		mContactView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("DropDownSpinnerAdapter", "synccontacts_view button clicked");
				if(handler!=null) {
					handler.sendMessage(getContactsMessage());
				}
			}
		});

		return spinnerview;
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		return getCustomView(position, cnvtView, prnt);
	}

	@Override
	public View getView(int pos, View cnvtView, ViewGroup prnt) {
		return getCustomView(pos, cnvtView, prnt);
	}
}
