/*
 * Turns a left swipe on a ListView row into a revealed delete button, and a tap on that button
 * into row removal while the other rows slide into place. onTouch hit-tests the touched row on
 * ACTION_DOWN, drags the button and dims the row on ACTION_MOVE, and on ACTION_UP either finishes
 * the reveal or snaps the row back. Once a row is revealed, two proxy views in it catch taps: one
 * deletes through OnDismissCallback, the other cancels. Only one row is tracked as revealed,
 * through isdeleteview and currentView. The scroll listener from makeScrollListener pauses touch
 * handling while the list is dragged.
 */
package com.zoho.bcr.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zoho.android.cardscanner.R;

import java.util.HashMap;

public class SwipeToRevealDeleteListener implements View.OnTouchListener {
    /**
     * onTouch replaces this with the list width while it is below 2, so the alpha formulas divide
     * by the real width once the list is laid out.
     */
    private int mViewWidth = 1; // 1 and not 0 to prevent dividing by zero

    /**
     * Set by setEnabled(false); while it is true, ACTION_DOWN is refused and ACTION_MOVE is
     * ignored.
     */
    private boolean mPaused;
    /**
     * Touch slop in pixels; it stays 0 when the constructor gets no list or context, and then any
     * horizontal movement counts as a drag.
     */
    private int mSlop;
    private Context context;
    private OnDismissCallback mCallback;
    private BaseAdapter mAdapter;
    private ListView mListView;
    private View mDownView;
    private float mDownX;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    private View mChild;
    private View mDownTextView;
    private View mAlphaView;
    private int mDownViewWidth = 0;
    private int mDownViewLeft = 0;
    private View mProxyAlpha;
    private View mProxyDeleteBtn;
    private final boolean includeRightPadding;

    private boolean canAnimateDismiss;

    private int frontView;
    private int deleteBtn;
    private int alphaOverlay;
    private final int proxyAlphaId;
    private final int proxyDelete;

    /**
     * Maps adapter item ids to each surviving row's top pixel before a removal, so the pre-draw
     * pass can tell how far each row moved; this needs the adapter to return a distinct id for
     * each item.
     */
    private HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();

    /**
     * The int arguments are view ids looked up inside each row; the deleteView id is stored as
     * frontView, the part that is dimmed while the button shows.
     */
    public SwipeToRevealDeleteListener(ListView listView, OnDismissCallback callback,
                                       BaseAdapter adapter, int deleteView, int deleteBtn,
                                       int alphaOverlay, int proxyAlpha, int proxyDelete,
                                       boolean includeRightPadding) {
        ViewConfiguration vc = null;
        if (listView != null && listView.getContext() != null)
            vc = ViewConfiguration.get(listView.getContext());

        if (vc != null)
            mSlop = vc.getScaledTouchSlop();

        if (listView != null) {
            mListView = listView;
            context = listView.getContext();
        }
        mCallback = callback;
        mAdapter = adapter;
        this.frontView = deleteView;
        this.deleteBtn = deleteBtn;
        this.alphaOverlay = alphaOverlay;
        this.proxyAlphaId = proxyAlpha;
        this.proxyDelete = proxyDelete;
        this.includeRightPadding = includeRightPadding;
    }

    /**
     * Receives the adapter position of the row whose proxy delete view was tapped; animateRemoval
     * calls it before the layout pass that it measures against.
     */
    public interface OnDismissCallback {
        void onDelete(int position);
    }

