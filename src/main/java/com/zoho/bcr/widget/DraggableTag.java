/*
 * A TextView chip with white, centred text that starts a text drag through a DragArea as soon as
 * it is touched down. The drag bundle carries the tag's text as "content", its tagId and isText
 * set to true. When an editShadow tag is given, it takes this tag's text and is passed to the
 * shadow builder. During the drag, the tag with the matching non-negative id hides itself. When
 * the drag ends, that tag reappears unless the editShadow reports the id as dropped through
 * isDropped. removeDragListener unregisters the listener created by the most recent setDragArea
 * call.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.ShadowBuilders.DraggableTagShadowBuilder;
import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.drag.DragEvent;

public class DraggableTag extends TextView{

	private DraggableEditText optionalSourceEditText;
	private Context context;
	private int tagId;
	/**
	 * The id compared by isDropped; it defaults to 0 until setDroppedTag is called.
	 */
	private int droppedTag;
	private DropListener dropListener;
	private com.zoho.bcr.drag.OnDragListener listener;

	public DraggableTag(Context context) {
		super(context);

		this.context = context;
		initDraggableTag();
	}

	private void initDraggableTag(){

		setBackgroundResource(R.drawable.tag_bg);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// Margins are raw pixels on every side, not density-scaled.
		lparams.setMargins(10, 10, 10, 10);
		setGravity(Gravity.CENTER);
		setLayoutParams(lparams);
		setTextColor(Color.parseColor("#FFFFFF"));
		setTextSize(14f);
		// The font name comes from a string resource; if loading fails, the default typeface is
		// kept.
		setCustomFont(context, this.getResources().getString(R.string.font_generic));

	}


	public DropListener getDropListener() {
		return dropListener;
	}

	public int getDroppedTag() {
		return droppedTag;
	}

	public DraggableEditText getOptionalSourceEditText() {
		return optionalSourceEditText;
	}

	/**
	 * Returns true when the given id equals the stored droppedTag. The drag-end handler calls this
	 * on the editShadow to decide whether the source tag should stay hidden.
	 */
	public boolean isDropped(int droppedTag){
		return droppedTag == this.droppedTag;
	}

	public void removeDragListener(DragArea dragArea){
		if(dragArea != null){
			dragArea.removeDragListener(listener);
		}
	}

	public boolean setCustomFont(Context context, String asset) {
		Typeface tf = null;
		try {
			// Loads fonts/<asset>.ttf from the app assets. Any exception is logged, false is
			// returned and the typeface is left unchanged.
			tf = Typeface.createFromAsset(context.getAssets(), "fonts/"+asset+".ttf");
		} catch (Exception e) {
			Log.e("Leads", "Could not get typeface: "+e.getMessage());
			return false;
		}

		setTypeface(tf);
		return true;
	}

	public void setDragArea(final DragArea dragArea, final DraggableTag editShadow) {

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The drag begins on ACTION_DOWN with no movement threshold, and the touch is
				// consumed. All other actions return false.
				if(event.getAction() == MotionEvent.ACTION_DOWN){

					if(editShadow == null){
						//set the content of this button
						Bundle extras = new Bundle();
						extras.putCharSequence("content", getText());
						extras.putInt("tagId", tagId);
						extras.putBoolean("isText", true);
						if(dragArea != null){
							dragArea.startDrag(extras, new DraggableTagShadowBuilder(DraggableTag.this, null, new Point((int)event.getX() - getPaddingLeft(), (int)event.getY() - getPaddingTop())));
						}
					}

					else{
						editShadow.setText(DraggableTag.this.getText());
						// The shadow tag takes this tag's text and loses any source edit text it
						// referenced, because this drag comes from a tag.
						editShadow.setOptionalSourceEditText(null);

						//set the content of this button
						Bundle extras = new Bundle();
						extras.putCharSequence("content", getText());
						extras.putInt("tagId", tagId);
						extras.putBoolean("isText", true);
						if(dragArea != null){
							dragArea.startDrag(extras, new DraggableTagShadowBuilder(DraggableTag.this, editShadow, new Point((int)event.getX() - getPaddingLeft(), (int)event.getY() - getPaddingTop())));
						}
					}


					return true;
				}

				return false;
			}
		});

		listener = new com.zoho.bcr.drag.OnDragListener() {

			@Override
			public void onDrag(View v, DragEvent event) {

				Bundle extras = event.getBundle();

				switch (event.getAction()) {

				case android.view.DragEvent.ACTION_DRAG_STARTED:
					// A negative tagId never hides or re-shows a tag, even when the ids match.
					if(tagId == extras.getInt("tagId") ){
						if(tagId >= 0 ){
							v.setVisibility(View.GONE);
						}
					}
					break;

				case android.view.DragEvent.ACTION_DRAG_ENDED:

					if(tagId == extras.getInt("tagId") ){
						// For example, tag 3 reappears when there is no editShadow, or when the
						// editShadow's droppedTag is not 3. If the editShadow's droppedTag is 3,
						// the tag stays gone.
						if(tagId >= 0 && (editShadow == null || !editShadow.isDropped(tagId))){
							v.setVisibility(View.VISIBLE);
						}
					}
					break;
				default:
					break;

				}

			}
		};

		// Without a DragArea the tag gets no drag events. The touch listener still exists, but it
		// starts no drag.
		if(dragArea != null){
			dragArea.addDragListener(this, listener);
		}
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setDroppedTag(int droppedTag) {
		this.droppedTag = droppedTag;
	}

	public void setOptionalSourceEditText(DraggableEditText optionalSourceEditText) {
		this.optionalSourceEditText = optionalSourceEditText;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	/**
	 * onDrop takes two strings, content and value.
	 */
	public static interface DropListener{
		void onDrop(String content, String value);
	}

}
