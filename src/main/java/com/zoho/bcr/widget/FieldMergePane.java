/*
 * Shows up to three pairs of conflicting values (first name, last name, address) one at a time, so
 * the user can keep the first value or take the second. Tapping either choice slides on to the
 * next pair that was added, and when none is left the pane closes by messaging its handler. The
 * expected order of calls is setHandler, then addFormItem for each conflicting type, then
 * showFirstView. Afterwards the caller reads which second values were chosen through the
 * is...Selected getters and the stored values through the get...2 getters.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zoho.android.cardscanner.R;

public class FieldMergePane extends LinearLayout {
	private Context context;

	private FrameLayout fieldArea;

	private BCRTextView field_caption;
	private View fnameView;
	private View lnameView;
	private View addressView;
	private View lastView;

	private String fName2 = null;
	private String lName2 = null;
	private String address2 = null;

	private boolean isfname2clicked = false;
	private boolean islname2clicked = false;
	private boolean isaddress2clicked = false;

	/**
	 * Starts at 0 and is only set by showFirstView and changeView; it decides both which selected
	 * flag a second-button tap sets and which pair comes next.
	 */
	private int currentViewType = 0; // 1 - first name 2 - last name 3 - address

	private Handler handler;

	public FieldMergePane(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	/**
	 * Both values must be non-null, because replaceAll is called on them; tabs and newlines are
	 * stripped, so "12 Main\tSt\n" shows as "12 MainSt". A type outside 1 to 3 leaves the caption
	 * empty and stores no second value.
	 */
	private LinearLayout getFormItem(int type, final String field1,
			final String field2) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout pane = (LinearLayout) inflater.inflate(
				R.layout.fieldmergeview_item, this, false);
		if (pane != null) {
			String caption = "";
			String value1 = field1.replaceAll("\t", "");
			value1 = value1.replaceAll("\n", "");

			String value2 = field2.replaceAll("\t", "");
			value2 = value2.replaceAll("\n", "");

			if (type == 1) {
				// Only the cleaned second value is kept, because it is the one the caller may need
				// to apply after a second-button choice.
				setFirstName2(value2);
				caption = context.getResources().getString(
						R.string.fname_mergealert);
			} else if (type == 2) {
				setLastName2(value2);
				caption = context.getResources().getString(
						R.string.lname_mergealert);
			} else if (type == 3) {
				setAddress2(value2);
				caption = context.getResources().getString(
						R.string.address_mergealert);
			}
			((BCRTextView) pane.findViewById(R.id.field_desp)).setText(caption);

			((BCRTextView) pane.findViewById(R.id.field1_value))
					.setText(value1);
			((BCRTextView) pane.findViewById(R.id.field2_value))
					.setText(value2);

			// Keeping the first value only advances; the matching selected flag stays false.
			pane.findViewById(R.id.field1_btn).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							changeView();
						}
					});

			pane.findViewById(R.id.field2_btn).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The flag is chosen by the pair visible at tap time, so it must be
							// set before changeView moves currentViewType on.
							if (currentViewType == 1) {
								isfname2clicked = true;
							} else if (currentViewType == 2) {
								islname2clicked = true;
							} else if (currentViewType == 3) {
								isaddress2clicked = true;
							}
							changeView();
						}
					});

		}
		return pane;
	}

	/**
	 * Moves forward only, first name to last name to address, skipping any pair whose view was
	 * never added. With only first name and address added, a tap on first name shows address (type
	 * 3), and the next tap closes the pane.
	 */
	private void changeView() {
		if (currentViewType == 1) {
			if (lnameView != null) {
				Animation slideIn = AnimationUtils.loadAnimation(context,
						R.anim.slide_from_right);
				slideIn.setDuration(400);
				Animation slideOut = AnimationUtils.loadAnimation(context,
						R.anim.slide_to_left);
				slideOut.setDuration(400);
				lnameView.startAnimation(slideIn);
				fnameView.startAnimation(slideOut);

				// Visibility changes right after the animations start, so the incoming row is
				// visible while it slides in and the outgoing row leaves the layout.
				lnameView.setVisibility(View.VISIBLE);
				fnameView.setVisibility(View.GONE);

				field_caption.setText(context.getResources().getString(
						R.string.lastname_capt));
				currentViewType = 2;
			} else if (addressView != null) {
				Animation slideIn = AnimationUtils.loadAnimation(context,
						R.anim.slide_from_right);
				slideIn.setDuration(400);
				Animation slideOut = AnimationUtils.loadAnimation(context,
						R.anim.slide_to_left);
				slideOut.setDuration(400);
				addressView.startAnimation(slideIn);
				fnameView.startAnimation(slideOut);

				addressView.setVisibility(View.VISIBLE);
				fnameView.setVisibility(View.GONE);

				field_caption.setText(context.getResources().getString(
						R.string.address_capt));
				currentViewType = 3;
			} else {
				closePaneView();
			}
		} else if (currentViewType == 2) {
			if (addressView != null) {
				Animation slideIn = AnimationUtils.loadAnimation(context,
						R.anim.slide_from_right);
				slideIn.setDuration(400);
				Animation slideOut = AnimationUtils.loadAnimation(context,
						R.anim.slide_to_left);
				slideOut.setDuration(400);
				addressView.startAnimation(slideIn);
				lnameView.startAnimation(slideOut);

				addressView.setVisibility(View.VISIBLE);
				lnameView.setVisibility(View.GONE);

				field_caption.setText(context.getResources().getString(
						R.string.address_capt));
				currentViewType = 3;
			} else {
				closePaneView();
			}
		} else {
			closePaneView();
		}
	}

	/**
	 * Nothing happens without a handler, so the pane can only close after setHandler; the receiver
	 * reads the "closeView" boolean from the message data.
	 */
	private void closePaneView() {
		if (handler != null) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("closeView", true);
			msg.setData(bundle);
			if (handler != null)
				handler.sendMessage(msg);
		}
	}

	public String getAddress2() {
		return address2;
	}

	public String getFirstName2() {
		return fName2;
	}

	public String getLastName2() {
		return lName2;
	}

	/**
	 * Cancel closes at once without setting any flag, so every pair not yet answered keeps its
	 * first value.
	 */
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.field_conflict_pane, this, true);
		fieldArea = (FrameLayout) findViewById(R.id.add_fields_area);

		field_caption = (BCRTextView) findViewById(R.id.field_caption);
		findViewById(R.id.cancel_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						closePaneView();
					}
				});
	}

	public boolean isAddress2Selected() {
		return isaddress2clicked;
	}

	public boolean isFname2Selected() {
		return isfname2clicked;
	}

	public boolean isLname2Selected() {
		return islname2clicked;
	}

	/**
	 * Only the item rows inside the field area are removed; the pane's header and cancel button
	 * stay.
	 */
	@Override
	public void removeAllViews() {
		lastView = null;
		fieldArea.removeAllViews();
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	/**
	 * Each row starts hidden until showFirstView or changeView reveals it. Adding the same type
	 * twice replaces the stored view, and the older row stays hidden in the field area.
	 */
	public void addFormItem(int type, String name, String name2) {
		if (type == 1) {
			fnameView = getFormItem(type, name, name2);
			fieldArea.addView(fnameView);
			fnameView.setVisibility(View.GONE);
		} else if (type == 2) {
			lnameView = getFormItem(type, name, name2);
			fieldArea.addView(lnameView);
			lnameView.setVisibility(View.GONE);
		} else if (type == 3) {
			addressView = getFormItem(type, name, name2);
			fieldArea.addView(addressView);
			addressView.setVisibility(View.GONE);
		}
	}

	public void setFirstName2(String fName2) {
		this.fName2 = fName2;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setLastName2(String lName2) {
		this.lName2 = lName2;
	}

	/**
	 * Reveals the first pair present in the order first name, last name, address, and returns
	 * false when none was added, so the caller can tell there is nothing to show.
	 */
	public boolean showFirstView() {
		if (fnameView != null) {
			fnameView.setVisibility(View.VISIBLE);
			currentViewType = 1;
			field_caption.setText(context.getResources().getString(
					R.string.firstname_capt));
			return true;
		} else if (lnameView != null) {
			lnameView.setVisibility(View.VISIBLE);
			currentViewType = 2;
			field_caption.setText(context.getResources().getString(
					R.string.lastname_capt));
			return true;
		} else if (addressView != null) {
			addressView.setVisibility(View.VISIBLE);
			currentViewType = 3;
			field_caption.setText(context.getResources().getString(
					R.string.address_capt));
			return true;
		}
		return false;
	}

}