    /**
     * The row part handed to showDeleteAnimation, kept so that dismissDeleteView can close that
     * row later.
     */
    private View currentView;
    /**
     * Set on each touched row's proxy delete view; it resets the row at once, so a reused row view
     * is not left with a shifted button, and then removes the proxy's parent row.
     */
    private View.OnClickListener deleteBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            isdeleteview = false;
            cancelDeleteWithoutAnimation(v);
            View currentView = (View) v.getParent();
            if (currentView != null) {
                animateRemoval(mListView, currentView);
            }
        }
    };

    /**
     * Set on the proxy alpha view, which covers the dimmed row; tapping it clears the flag and
     * slides the row back.
     */
    private View.OnClickListener cancelDeleteListener = new View.OnClickListener() {
        public void onClick(View v) {
            isdeleteview = false;
            cancelDeleteWithAnimation(v);
        }
    };

    /**
     * Records the other rows' tops by item id, asks the callback to delete the position, and, only
     * when canAnimateDismiss is true, slides rows from their old places to their new ones on the
     * next pre-draw.
     */
    @SuppressLint("NewApi")
    private void animateRemoval(final ListView listView, View viewToRemove) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); ++i) {
            View child = listView.getChildAt(i);
            if (child != viewToRemove) {
                int position = firstVisiblePosition + i;
                if (mAdapter != null) {
                    long itemId = mAdapter.getItemId(position);
                    if (child != null)
                        mItemIdTopMap.put(itemId, child.getTop());
                }
            }
        }

        // The position is read before onDelete, so it refers to the list as it was when the row
        // was tapped.
        int position = mListView.getPositionForView(viewToRemove);
        mCallback.onDelete(position);
        if (canAnimateDismiss) {
            final ViewTreeObserver observer = listView.getViewTreeObserver();
            if (observer != null) {
                // Runs after the adapter change has been laid out but before it is drawn, so the
                // new tops are known while the old frame is still on screen.
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        // Removing the listener first keeps this from running again on every later
                        // frame.
                        observer.removeOnPreDrawListener(this);
                        boolean firstAnimation = true;
                        int firstVisiblePosition = listView.getFirstVisiblePosition();
                        for (int i = 0; i < listView.getChildCount(); ++i) {
                            final View child = listView.getChildAt(i);
                            int position = firstVisiblePosition + i;
                            long itemId = mAdapter.getItemId(position);
                            Integer startTop = mItemIdTopMap.get(itemId);
                            int top = child != null ?
                                    child.getTop() : 0;
                            // For a row that was visible before, a changed top means shifting it
                            // back by the difference and animating that shift to zero; a row that
                            // was at 240 and is now at 120 starts 120 pixels down and slides up.
                            if (startTop != null) {
                                if (startTop != top) {
                                    int delta = startTop - top;
                                    if (child != null)
                                        child.setTranslationY(delta);
                                    ViewPropertyAnimator.animate(child).setDuration(300).translationY(0).setListener(null);
                                    // Only the first animated row gets an end listener, which
                                    // re-enables the list; every other row has its listener
                                    // cleared.
                                    if (firstAnimation) {
                                        ViewPropertyAnimator.animate(child).setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                mListView.setEnabled(true);
                                                super.onAnimationEnd(animation);
                                            }
                                        });
                                        firstAnimation = false;
                                    }
                                }
                            } else {
                                // A row with no recorded top has just come into view; it starts
                                // one row height plus divider below its place, or above it when it
                                // is the first child, and slides in.
                                int childHeight = child != null ?
                                        child.getHeight() + listView.getDividerHeight() : 0;
                                int deltaDirection = i > 0 ?
                                        1 : -1;
                                int delta = childHeight * deltaDirection;
                                top += delta - top;
                                if (child != null)
                                    child.setTranslationY(delta);
                                ViewPropertyAnimator.animate(child).setDuration(300).translationY(0).setListener(null);
                                if (firstAnimation) {
                                    ViewPropertyAnimator.animate(child).setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            mListView.setEnabled(true);
                                            super.onAnimationEnd(animation);
                                        }
                                    });
                                    firstAnimation = false;
                                }

                            }
                        }
                        // Cleared so that ids from this removal do not carry into the next one.
                        mItemIdTopMap.clear();
                        return true;
                    }
                });
            }
        }

    }

    /**
     * Climbs two parents from the given view, then animates the delete button back to
     * mDownViewLeft, the overlay to transparent and the front view to opaque over 300 ms, and
     * finally hides both proxies so taps reach the row again.
     */
    private void cancelDeleteWithAnimation(View parent) {

        if (parent != null) {
            parent = (View) parent.getParent();
            if (parent != null)
                parent = (View) parent.getParent();
        }
        if (parent != null) {

            // get all the view which need to be animated per item
            final View deleteBtnView = parent.findViewById(deleteBtn);
            final View alphaOverlayView = parent.findViewById(alphaOverlay);
            final View frontViewView = parent.findViewById(frontView);
            final View proxyDeleteView = parent.findViewById(proxyDelete);
            final View proxyAlphaView = parent.findViewById(proxyAlphaId);

            AnimatorSet animationSet = new AnimatorSet();
            ObjectAnimator deleteAnim = ObjectAnimator.ofFloat(deleteBtnView, "translationX", new float[]{mDownViewLeft});
            ObjectAnimator alphaViewAnim = ObjectAnimator.ofFloat(alphaOverlayView, "alpha", new float[]{0f});
            ObjectAnimator backViewAnim = ObjectAnimator.ofFloat(frontViewView, "alpha", new float[]{1f});
            animationSet.playTogether(deleteAnim, alphaViewAnim, backViewAnim);
            animationSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    proxyDeleteView.setVisibility(View.GONE);
                    proxyAlphaView.setVisibility(View.GONE);
                    super.onAnimationEnd(animation);
                }
            });
            animationSet.setDuration(300).start();
        }
    }

    /**
     * called when delete btn is clicked
     *
     * @param parent - view clicked (this will be the child when using a listView)
     */
    private void cancelDeleteWithoutAnimation(View parent) {
        // The reset is the same as in cancelDeleteWithAnimation but applied at once, and only the
        // proxy delete view is hidden; parent must be non-null because getParent is called on it
        // before any check.
        parent = (View) parent.getParent();
        if (parent != null)
            parent = (View) parent.getParent();
        if (parent != null) {

            final View deleteBtnView = parent.findViewById(deleteBtn);
            final View backgroundView = parent.findViewById(frontView);
            final View alphaViewValue = parent.findViewById(alphaOverlay);
            final View proxyDeleteView = parent.findViewById(proxyDelete);

            ViewHelper.setTranslationX(deleteBtnView, mDownViewLeft);

            ViewHelper.setAlpha(backgroundView, 1);
            ViewHelper.setAlpha(alphaViewValue, 0);
            proxyDeleteView.setVisibility(View.GONE);

        }

    }

    /**
     * A child index, counted among visible children and not adapter positions, that the
     * ACTION_DOWN hit test skips; -1 skips none.
     */
    private int skipIndex = -1;

    public void setSkipIndex(int index) {
        this.skipIndex = index;
    }

    /**
     * True from the start of a reveal until it is dismissed or acted on; showDeleteAnimation
     * toggles on this flag.
     */
    private boolean isdeleteview = false;

    /**
     * Reveals the button for the row holding childView; if a row is already marked as revealed, it
     * closes that one instead, so only one row is tracked as open.
     */
    private void showDeleteAnimation(final View childView) {

        if (childView != null) {

            if (isdeleteview) {
                dismissDeleteView();
            } else {

                isdeleteview = true;
                currentView = childView;


                final View childFrameLayout = (View) childView.getParent();
                if (childFrameLayout != null) {

                    final View deleteBtnView = childFrameLayout.findViewById(deleteBtn);
                    final View alphaViewValue = childFrameLayout.findViewById(alphaOverlay);
                    final View backgroundView = childFrameLayout.findViewById(frontView);
                    final View proxyDeleteView = childFrameLayout.findViewById(proxyDelete);
                    final View proxyAlphaView = childFrameLayout.findViewById(proxyAlphaId);


                    AnimatorSet animationSet = new AnimatorSet();
                    // The button moves left by mDownViewWidth, as measured in the last ACTION_UP,
                    // while over 500 ms the overlay goes to 0.2 alpha and the front view to 0.7.
                    ObjectAnimator deleteAnim = ObjectAnimator.ofFloat(deleteBtnView, "translationX", new float[]{-mDownViewWidth});
                    ObjectAnimator alphaViewAnim = ObjectAnimator.ofFloat(alphaViewValue, "alpha", new float[]{0.2f});
                    ObjectAnimator backViewAnim = ObjectAnimator.ofFloat(backgroundView, "alpha", new float[]{0.7f});
                    animationSet.playTogether(deleteAnim, alphaViewAnim, backViewAnim);
                    animationSet.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The proxies become visible only when the reveal ends, so taps during
                            // the animation still reach the row.
                            proxyAlphaView.setVisibility(View.VISIBLE);
                            proxyDeleteView.setVisibility(View.VISIBLE);

                        }

                    });
                    animationSet.setDuration(500).start();


                }

            }

        }
    }

    /**
     * Closes the tracked row with animation; does nothing when no reveal is recorded.
     */
    public void dismissDeleteView() {

        if (currentView != null && isDeleteViewShown()) {
            cancelDeleteWithAnimation(currentView);
            isdeleteview = false;
        }
    }

    public boolean isDeleteViewShown() {
        return isdeleteview;
    }

    /**
     * The returned listener belongs on the same list: touch handling pauses while the user drags
     * the list to scroll, and resumes on fling or idle.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        };
    }


    /**
     * Returning true on ACTION_DOWN keeps later events of the gesture coming here; moves during a
     * swipe are consumed, and every other event returns false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The list width is 0 before layout, so it is read again until a real width is available.
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mPaused) {
                    return false;
                }
                // Find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                int childCount = mListView.getChildCount();
                int[] listViewCoordinates = new int[2];
                mListView.getLocationOnScreen(listViewCoordinates);
                // Raw screen coordinates minus the list's screen position give list-relative
                // coordinates, which is the space getHitRect reports children in.
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];

                for (int i = 0; i < childCount; i++) {
                    if (skipIndex != i) {
                        View child = mListView.getChildAt(i);
                        if (child == null)
                            continue;
                        child.getHitRect(rect);
                        if (rect.contains(x, y)) {
                            mChild = child;
                            mDownTextView = child.findViewById(frontView);
                            mDownView = child.findViewById(deleteBtn);
                            mAlphaView = child.findViewById(alphaOverlay);
                            mProxyAlpha = child.findViewById(proxyAlphaId);
                            // Every row must contain both proxy views, since they are used without
                            // a null check; they are wired to this listener's click handlers and
                            // hidden until a reveal finishes.
                            mProxyAlpha.setOnClickListener(cancelDeleteListener);
                            mProxyAlpha.setVisibility(View.GONE);
                            mProxyDeleteBtn = child.findViewById(proxyDelete);
                            mProxyDeleteBtn.setOnClickListener(deleteBtnListener);
                            mProxyDeleteBtn.setVisibility(View.GONE);

                            break;
                        }
                    }
                }

                // Tracking starts only after a row has been hit; mDownX is the raw x that later
                // deltas are measured from.
                if (mChild != null) {
                    mDownX = motionEvent.getRawX();
                    mVelocityTracker = VelocityTracker.obtain();
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(motionEvent);
                    }
                }
                // The list still receives the down event, so its own press and scroll handling can
                // begin.
                view.onTouchEvent(motionEvent);
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker != null) {
                    // A negative deltaX means the finger moved left.
                    float deltaX = motionEvent.getRawX() - mDownX;
                    mVelocityTracker.addMovement(motionEvent);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    if (mDownView != null) {
                        // The reveal distance is the measured width of the delete_btn_capt view
                        // inside the button, plus 30 pixels when includeRightPadding is set.
                        mDownViewWidth = mDownView.findViewById(R.id.delete_btn_capt).getMeasuredWidth();

                        if (includeRightPadding) {
                            mDownViewWidth += 30;
                        }
                        mDownViewLeft = mDownView.getLeft();
                    }

                    boolean swipe = false;
                    // A reveal needs a leftward move larger than the reveal distance; with a width
                    // of 200, a deltaX of -250 reveals, while -150 or any rightward move snaps the
                    // row back.
                    if (-1 * deltaX > mDownViewWidth) {
                        swipe = true;
                    }
                    if (deltaX > mDownViewWidth / 2) {
                        swipe = false;
                    }
                    if (swipe) {
                        showDeleteAnimation(mDownView);
                    } else {
                        cancelDeleteWithAnimation(mDownView);
                    }

                    // The tracker goes back to the system pool, and a null tracker tells
                    // ACTION_MOVE that no gesture is in progress.
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    mDownX = 0;
                    mDownView = null;
                    mSwiping = false;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mPaused) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                // Only a leftward move beyond the slop starts a swipe; from then on the list may
                // not intercept the gesture, so it stops scrolling.
                if ((-1 * deltaX) > mSlop) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);

                    // Cancel listviews ListView touch (scrolling)
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    if (cancelEvent != null) {
                        // A copy of this event, turned into ACTION_CANCEL with the pointer index
                        // bits kept, ends the list's own press or scroll; the copy is recycled
                        // because obtain takes it from a pool.
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                                (motionEvent.getActionIndex() <<
                                        MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        mListView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                }
                // A rightward move beyond the slop also cancels the list's handling, but it does
                // not start a swipe.
                if (deltaX > (mSlop)) {
                    mListView.requestDisallowInterceptTouchEvent(true);

                    // Cancel listviews ListView touch (scrolling)
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    if (cancelEvent != null) {
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                                (motionEvent.getActionIndex() <<
                                        MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        mListView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                }

                if (mSwiping && mDownView != null) {
                    mAlphaView.setVisibility(View.VISIBLE);
                    // The button moves left by the absolute distance, so it stays to the left even
                    // if the finger returns past its starting point.
                    ViewHelper.setTranslationX(mDownView, (-1 * Math.abs(deltaX)));
                    // Math.min(0.0f, ...) is at most 0, so Math.max sets the overlay alpha to 0.2
                    // for any drag.
                    ViewHelper.setAlpha(mAlphaView, Math.max(0.2f, Math.min(0.0f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    // The front view fades between 0.7 and 0.5: with a width of 1000, a drag of
                    // 100 gives 0.8, which is held at 0.7, and a drag of 300 gives 0.4, which is
                    // raised to 0.5.
                    ViewHelper.setAlpha(mDownTextView, Math.max(0.5f, Math.min(0.7f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
                    return true;
                }
                break;
            }
        }

        return false;
    }

    /**
     * Called by the scroll listener; disabling sets mPaused, which refuses new ACTION_DOWN events
     * and ignores moves.
     */
    public void setEnabled(boolean enabled) {
        mPaused = !enabled;
    }

}
