/*
 * Stacks one read-only DetailCustomFieldItemView per ContactCustomField, in list order. Each row
 * is full width, a fixed 80dp tall, with 12dp side margins and 5dp top and bottom margins.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zoho.bcr.data.ContactCustomField;

import java.util.List;

public class DetailCustomFieldsView extends LinearLayout
{
    private Context context;
    private List<ContactCustomField> cFList;

    public DetailCustomFieldsView(Context context, List<ContactCustomField> cFList, CustomFieldItemView.CustomFieldItemViewListener listener)
    {
        super(context);
        this.context = context;
        this.cFList = cFList;
        for (ContactCustomField cf : cFList)
        {
            DetailCustomFieldItemView cfView = new DetailCustomFieldItemView(context, cf);
            // applyDimension returns a float that the cast truncates: at density 2.0 the row is
            // 160px high, and the margins are 24px at the sides and 10px above and below.
            int minHeight_75dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
            LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight_75dp);
            int margin_4dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            int margin_12dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            lParams.setMargins(margin_12dp, margin_4dp, margin_12dp, margin_4dp);
            cfView.setLayoutParams(lParams);

            addView(cfView);
            Log.d("CustomField", "CustomFieldsView");
        }
    }
}
