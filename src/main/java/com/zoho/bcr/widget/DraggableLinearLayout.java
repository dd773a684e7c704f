/*
 * A LinearLayout that starts a drag through a DragArea when its control view is swiped sideways,
 * and that reacts to drag events from that area. setControlPoint must be called before
 * setDragArea, because the touch listener is only attached if a controller is set at that moment.
 * The drag bundle carries tagId, type, an optional index and isText set to false. On a drop, the
 * DeleteOnDropListener registered under the bundle's type receives the index. A layout with no
 * controller is shown while a non-text drag runs and hidden when it ends.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.ShadowBuilders.DraggableLinearLayoutShadowBuilder;
import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.drag.DragEvent;

import java.util.HashMap;

public class DraggableLinearLayout extends LinearLayout{

	private int tagId;
	/**
	 * A value of -1 means no index, so the bundle has no "index" key and a drop calls no
	 * DeleteOnDropListener.
	 */
	private int index = -1;
	private int type;
	private DragArea dragArea;
	private BCRTextView controller;
	private boolean isDeleted = false;
	/**
	 * Keyed by type; a drop looks up the listener under the type carried in the bundle.
	 */
	private HashMap<Integer, DeleteOnDropListener> deleteOnDropListenerList = new HashMap<Integer, DeleteOnDropListener>();
	private com.zoho.bcr.drag.OnDragListener listener;

	public DraggableLinearLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public void addDeleteOnDropListener(int key,DeleteOnDropListener listener){
		deleteOnDropListenerList.put(key, listener);
	}

	public int getType(){
		return type;
	}


	/**
	 * @param controller sets the control point(a view) used to trigger the dragging action.
	 * 
	 */

	public void setControlPoint(BCRTextView controller) {
		this.controller = controller;
	}

	/**
	 * 
	 * @param isDeleted set true when the view is already deleted
	 */

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * @param dragArea sets the drag area for this view. This is an essential mandate for performing any drag & drop operation
	 */

	public void setDragArea(final DragArea dragArea) {
		this.dragArea = dragArea;
		if(controller != null){
			controller.setOnTouchListener(new OnTouchListener() {

				// X position of the last ACTION_DOWN, used as the reference for horizontal
				// movement.
				float touchX;
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if(event.getAction() == MotionEvent.ACTION_DOWN){
						touchX = event.getX();
					}

					if(event.getAction() == MotionEvent.ACTION_MOVE){
						float currentX = event.getX();
						float dPosX = Math.abs(touchX - currentX);

						// A drag starts only after more than 15 pixels of horizontal travel from
						// the down point. For example, down at 100 and a move to 116 gives 16 and
						// starts it. Vertical movement alone never starts a drag.
						boolean shouldStartSwipe = dPosX > 15.0;  


						if(shouldStartSwipe){
							Bundle extras = new Bundle();
							extras.putInt("tagId", tagId);
							extras.putBoolean("isText", false);
							extras.putInt("type", type);

							if(index != -1){
								extras.putInt("index", index);
							}

							if(dragArea != null){

								// The touch point, shifted by the left and top padding, is handed
								// to the shadow builder as its touch point.
								dragArea.startDrag(extras, new DraggableLinearLayoutShadowBuilder(DraggableLinearLayout.this, DraggableLinearLayout.this, new Point((int)event.getX() - getPaddingLeft(), (int)event.getY() - getPaddingTop())));
							}
							return true;
						}
					}
					return false;
				}
			});
		}

		listener = new com.zoho.bcr.drag.OnDragListener() {

			@Override
			public void onDrag(View v, DragEvent event) {

				Bundle extras = event.getBundle();

				switch (event.getAction()) {

				case android.view.DragEvent.ACTION_DRAG_STARTED:

					// A missing "isText" key reads as false. A layout without a controller appears
					// for every non-text drag; otherwise only the layout whose non-negative tagId
					// matches the dragged id hides itself.
					if(controller == null && extras.getBoolean("isText") == false){
						setVisibility(View.VISIBLE);

					}else  if(tagId == extras.getInt("tagId") ){
						if(tagId >= 0 ){
							v.setVisibility(View.GONE);
						}
					}

					break;

				case android.view.DragEvent.ACTION_DROP:
					// The drop is forwarded only for non-text drags that carry both index and
					// type, and only when at least one listener is registered.
					if(extras.getBoolean("isText") == false && extras.containsKey("index") && extras.containsKey("type") && deleteOnDropListenerList.size() > 0){

						int type = extras.getInt("type");
						deleteOnDropListenerList.get(type).onDelete(extras.getInt("index"));
					}
					break;
				case android.view.DragEvent.ACTION_DRAG_ENDED:
					// Mirrors the start case: the layout without a controller hides again, and the
					// matching source restores its background and reappears unless
					// setDeleted(true) was called.
					if(controller == null && extras.getBoolean("isText") == false ){
						setVisibility(View.GONE);

					}else  if(tagId == extras.getInt("tagId")){
						if(tagId >= 0 && !isDeleted){
							v.setBackgroundResource(R.drawable.contact_list_item_bg);

							v.setVisibility(View.VISIBLE);
						}
					}
					break;
				default:
					break;
				}
			}
		};

		// Without a DragArea no drag events reach this layout, although the listener object is
		// still created.
		if(dragArea != null){
			dragArea.addDragListener(this, listener);
		}
	}


	/**
	 * @param index represents The index value of the selectable tag
	 */

	public void setIndex(int index) {
		this.index = index;
	}


	/**
	 * @param tagId represents The index of the selectable tag
	 */

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}


	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Receives the index of the dragged item when it is dropped.
	 */
	public static interface DeleteOnDropListener{
		void onDelete(int index);
	}

}
