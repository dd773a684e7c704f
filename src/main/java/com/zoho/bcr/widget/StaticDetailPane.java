/*
 * Shows a list of caption and value rows inflated into add_fields_area. Tapping a row's value
 * passes that row's value string to the pane's own onClickListener interface. lastView tracks the
 * newest row, so each addFormItem call restyles the row that was previously last. removeAllViews
 * empties the rows but keeps the pane frame.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zoho.android.cardscanner.R;

public class StaticDetailPane extends LinearLayout {
    private Context context;
    private LinearLayout fieldArea;
    private StaticDetailPane.onClickListener clickListener;
    private View lastView;

    public StaticDetailPane(Context context, onClickListener clickListener) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
        initLayout();
    }

    /**
     * Leaves clickListener null, so taps on values do nothing.
     */
    public StaticDetailPane(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    private LinearLayout getFormItem(final String caption, final String value) {
        LinearLayout params = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.detail_view_item, this, false);
        if (params != null) {
            BCRTextView textInput = (BCRTextView) params.findViewById(R.id.detail_item_caption);
            textInput.setText(caption);
            BCRTextView edit = (BCRTextView) params.findViewById(R.id.detail_item_value);
            edit.setText(value);
            // The listener receives the value string passed to addFormItem for this row, captured
            // when the row was built.
            params.findViewById(R.id.detail_item_value).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.onClick(value);
                }
            });
        }
        return params;
    }

    static onClickListener getClickListener(StaticDetailPane staticDetailPane) {
        return staticDetailPane.clickListener;
    }

    private void initLayout() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.static_detail_pane, this, true);
        fieldArea = (LinearLayout) findViewById(R.id.add_fields_area);
    }

    public void addFormItem(String caption, String value) {
        // the previously last item gets the regular item background
        if (lastView != null) {
            lastView.setBackgroundResource(R.drawable.detail_item_bg);
        }
        LinearLayout lastAddedItem = getFormItem(caption, value);
        // Only the newest row keeps the background from its inflated layout until another row is
        // added after it.
        lastView = lastAddedItem;
        fieldArea.addView(lastAddedItem);
    }

    public interface onClickListener {
        public void onClick(String value);
    }

    /**
     * Clears only the rows inside fieldArea, so the inflated pane around them remains. lastView is
     * reset so the next row does not restyle a removed view.
     */
    @Override
    public void removeAllViews() {
        lastView = null;
        fieldArea.removeAllViews();
    }
}
