/*
 * Extends a sticky-header list with an optional index fast-scroller overlay, pull-to-refresh state
 * tracking and per-row swipe actions. Touches go through onTouchEvent, which feeds the inner
 * gesture listener only for rows that hold an upload button, then lets the scroller consume them,
 * then records pull distance before the list's normal handling. A horizontal fling slides a row's
 * front view right to reveal its upload button or left to reveal its delete button; only one row
 * is open at a time, tracked by animationExist, animatedPosition and swipeType. Taps, long
 * presses, scrolls and button clicks first close the open row, and mActionType tells the closing
 * animation's end handler which callback to fire afterwards.
 */
package com.zoho.bcr.custom.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.listener.ListActionListener;
import com.zoho.bcr.listener.ListSwipeListener;
import com.zoho.bcr.stickylist.StickyListHeadersListView;

public class IndexableListView extends StickyListHeadersListView {

	/**
	 * Mirrors setFastScrollEnabled; what actually turns the overlay's drawing, resizing and touch
	 * handling on is mScroller being non-null.
	 */
	private boolean mIsFastScrollEnabled = false;
	private IndexScroller mScroller = null;
	/**
	 * Built in the constructor around customGestureDetector and fed only from
	 * enableGestureDetectorForContactList.
	 */
	final GestureDetector mGestureDetector;
	/**
	 * Adapter position of the row whose front view is slid open, or -1 when none; set when an open
	 * animation ends and reset when a close animation ends.
	 */
	private int animatedPosition = -1;
	// 11: upload button shown, 22: delete button shown
	private int swipeType = -1;
	/**
	 * True from the start of an open animation until a close animation ends; while true, taps and
	 * long presses wait for the row to close, and flings close before opening.
	 */
	private boolean animationExist = false;
	/**
	 * Y of the last ACTION_DOWN, the origin for measuring pull distance.
	 */
	private float startY;
	/**
	 * Set by a downward pull from the top and cleared by pulling back up or by setStateRefreshing.
	 */
	private boolean stateRefreshing;
	/**
	 * True only during a gesture that began with the first item visible, so a pull counts only
	 * from the top of the list.
	 */
	private boolean stateRefreshEnabled;
	/**
	 * Set by a long press and cleared only through setLongPress; while set, every fling is
	 * ignored.
	 */
	private boolean isLongPress = false;
	/**
	 * Must be set before any tap or long press reaches a row, since it is called without a null
	 * check.
	 */
	private ListActionListener actionListener;
	
