/*
 * A pane that steps the user through up to three conflicts between front-side and back-side card
 * values: first name (1), last name (2) and address (3). addFormItem inflates one hidden item per
 * field into the field area, and showFirstView then reveals the first item present and sets the
 * caption. The front-side and back-side buttons on each item advance to the next present field
 * with a slide animation; the back-side button first records that choice for the current field.
 * After the last field, or on cancel, a message whose data holds "closeView" set to true is sent
 * to the handler. Callers then read the recorded choices and the cleaned back-side values through
 * the getters.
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

public class FieldConflictPane extends LinearLayout{

	private View fnameView;
	private View lnameView;
	private View addressView;

	private View lastView;
	private Context context;
	private FrameLayout fieldArea;
	/**
	 * Stays 0 until showFirstView runs; 0 or any value above 3 makes changeView close the pane.
	 */
	private int currentViewType = 0; // 1 ---> firstname view;2----> lastname; 3---->address
	private BCRTextView field_caption;
	private Handler handler;
	/**
	 * Back-side values are stored with tabs and newlines removed. Each stays null until
	 * addFormItem is called for its field.
	 */
	private String backsidefName = null;
	private String backsidelName = null;
	private String backAddress = null;
	/**
	 * Each flag is set only by the back-side button while its field is shown, and choosing the
	 * front side leaves it false. Nothing in this class resets these flags.
	 */
	private boolean isbacksidefnameclicked = false;
	private boolean isbacksidelnameclicked = false;
	private boolean isbacksideaddressclicked = false;

	public FieldConflictPane(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	/**
	 * Advances in the fixed order first name, last name, address, skipping any field with no item.
	 * For example, with only the first name and address items present, step 1 finds lnameView
	 * null, slides the address in and sets the type to 3; the next call then closes the pane.
	 */
	private void changeView(){

		if(currentViewType == 1){

			if(lnameView != null){

				Animation inAlpha = AnimationUtils.loadAnimation(context, R.anim.slide_from_right);
				// Both animations last 400 ms, so the incoming and outgoing items slide together.
				inAlpha.setDuration(400);
				Animation outAlpha = AnimationUtils.loadAnimation(context,R.anim.slide_to_left);
				outAlpha.setDuration(400);

				lnameView.startAnimation(inAlpha);
				fnameView.startAnimation(outAlpha);
				lnameView.setVisibility(VISIBLE);
				fnameView.setVisibility(GONE);

				field_caption.setText(context.getResources().getString(R.string.lastname_capt));
				currentViewType = 2;

			}else if(addressView != null){

				Animation inAlpha = AnimationUtils.loadAnimation(context, R.anim.slide_from_right);
				inAlpha.setDuration(400);
				Animation outAlpha = AnimationUtils.loadAnimation(context,R.anim.slide_to_left);
				outAlpha.setDuration(400);

				addressView.startAnimation(inAlpha);
				fnameView.startAnimation(outAlpha);
				addressView.setVisibility(VISIBLE);
				fnameView.setVisibility(GONE);

				field_caption.setText(context.getResources().getString(R.string.address_capt));
				currentViewType = 3;
			}else{
				closePaneView();
			}// end of address view
		}// end of first name view

		else if(currentViewType == 2 ){

			// From the last name, the only possible next step is the address; otherwise the pane
			// closes.
			if(addressView != null){

				Animation inAlpha = AnimationUtils.loadAnimation(context, R.anim.slide_from_right);
				inAlpha.setDuration(400);
				Animation outAlpha = AnimationUtils.loadAnimation(context,R.anim.slide_to_left);
				outAlpha.setDuration(400);

				addressView.startAnimation(inAlpha);
				lnameView.startAnimation(outAlpha);
				addressView.setVisibility(VISIBLE);
				lnameView.setVisibility(GONE);

				field_caption.setText(context.getResources().getString(R.string.address_capt));
				currentViewType = 3;
			}else{
				closePaneView();
			}
		}else{

			closePaneView();
		}
	}


	/**
	 * Does nothing when no handler is set. The receiver is expected to read the "closeView" flag
	 * from the message data.
	 */
	private void closePaneView(){

		if(handler != null){
			Message message = new Message();
			Bundle b = new Bundle();
			b.putBoolean("closeView", true);
			message.setData(b);

			if(handler != null){
				handler.sendMessage(message);
			}
		}
	}

	private LinearLayout getFormItem(int type, String frontsideData, String backsideData){

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against this pane for layout params but not attached; addFormItem adds the item
		// to the field area itself.
		LinearLayout linearBody = (LinearLayout)inflater.inflate(R.layout.fieldconflict_view_item, this,false);
		if(linearBody != null){

			String frontsidedesp = context.getResources().getString(R.string.frontside_desp);
			String backsidedesp  = context.getResources().getString(R.string.backside_desp);
			String fielddesp = "";

			// Both values must be non-null, since replaceAll is called on them directly.
			frontsideData = frontsideData.replaceAll("\t","");
			frontsideData = frontsideData.replaceAll("\n", "");

			backsideData = backsideData.replaceAll("\t","");
			backsideData = backsideData.replaceAll("\n", "");

			// Only the back-side value is kept for later retrieval; the front-side value is only
			// displayed.
			if(type == 1){
				setBackSideFirstName(backsideData);
			}else if(type == 2){
				setBackSideLastName(backsideData);
			}else if(type == 3){
				setBackSideAddress(backsideData);
			}

			// Any type other than 1 to 3 leaves the alert text empty.
			if(type == 1){
				fielddesp = context.getResources().getString(R.string.fname_backsidealert);
			}else if(type == 2){
				fielddesp = context.getResources().getString(R.string.lname_backsidealert);
			}
			else if(type == 3){
				fielddesp = context.getResources().getString(R.string.address_backsidealert);
			}

			((BCRTextView)linearBody.findViewById(R.id.field_desp)).setText(fielddesp);
			((BCRTextView)linearBody.findViewById(R.id.frontsidefield_desp)).setText(frontsidedesp);
			((BCRTextView)linearBody.findViewById(R.id.frontsidefield_value)).setText(frontsideData);
			((BCRTextView)linearBody.findViewById(R.id.backsidefield_desp)).setText(backsidedesp);
			((BCRTextView)linearBody.findViewById(R.id.backsidefield_value)).setText(backsideData);

			// The front-side choice records nothing and only moves on.
			linearBody.findViewById(R.id.frontsidecard_btn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeView();
				}
			});

			linearBody.findViewById(R.id.backsidecard_btn).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// currentViewType still names the field on screen here, because changeView
					// runs after the flag is set.
					if(currentViewType == 1){
						isbacksidefnameclicked = true;
					}else if(currentViewType == 2){
						isbacksidelnameclicked = true;
					}else if(currentViewType == 3){
						isbacksideaddressclicked = true;
					}
					changeView();
				}
			});
		}
		return linearBody;
	}


	private void initLayout(){
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Unlike getFormItem, this layout is attached directly to the pane.
		layoutInflater.inflate(R.layout.field_conflict_pane, this,true);
		fieldArea = (FrameLayout)findViewById(R.id.add_fields_area);
		field_caption = (BCRTextView)findViewById(R.id.field_caption);

		findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closePaneView();
			}
		});

	}

	/**
	 * Only field numbers 1 to 3 are handled, and any other value is ignored. Calling again for the
	 * same field adds a second item and the field then refers to the newer one. Every item starts
	 * hidden until showFirstView or changeView reveals it.
	 */
	public void addFormItem(int fieldName, String value, String backsideValue){
		if(fieldName == 1){
			fnameView = getFormItem(fieldName,value, backsideValue);
			fieldArea.addView((LinearLayout)fnameView);
			fnameView.setVisibility(GONE);
		}else if(fieldName == 2){
			lnameView = getFormItem(fieldName,value, backsideValue);
			fieldArea.addView((LinearLayout)lnameView);
			lnameView.setVisibility(GONE);
		}else if(fieldName == 3){
			addressView = getFormItem(fieldName,value, backsideValue);
			fieldArea.addView((LinearLayout)addressView);
			addressView.setVisibility(GONE);
		}
	}



	public String getBackSideAddress(){
		return this.backAddress;
	}

	public String getBackSideFirstName(){
		return backsidefName;
	}

	public String getBackSideLastName(){
		return backsidelName;
	}

	public boolean isBackSideAddressSelected(){
		return this.isbacksideaddressclicked;
	}


	public boolean isBackSideFnameSelected(){
		return isbacksidefnameclicked;
	}

	public boolean isBackSideLnameSelected(){
		return isbacksidelnameclicked;
	}

	/**
	 * Clears only the field area; the caption and cancel button stay. The fnameView, lnameView and
	 * addressView references, the stored values and the choice flags all keep their contents.
	 */
	@Override
	public void removeAllViews(){
		lastView = null;
		fieldArea.removeAllViews();
	}

	public void setBackSideAddress(String backAddress){
		this.backAddress = backAddress;
	}

	public void setBackSideFirstName(String backsidefName){
		this.backsidefName = backsidefName;
	}

	public void setBackSideLastName(String backsidelName){
		this.backsidelName = backsidelName;
	}

	/**
	 * The handler receives the close message from closePaneView.
	 */
	public void setHandler(Handler handler){
		this.handler = handler;
	}

	/**
	 * Reveals the first item present in the order first name, last name, address. Returns false
	 * and leaves the state unchanged when no item has been added.
	 */
	public boolean showFirstView(){
		boolean isViewShowed = false;
		if(fnameView != null){
			fnameView.setVisibility(VISIBLE);
			currentViewType = 1;
			field_caption.setText(context.getResources().getString(R.string.firstname_capt));
			isViewShowed = true;
		}else if(lnameView != null){
			lnameView.setVisibility(VISIBLE);
			currentViewType = 2;
			field_caption.setText(context.getResources().getString(R.string.lastname_capt));
			isViewShowed = true;
		}else if(addressView != null){
			addressView.setVisibility(VISIBLE);
			currentViewType = 3;
			field_caption.setText(context.getResources().getString(R.string.address_capt));
			isViewShowed = true;
		}
		return isViewShowed;
	}
}
