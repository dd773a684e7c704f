/*
 * Builds a row-wrapping strip of draggable tag views from a list of strings and stops adding tags
 * once an area budget runs out. The constructor converts the dp inputs to spacing and padding,
 * then initLayoutWithTags creates tags from a start index onward. For each tag it measures the
 * width, checks the width times mViewHeight against the remaining totalArea, and subtracts it once
 * the tag is added. onLayout then places the children left to right and starts a new row when the
 * next child would reach sWidth. tagIndex and lastTagIndex record which tag indexes this layout
 * consumed, so the next unconsumed tag is tagIndex + 1.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zoho.bcr.activities.EditContactActivity;
import com.zoho.bcr.drag.DragArea;

import java.util.ArrayList;
import java.util.List;

public class SmartLayout extends FrameLayout {

    private int mPaddingLeft = 0, mPaddingTop = 0, mPaddingRight = 0, mHorizontalSpacing = 0;
    private int mViewHeight = 45, mVerticalSpacing = 0;
    private int sWidth;
    private List<DraggableTag> tagsList = new ArrayList<DraggableTag>();
    private Context context;
    private int totalArea;
    private int tagIndex;
    private int lastTagIndex=-1;
    private DraggableTag shadow;

    /**
     * mViewHeight is taken from the vSpace argument. The viewHeight argument, in dp, feeds
     * setPadding, so it becomes the padding and the horizontal gap. hSpace, in dp, becomes the
     * vertical gap between rows. The area budget passed on is sWidth * rows.
     */
    public SmartLayout(Context context, int index, final List<String> tags, final DragArea dragArea, int sWidth,
            int rows, int viewHeight, int hSpace, int vSpace, DraggableTag shadow) {
        super(context);
        this.context = context;
        this.sWidth = sWidth;
        this.mViewHeight = vSpace;
        setPadding(viewHeight);
        mVerticalSpacing = dpToPx(hSpace);
        this.shadow = shadow;
        initLayoutWithTags(index, tags, dragArea, sWidth * rows);
    }

    /**
     * The tag's cost is its measured width times mViewHeight, and it fits only if the remainder
     * stays strictly positive. For example, totalArea 9000 with a 200 px tag at height 45 gives
     * 9000 - 9000 = 0, so the tag is rejected.
     */
    private boolean doesItHaveSpace(View v) {
        int area = (v.getMeasuredWidth() * mViewHeight);
        if (totalArea - area > 0) {
            return true;
        }
        return false;
    }

    /**
     * Runs the same wrap test as onLayout over the current children and returns the zero-based row
     * of the last child. A null child counts as width 0.
     */
    private int getCurrentRowIndex() {
        int xPos = mPaddingLeft;
        int rowIndex = 0;
        int childWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            childWidth = child != null ? child.getMeasuredWidth() : 0;
            if ((xPos + childWidth + mHorizontalSpacing) >= sWidth) {
                xPos = mPaddingLeft;
                rowIndex++;
            }
            xPos += (childWidth + mHorizontalSpacing);
        }
        return rowIndex;
    }

    /**
     * The area of one horizontal gap, charged once for each added tag.
     */
    private int getHorizontalSpacingArea() {
        return mHorizontalSpacing * mViewHeight;
    }

    private int getVerticalSpacingArea() {
        return mVerticalSpacing * sWidth;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 5 dp at density
     * 2.75 gives 13.75 + 0.5 = 14.25, which becomes 14.
     */
    protected int dpToPx(int d) {
        return (int) (d * this.context.getResources().getDisplayMetrics().density + 0.5D);
    }

    /**
     * Holds the index of the first tag this layout added, since it is set only while still -1. It
     * stays -1 if no tag fit.
     */
    public int getLastTagIndex() {
        return lastTagIndex;
    }

    /**
     * Index of the most recently added tag, or the start index minus one when none was added.
     */
    public int getTagIndex() {
        return tagIndex;
    }

    public List<DraggableTag> getTagsList() {
        return tagsList;
    }

    /**
     * The rows parameter is used directly as the area budget. The loop stops at the first tag that
     * does not fit, even if a later, shorter tag would have fit.
     */
    public void initLayoutWithTags(int index, final List<String> tags, final DragArea dragArea, int rows) {
        // Starting at index - 1 means tagIndex + 1 still points at the first unconsumed tag when
        // nothing fits.
        tagIndex = index-1;

        totalArea = rows;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mViewHeight));
        getCurrentRowIndex();
        for (int i = index; i < tags.size(); i++) {
            DraggableTag detailTag = new DraggableTag(context);
            detailTag.setText((tags.get(i)));
            detailTag.setEllipsize(TextUtils.TruncateAt.END);
            detailTag.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, mViewHeight));
            detailTag.setSingleLine(true);
            detailTag.setTagId(EditContactActivity.getDraggableId());
            // measure(0, 0) passes an UNSPECIFIED spec, so the measured width is the text's
            // natural single-line width.
            detailTag.measure(0, 0);
            if (detailTag.getMeasuredWidth() > sWidth) {
                // An over-wide tag is clamped and ellipsized at the end. For example, with sWidth
                // 600 and 24 px padding and spacing, the width becomes 600 - 24 - 24 - 5 = 547.
                detailTag.setWidth(sWidth - mPaddingLeft - mHorizontalSpacing - 5);
            }
            // Measures again so the space check and the area charge see the clamped width rather
            // than the natural one.
            detailTag.measure(0, 0);
            // stop once the remaining area can no longer hold the tag
            if (!doesItHaveSpace(detailTag))
                break;
            detailTag.setDragArea(dragArea, shadow);
            tagsList.add(detailTag);
            tagIndex = i;
            if(lastTagIndex==-1){
                lastTagIndex=i;
            }
            addView(detailTag);
            // Charges the tag area plus one gap. For example, 20000 - 200*45 - 24*45 = 20000 -
            // 9000 - 1080 = 9920.
            totalArea = totalArea - (detailTag.getMeasuredWidth() * mViewHeight) - getHorizontalSpacingArea();

        }
    }

    /**
     * The l, t, r, b bounds are ignored. Row wrapping uses sWidth, and the y position is the top
     * padding plus the row number times (mViewHeight + mVerticalSpacing).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int xPos = mPaddingLeft;
        int rowIndex = 0;
        int childWidth = 0, childHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            childWidth = child != null ? child.getMeasuredWidth() : 0;
            childHeight = child != null ? child.getMeasuredHeight() : 0;
            // wrap to the next row when the child doesn't fit
            if ((xPos + childWidth + mHorizontalSpacing) >= sWidth) {
                xPos = mPaddingLeft;
                rowIndex++;
            }
            int yPos = mPaddingTop + ((mViewHeight + mVerticalSpacing) * rowIndex);
            // With no vertical gap, each child is raised by half of 5 dp and its bottom is pulled
            // in. At density 2, dpToPx(5) is 10, so top = yPos - 5 and bottom = yPos + childHeight
            // - 15.
            if(mVerticalSpacing==0){
                if (child != null) {
                    child.layout(xPos, yPos - dpToPx(5)/2,
                            (xPos + childWidth), yPos + childHeight -(dpToPx(5)+dpToPx(5)/2));
                }
            }else {
                if (child != null) {
                    child.layout(xPos, yPos,
                            (xPos + childWidth), yPos + childHeight);
                }
            }
            xPos += (childWidth + mHorizontalSpacing);
        }
    }

    /**
     * A one-argument overload, separate from View.setPadding(int, int, int, int). It stores one dp
     * value, converted to px, as the left, top and right padding and as the horizontal gap, and
     * these are used only by this class's own layout arithmetic.
     */
    public void setPadding(int padding) {
        mPaddingLeft = dpToPx(padding);
        mPaddingTop = dpToPx(padding);
        mPaddingRight = dpToPx(padding);
        mHorizontalSpacing = dpToPx(padding);
    }

    public void setTagIndex(int tagIndex) {
        this.tagIndex = tagIndex;
    }
}