	/**
	 * Initialized at its declaration, so it exists before the constructor body builds
	 * mGestureDetector around it.
	 */
	final CustomGestureDetector customGestureDetector = new CustomGestureDetector();   
	   
	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(getContext(), customGestureDetector);
	}

	@Override
	public boolean isFastScrollEnabled() {
		return mIsFastScrollEnabled;
	}
	
	/**
	 * Receives a row's button action only after the row's closing animation ends, with the row
	 * view and its adapter position.
	 */
	public interface OnItemEventListener {
	    public void onDelete(View view,int parentItemPosition);
	    public void onUpload(View view,int parentItemPosition);
		
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIsFastScrollEnabled = enabled;
		if(enabled){
			if (mScroller == null)
				mScroller = new IndexScroller(getContext(), this);
			mScroller.show();
		} else {
			if (mScroller != null) {
				mScroller = null;
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Overlay fast scroller on top
		if (mScroller != null)
			mScroller.draw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false means the list never takes a gesture away from its children;
		// onTouchEvent sees only events that no child consumed.
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mScroller != null)
			mScroller.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// The scroller receives the adapter here only if fast scroll was enabled before this call.
		if (mScroller != null)
			mScroller.setAdapter(adapter);

	}
	private MotionEvent prevEvent = null;
	/**
	 * Turns detector callbacks into row actions. The return values have no effect, since
	 * enableGestureDetectorForContactList ignores the detector's result.
	 */
	class CustomGestureDetector implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	    	// The tap reaches onItemClick only when no row is open; either way any open row then
	    	// closes with 334, which fires no further callback.
	    	performSingleTapOperation(e);
	    	mActionType = 334;
	    	closeAnimatedView(e);
	        return false;
	    }
	    
	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	        return false;
	    }
	    
	    @Override
	    public boolean onDoubleTapEvent(MotionEvent e) {


	        return false;
	    }
	    
	    private void performSingleTapOperation(MotionEvent e){
	    	
	    	if(!animationExist){
	    		// pointToPosition gives the adapter position under the finger, and subtracting the
	    		// first visible position turns it into a child index; getChildAt returns null when
	    		// that index is out of range, as when the point is off every row.
	    		int position = pointToPosition(Math.round(e.getX()), Math.round(e.getY()));
	    		
	    		if(getChildAt(position -getFirstVisiblePosition()) != null){
    		 		View view = getChildAt(position -getFirstVisiblePosition());
    		 		View uploadbtn = view.findViewById(R.id.upload_btn);
    		 		View deleteBtn = view.findViewById(R.id.delete_btn);
    		 		
    		 		actionListener.onItemClick(view, position);
    		    }
	    	}
	    	
	    	
	    }

	    @Override
	    public boolean onDown(MotionEvent e) {
	        return false;
	    }

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    	
	    	// After a long press, all swipes stay blocked until setLongPress(false) is called.
	    	if(isLongPress)
	    		return true;
	    	
	    	if (e1 == null || e2 == null)
                return true;
	    	
	    	// Thresholds are in pixels: more than 250 of vertical drift, or under 300 px/s of
	    	// horizontal speed, is not a swipe. A swipe also needs more than 150 of horizontal
	    	// travel; for example, going from x 400 to x 220 is 180, a right-to-left swipe.
	    	if (Math.abs(e1.getY() - e2.getY()) > 250)
	    		return false;

	    	if (Math.abs(velocityX) < 300)
	    		return false;

	        // Right to left reveals delete. If a row is already open, it is closed first, and its
	        // end handler opens delete on the row under the fling start only if that row differs
	        // from the open one, so flinging the open row again just closes it.
	        if (e1.getX() - e2.getX() > 150){
	        	if(animationExist){
	        	
	    		// Taken from the fling start and captured by the end handlers, which compare it
	    		// with animatedPosition.
	    		int position = pointToPosition(Math.round(e1.getX()), Math.round(e1.getY()));
        		if(animatedPosition!=-1){
	        	if(getChildAt(animatedPosition -getFirstVisiblePosition()) != null){
	        		
	        		View view = getChildAt(animatedPosition -getFirstVisiblePosition());
	        		final View frontView = view.findViewById(R.id.swipelist_frontview);
	        		final View uploadbtn = view.findViewById(R.id.upload_btn);
	        		final View deleteBtn = view.findViewById(R.id.delete_btn);
	        		// Detaching the button listeners stops a click during or after closing from
	        		// starting a second close.
	        		uploadbtn.setOnClickListener(null);
	        		deleteBtn.setOnClickListener(null);
	        		
	        		
	        		// The close slides from the open offset back to zero: positive upload width
	        		// for an upload-open row, negative delete width for a delete-open row.
	        		if(swipeType == 11){
	        			Animation anim = new TranslateAnimation(uploadbtn.getMeasuredWidth(), 0F, 0F, 0F);
	    				anim.setDuration(100);
	    				anim.setFillAfter(true);
	    				 
	    				anim.setAnimationListener(new AnimationListener() {
	    					@Override
	    					public void onAnimationStart(Animation animation) {
	    					}
	    					@Override
	    					public void onAnimationRepeat(Animation animation) {
	    					}
	    					@Override
	    					public void onAnimationEnd(Animation animation) {
	    						uploadbtn.setVisibility(View.GONE);
	    						deleteBtn.setVisibility(View.GONE);
	    						if(animatedPosition != position){
	    	    					openDeleteView(e1);
	    	    				}else{
	    	    					animatedPosition = -1;
	    	    					animationExist = false;	
	    	    				}
	    					}
	    				});
	    				frontView.startAnimation(anim);
	        		}else if (swipeType == 22){
	        			Animation anim = new TranslateAnimation( -deleteBtn.getMeasuredWidth(), 0F, 0F, 0F);
	    				anim.setDuration(100);
	    				anim.setFillAfter(true);
	    				
	    				anim.setAnimationListener(new AnimationListener() {
	    					@Override
	    					public void onAnimationStart(Animation animation) {
	    					}
	    					@Override
	    					public void onAnimationRepeat(Animation animation) {
	    					}
	    					@Override
	    					public void onAnimationEnd(Animation animation) {
	    						uploadbtn.setVisibility(View.GONE);
	    						deleteBtn.setVisibility(View.GONE);
	    						if(animatedPosition != position){
	    							openDeleteView(e1);
	    						}else{
	    							animatedPosition = -1;
	    							animationExist = false;
	    						}	
	    					}
	    				});
	    				frontView.startAnimation(anim);
	    				
	        		}
	        		
	        		
	        	}
	        }
	        	}else{
	        		openDeleteView(e1);
	        	}
	            return false;// Right to left
	        }  else if (e2.getX() - e1.getX() > 150){
	        	if(animationExist){
	        	int position = pointToPosition(Math.round(e1.getX()), Math.round(e1.getY()));
	        	Log.d("swipe", " left to right ");
	        	
	        	if(animatedPosition != -1){
	        	if(getChildAt(animatedPosition -getFirstVisiblePosition()) != null){
	        		
	        		View view = getChildAt(animatedPosition -getFirstVisiblePosition());
	        		final View frontView = view.findViewById(R.id.swipelist_frontview);
	        		final View uploadbtn = view.findViewById(R.id.upload_btn);
	        		final View deleteBtn = view.findViewById(R.id.delete_btn);
	        		uploadbtn.setOnClickListener(null);
	        		deleteBtn.setOnClickListener(null);
	        		
	        		if(swipeType == 11){
	        			Animation anim = new TranslateAnimation( uploadbtn.getMeasuredWidth(), 0F, 0F, 0F);
	    				anim.setDuration(100);
	    				anim.setFillAfter(true);
	    				
	    				
	    				anim.setAnimationListener(new AnimationListener() {
	    					@Override
	    					public void onAnimationStart(Animation animation) {
	    					}
	    					@Override
	    					public void onAnimationRepeat(Animation animation) {
	    					}
	    					@Override
	    					public void onAnimationEnd(Animation animation) {
	    						uploadbtn.setVisibility(View.GONE);
	    						deleteBtn.setVisibility(View.GONE);
	    						if(animatedPosition != position){
	    							openUploadView(e1);
	    						}else{
	    							animatedPosition = -1;
	    							animationExist = false;
	    						}	
	    					}
	    				});
	    				frontView.startAnimation(anim);
	    				
	        		}else if(swipeType == 22){
	        			Animation anim = new TranslateAnimation( -deleteBtn.getMeasuredWidth(), 0F, 0F, 0F);
	    				anim.setDuration(100);
	    				anim.setFillAfter(true);
	    				
	    				anim.setAnimationListener(new AnimationListener() {
	    					@Override
	    					public void onAnimationStart(Animation animation) {
	    					}
	    					@Override
	    					public void onAnimationRepeat(Animation animation) {
	    					}
	    					@Override
	    					public void onAnimationEnd(Animation animation) {
	    						uploadbtn.setVisibility(View.GONE);
	    						deleteBtn.setVisibility(View.GONE);
	    						if(animatedPosition != position){
	    							openUploadView(e1);
	    						}else{
	    							animatedPosition = -1;
	    							animationExist = false;
	    						}	
	    					}
	    				});
	    				frontView.startAnimation(anim);
	        		}
	        		
	        	}
	        	}
	        	}else{
	        		openUploadView(e1);
	        	}
	            return false;// Left to right
	        
	        }
	        return false;
	    }

	    @Override
	    public void onLongPress(MotionEvent e) {
	    	// With a row open, the long press is deferred: 335 makes the close end handler run
	    	// performLongPressOperation once the row is back. With no row open, the long press
	    	// runs now and the close does nothing, so it fires once either way.
	    	if(!animationExist){
	    		performLongPressOperation(e);
	    		
	    	}
	    	mActionType = 335;
	    	closeAnimatedView(e);
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	    	
	    	// Any scroll closes the open row, with mActionType set so it only closes.
	    	mActionType = 334;
	    	closeAnimatedView(e1);
	        return false;
	    }

	    @Override
	    public void onShowPress(MotionEvent e) {
	    }

	    @Override
	    public boolean onSingleTapUp(MotionEvent e) {
	    	Log.d("swipe ", " gesture onSingleTapUp ");
	        return false;
	    }
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		 // This runs before the scroller and adapter checks, so swipe gestures are seen even for
		 // events the scroller consumes.
		 enableGestureDetectorForContactList(ev);
		
		if (mScroller != null)
		if(mScroller.onTouchEvent(ev))
			return true;
		// With no adapter or no items, events are consumed here and never reach the list's own
		// handling.
		if (getAdapter() == null)
			return true;
        if (getAdapter().getCount() == 0)
			return true;
		
		
		
        final float y = ev.getY();
        // Pull tracking example: a press at y 100 with the first row showing, then a move to y
        // 160, is 60 past the 50 threshold and sets stateRefreshing; moving back above y 50 clears
        // it.
        switch (ev.getAction()) {
	    	case MotionEvent.ACTION_DOWN:
	    		startY = y;
	    		stateRefreshEnabled = getFirstVisiblePosition() == 0;
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		if ((y - startY) > 50 && stateRefreshEnabled && !stateRefreshing) {
	    			stateRefreshing = true;
	    		} else if (stateRefreshing && (y - startY) < -50) {
	    			stateRefreshing = false;
	    		}
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		stateRefreshEnabled = false;
		}
		  prevEvent = ev;
		return super.onTouchEvent(ev);
	}
	// 334: single tap, 335: long press, 336: delete, 337: upload
	private	int mActionType = -1;
	
	/**
	 * Does nothing unless a row is open and its view is still on screen. It slides the front view
	 * back and hides both buttons, then acts on mActionType: 335 replays the long press, and 337
	 * on an upload row or 336 on a delete row calls eventListener before animatedPosition is
	 * cleared, so the callback gets the open row's position.
	 */
	private void closeAnimatedView(final MotionEvent ev){
		Log.d("swipe", " closeAnimatedView mActionType :: "+mActionType);
		Log.d("swipe", " closeAnimatedView animationExist :: "+animationExist);
		Log.d("swipe", " animatedPosition :: "+animatedPosition);
		if(animatedPosition != -1){
    		
		if(animationExist && getChildAt(animatedPosition -getFirstVisiblePosition()) != null){
    		
    		View view = getChildAt(animatedPosition -getFirstVisiblePosition());
    		final View frontView = view.findViewById(R.id.swipelist_frontview);
    		final View uploadbtn = view.findViewById(R.id.upload_btn);
    		final View deleteBtn = view.findViewById(R.id.delete_btn);
    		uploadbtn.setOnClickListener(null);
    		deleteBtn.setOnClickListener(null);
    		
    		final View parentItemView = view;
    		if(swipeType == 11){
    			Log.d("swipe", " swipeType :: 11");
    			Animation anim = new TranslateAnimation(uploadbtn.getMeasuredWidth(),0,0, 0F);
    			anim.setDuration(100);
    			anim.setFillAfter(true);
    				
    				anim.setAnimationListener(new AnimationListener() {
    					@Override
    					public void onAnimationStart(Animation animation) {
    					}
    					@Override
    					public void onAnimationRepeat(Animation animation) {
    					}
    					@Override
    					public void onAnimationEnd(Animation animation) {
    						Log.d("onAnimationEnd", " mActionType :: "+mActionType);
    						uploadbtn.setVisibility(View.GONE);
        		    		deleteBtn.setVisibility(View.GONE);
    		    		if(mActionType == 335){
    		    			performLongPressOperation(ev);
    		    		}else if(mActionType == 337){
    		    			// eventListener must be set by now, since it is called without a null
    		    			// check.
    		    			eventListener.onUpload(parentItemView, animatedPosition);
    		    		}
        		    		animatedPosition = -1;
    		    		animationExist = false;	
    					}
    				});
    				frontView.startAnimation(anim);
    		}else if  (swipeType == 22){
    			Log.d("swipe", " swipeType :: 22");
    			Animation anim = new TranslateAnimation(-deleteBtn.getMeasuredWidth(),0,0, 0F);
    			anim.setDuration(100);
    			anim.setFillAfter(true);
    				
    				anim.setAnimationListener(new AnimationListener() {
    					@Override
    					public void onAnimationStart(Animation animation) {
    					}
    					@Override
    					public void onAnimationRepeat(Animation animation) {
    					}
    					@Override
    					public void onAnimationEnd(Animation animation) {
    						uploadbtn.setVisibility(View.GONE);
    						deleteBtn.setVisibility(View.GONE);
    						
    						Log.d("onAnimationEnd", " mActionType :: "+mActionType);
    		    		if(mActionType == 335){
    		    			performLongPressOperation(ev);
    		    		}else if(mActionType == 336){
    		    			eventListener.onDelete(parentItemView, animatedPosition);
    		    		}
    		    		animatedPosition = -1;
    		    		animationExist = false;
    					}
    				});
    				frontView.startAnimation(anim);
    		}
    	}
    	}
	}
	
	/**
	 * Gestures are detected only for touches on a row that contains an upload button; touches
	 * elsewhere, including off every row, skip the detector, which then sees only part of the
	 * event stream.
	 */
	private void enableGestureDetectorForContactList(MotionEvent ev){
		 int position = pointToPosition(Math.round(ev.getX()), Math.round(ev.getY()));
		 if(getChildAt(position -getFirstVisiblePosition()) != null)
 		 {
	 		 View view = getChildAt(position -getFirstVisiblePosition());
	 		 View uploadbtn = view.findViewById(R.id.upload_btn);
	 		 
	 		 if(uploadbtn != null)
	 		 {
	  			 mGestureDetector.onTouchEvent(ev);
	  		 }
	 		
	 	 }
	}
	
	
	/**
	 * Hides both buttons, wires the upload button to close with 337, and slides the front view
	 * right by the upload button's width; fillAfter keeps it there. The open state is recorded
	 * when the animation ends, against the row under ev, looked up again at that point.
	 */
	private void openUploadView(final MotionEvent ev){
		Log.d("swipe", " openUploadView animationExist :: "+animationExist);
		 int position = pointToPosition(Math.round(ev.getX()), Math.round(ev.getY()));
		 
		 if(getChildAt(position -getFirstVisiblePosition()) != null){
	 		 View view = getChildAt(position -getFirstVisiblePosition());
	 		 final View uploadbtn = view.findViewById(R.id.upload_btn);
	 		 final View deleteBtn = view.findViewById(R.id.delete_btn);
	 		 
	 		 final View frontView = view.findViewById(R.id.swipelist_frontview);
	 		
	 		 
	 		 
	 		 uploadbtn.setVisibility(View.INVISIBLE);
	 		 deleteBtn.setVisibility(View.INVISIBLE);
	 		 
	 		uploadbtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d("Event", "onUpload animationExist :: "+animationExist);
					mActionType = 337;
					closeAnimatedView(ev);
				}
			});

	 		 Animation anim = new TranslateAnimation(0, uploadbtn.getMeasuredWidth(), 0F, 0F);
	 		 anim.setDuration(100);
	 		 anim.setFillAfter(true);
	 		 anim.setAnimationListener(new AnimationListener() {
	 		@Override
	 		public void onAnimationStart(Animation animation) {
	 			// The row counts as open from the start of the slide, but animatedPosition stays
	 			// unset until the end, so closes and flings during the slide do nothing.
	 			animationExist = true;
	 		}
	 		@Override
	 		public void onAnimationRepeat(Animation animation) {
	 		}
	 		@Override
	 		public void onAnimationEnd(Animation animation) {
	 			int position = pointToPosition(Math.round(ev.getX()), Math.round(ev.getY()));
	 			if(getChildAt(position -getFirstVisiblePosition()) != null){
	 				View view = getChildAt(position -getFirstVisiblePosition());
	 		 		View uploadbtn = view.findViewById(R.id.upload_btn);
	 		 		uploadbtn.setVisibility(View.VISIBLE);
	 		 	}
	 			animationExist = true;
	 			swipeType = 11;
	 			animatedPosition = position;
		 			}
		 		});
	 		 frontView.startAnimation(anim);
		 }
	}
	
	/**
	 * Mirrors openUploadView: it slides the front view left by the delete button's width, shows
	 * delete and records swipeType 22, and a click on delete closes the row with 336.
	 */
	private void  openDeleteView(final MotionEvent ev){
		Log.d("swipe", " openDeleteView animationExist :: "+animationExist);
		int position = pointToPosition(Math.round(ev.getX()), Math.round(ev.getY()));
		if(getChildAt(position -getFirstVisiblePosition()) != null){
	 		 View view = getChildAt(position -getFirstVisiblePosition());
	 		 final View frontView = view.findViewById(R.id.swipelist_frontview);
	 		 final View uploadbtn = view.findViewById(R.id.upload_btn);
	 		 final View deleteBtn = view.findViewById(R.id.delete_btn);
	 		
	 		deleteBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d("Event", "onUpload animationExist :: "+animationExist);
						mActionType = 336;
						closeAnimatedView(ev);
				}
			});
	 		 
	 		 uploadbtn.setVisibility(View.INVISIBLE);
	 		 deleteBtn.setVisibility(View.INVISIBLE);
	 		 
	 		 Animation anim = new TranslateAnimation(0F, -deleteBtn.getMeasuredWidth(), 0F, 0F);
	 		 anim.setDuration(100);
	 		 anim.setFillAfter(true);
	 		 anim.setAnimationListener(new AnimationListener() {
		 		@Override
		 		public void onAnimationStart(Animation animation) {
		 			animationExist = true;
		 		}
		 		@Override
		 		public void onAnimationRepeat(Animation animation) {
		 		}
		 		@Override
		 		public void onAnimationEnd(Animation animation) {
		 			
		 			int position = pointToPosition(Math.round(ev.getX()), Math.round(ev.getY()));
		 			if(getChildAt(position -getFirstVisiblePosition()) != null){
		 				View view = getChildAt(position -getFirstVisiblePosition());
		 		 		View uploadbtn = view.findViewById(R.id.upload_btn);
		 		 		View deleteBtn = view.findViewById(R.id.delete_btn);
		 		 		deleteBtn.setVisibility(View.VISIBLE);
		 		 	}
		 			
		 			animationExist = true;
		 			swipeType = 22;
		 			animatedPosition = position;
		 		}
		 	});
	 		 frontView.startAnimation(anim);
	 		 
	 	 }
	}
	
    public void setPullListener(ListSwipeListener listener) {
		
	}
	
	
	/**
	 * Lets the owner end a refresh; a new pull can set the flag again only once it is false.
	 */
	public void setStateRefreshing(boolean state) {
		stateRefreshing = state;
	}
	
	/**
	 * Sets isLongPress, which blocks flings until setLongPress(false), disables both buttons of
	 * the pressed row, and reports the row to actionListener.
	 */
	private void performLongPressOperation(MotionEvent ev){
		isLongPress = true;
		int position = pointToPosition(Math.round(ev.getX()), Math.round(ev.getY()));
		
		if(getChildAt(position -getFirstVisiblePosition()) != null){
	 		 View view = getChildAt(position -getFirstVisiblePosition());
	 		 View uploadbtn = view.findViewById(R.id.upload_btn);
	 		 View deleteBtn = view.findViewById(R.id.delete_btn);
	 		 
	 		 uploadbtn.setEnabled(false);
	 		 deleteBtn.setEnabled(false);
	 		 actionListener.onItemLongPress(view, position);
	 	 }
	}

	public ListActionListener getActionListener() {
		return actionListener;
	}

	public void setActionListener(ListActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * The only way to clear the long-press flag and allow swipes again.
	 */
	public void setLongPress(boolean isLongPress) {
		this.isLongPress = isLongPress;
	}
    /**
     * Receives the upload and delete actions fired by closeAnimatedView.
     */
    private OnItemEventListener eventListener;
	

	public OnItemEventListener getEventListener() {
		return eventListener;
	}

	public void setEventListener(OnItemEventListener eventListener) {
		this.eventListener = eventListener;
	}
	
}
