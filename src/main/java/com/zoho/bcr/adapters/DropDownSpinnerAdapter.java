/*
 * Backs a spinner whose closed view and drop-down rows are one shared view holding three menu
 * choices. Each time the spinner asks for a view, getCustomView rebinds click listeners on the
 * three sub-views and returns that same view. A click sends the handler a new Message whose data
 * bundle carries a menutype string: allcontacts, syncedcontacts or pendingsync. setSpinnerView
 * must be called before the first view request, and setHandler before clicks should reach anyone.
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

public class DropDownSpinnerAdapter extends ArrayAdapter<String> {

	private View spinnerview = null;

	private Handler handler = null;

	private Message allcontactsmessage = null;

	private Message synccontactsmessage = null;

	private Message pendingsyncmessage = null;

	public DropDownSpinnerAdapter(Context context,
			int textViewResourceId, String[] items) {

		// The items array sets the row count through ArrayAdapter, but what is drawn always comes
		// from spinnerview.
		super(context, textViewResourceId, items);

		Log.d("DropDownSpinnerAdapter",
				"dropdown spinneradapter constructor method");
	}

	public void setHandler(Handler tempHandler) {
		this.handler = tempHandler;
	}

	public void setSpinnerView(View view) {
		spinnerview = view;
	}

	private Message getAllContactsMessage() {

		// A new Message and Bundle are built for every click; the receiver tells the three choices
		// apart only by the menutype key.
		Message message = new Message();

		Bundle bundle = new Bundle();

		bundle.putString("menutype", "allcontacts");

		message.setData(bundle);

		return message;
	}

	private Message getPendingSyncContactsMessage() {

		Message message = new Message();

		Bundle bundle = new Bundle();

		bundle.putString("menutype", "pendingsync");

		message.setData(bundle);

		return message;
	}

	private Message getSyncedContactsMessage() {

		Message message = new Message();

		Bundle bundle = new Bundle();

		bundle.putString("menutype", "syncedcontacts");

		message.setData(bundle);

		return message;
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {

		Log.d("DropDownSpinnerAdapter",
				"dropdown spinneradapter getCustomView method");

		// spinnerview is read without a null check, so it must already be set; whatever the
		// position, this same view is returned.
		View allcontactsview = spinnerview.findViewById(R.id.allcontacts_view);

		View synccontactsview = spinnerview.findViewById(R.id.syncedcontacts_view);

		View pendingsyncview = spinnerview.findViewById(R.id.pendingsync_view);

		// setOnClickListener replaces any earlier listener, so repeated view requests leave
		// exactly one listener per sub-view.
		allcontactsview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d("DropDownSpinnerAdapter",
						"allcontacts_view button clicked");

				// Without a handler the click is only logged.
				if (handler != null) {
					
					handler.sendMessage(getAllContactsMessage());
				}
			}

		});

		synccontactsview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.d("DropDownSpinnerAdapter",
						"synccontacts_view button clicked");

				if (handler != null) {
					
					handler
							.sendMessage(getSyncedContactsMessage());
				}
			}

		});
		
		pendingsyncview.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			
				Log.d("DropDownSpinnerAdapter",
						"pendingsync_view button clicked");

				if (handler != null) {
					
					handler
							.sendMessage(getPendingSyncContactsMessage());
				}
			}
			
		});

		return spinnerview;
	}

	/**
	 * The drop-down and the closed spinner both display the same shared view.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
	
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		return getCustomView(position, convertView, parent);
	}
}
