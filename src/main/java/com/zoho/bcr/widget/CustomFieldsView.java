/*
 * Shows one CustomFieldItemView per CustomField and reads the user's input back from those
 * children. getCustomFieldsFList writes each entered value into its field and returns only the
 * filled fields. getMissingRequiredFieldLabels and isRequiredCFEmpty check required fields that
 * are still blank. setCustomFieldValues fills the children from saved contact values, matched by
 * field id. Every reader casts each child to CustomFieldItemView, so nothing else may be added to
 * this layout.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zoho.bcr.data.ContactCustomField;
import com.zoho.bcr.data.CustomField;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldsView extends LinearLayout
{
    private Context context;
    private List<CustomField> cFList;
    /**
     * Children are added in list order, so child i shows cFList entry i; each item is full width
     * and as tall as its content.
     */
    public CustomFieldsView(Context context, List<CustomField> cFList, CustomFieldItemView.CustomFieldItemViewListener listener)
    {
        super(context);
        this.context = context;
        this.cFList = cFList;
        for (CustomField cf : cFList)
        {
            CustomFieldItemView cfView = new CustomFieldItemView(context, cf, listener);
            int minHeight_80dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
            LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin_4dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            cfView.setLayoutParams(lParams);

            addView(cfView);
            Log.d("CustomField", "CustomFieldsView");
        }
    }

    /**
     * Sets each item's entered text on its CustomField before adding that field, so the field
     * objects are changed in place; blank items are skipped, and an untouched form gives an empty
     * list.
     */
    public List<CustomField> getCustomFieldsFList()
    {
        List<CustomField> cfList = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++)
        {
            CustomFieldItemView cFItemView = (CustomFieldItemView) getChildAt(i);
            if (cFItemView != null)
            {
                CustomField customField = cFItemView.getCustomField();
                String fieldValue = cFItemView.getFieldValue();
                if (TextUtils.isEmpty(fieldValue) == false)
                {
                    customField.setFieldValues(fieldValue);
                    cfList.add(cFItemView.getCustomField());
                }
            }
        }
        return cfList;
    }
    /**
     * Builds a display name for each blank required field, trying the label, then the name, then
     * the id. For example, an empty label and the name "Region" add "Region"; a field with all
     * three empty adds nothing, so this list can be empty even when isRequiredCFEmpty returns
     * true.
     */
    public List<String> getMissingRequiredFieldLabels()
    {
        List<String> missingLabels = new ArrayList<>();

        for (int i = 0; i < getChildCount(); i++)
        {
            CustomFieldItemView view = (CustomFieldItemView) getChildAt(i);
            if (view == null)
            {
                continue;
            }

            CustomField customField = view.getCustomField();
            if (customField == null || !customField.isRequired())
            {
                continue;
            }

            String fieldValue = view.getFieldValue();
            if (TextUtils.isEmpty(fieldValue))
            {
                String label = customField.getFieldLabel();
                if (TextUtils.isEmpty(label))
                {
                    label = customField.getFieldName();
                }
                if (TextUtils.isEmpty(label))
                {
                    label = customField.getFieldId();
                }
                if (!TextUtils.isEmpty(label))
                {
                    missingLabels.add(label);
                }
            }
        }

        return missingLabels;
    }

    public List<CustomField> getcFList()
    {
        return cFList;
    }

    /**
     * Stops at the first required blank field; unlike getMissingRequiredFieldLabels it does not
     * skip an item whose field is null.
     */
    public boolean isRequiredCFEmpty()
    {
        List<String> mandatoryFields = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++)
        {
            CustomFieldItemView cFItemView = (CustomFieldItemView) getChildAt(i);
            if (cFItemView != null)
            {
                CustomField field = cFItemView.getCustomField();
                if (field.isRequired() && TextUtils.isEmpty(cFItemView.getFieldValue()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each saved value it scans the children and updates only the first one with an equal
     * field id; saved values with no matching child are ignored, and the work grows as values
     * times children.
     */
    public void setCustomFieldValues(List<ContactCustomField> contactCustomFieldList)
    {
        for (ContactCustomField contactCustomField : contactCustomFieldList)
        {
            for (int i = 0; i < getChildCount(); i++)
            {
                CustomFieldItemView cFItemView = (CustomFieldItemView) getChildAt(i);
                if (cFItemView != null)
                {
                    CustomField field = cFItemView.getCustomField();
                    if (contactCustomField.getFieldId().equals(field.getFieldId()))
                    {
                        cFItemView.updateView(contactCustomField);
                        break;
                    }
                }
            }
        }
    }
}
