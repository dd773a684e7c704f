/*
 * Builds a list row that shows a title and a numeric count by inflating its layout into this
 * LinearLayout. The constructor fills both texts once, and setCount later replaces only the count
 * text. Row spacing comes from setMarginBottomInLayout, which applies its layout parameters only
 * to the inner parent layout once that view has been found.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.android.cardscanner.R;

public class NavigationComponent extends LinearLayout {
    private BCRTextView titleTxt;
    private BCRTextView countTxt;
    private ConstraintLayout nav_comp_parent_layout;
    Context mContext;
    public NavigationComponent(Context context, String title, int count) {
        super(context);
        this.mContext = context;
        initLayout(title, count);

    }
    private void initLayout(String title, int count) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true adds the inflated views as children of this
        // component, so the findViewById calls below search its own subtree.
        inflater.inflate(R.layout.layout_navigation_component, this, true);
        setMarginBottomInLayout(5);

        titleTxt = findViewById(R.id.navigation_title);
        countTxt = findViewById(R.id.count_tv);
        nav_comp_parent_layout = findViewById(R.id.nav_comp_parent_layout);

        titleTxt.setText(title);
        countTxt.setText(String.valueOf(count));
    }

    /**
     * Safe to call at any time after construction, because initLayout assigns countTxt before the
     * constructor returns.
     */
    public void setCount(int count) {
        countTxt.setText(String.valueOf(count));
    }

    public void setMarginBottomInLayout(int marginInDp) {
        // Builds fresh params each call: full width, height wrapping content, fixed side margins
        // of 20, and the argument as the bottom margin, so an argument of 5 gives margins (20, 0,
        // 20, 5).
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20,0, 20, marginInDp);
        if (nav_comp_parent_layout != null)
            nav_comp_parent_layout.setLayoutParams(layoutParams);


    }
}
