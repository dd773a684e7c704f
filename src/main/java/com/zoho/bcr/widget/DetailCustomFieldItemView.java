/*
 * Shows one saved contact custom field as a read-only row inflated from detail_cf_picker_layout.
 * The exact value strings "true" and "false" appear as a non-clickable checkbox with the field's
 * label as text. Any other value appears as text, using the lookup display value when present,
 * with the label as the hint. The text field is disabled in every case, so the row cannot be
 * edited.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.ContactCustomField;

public class DetailCustomFieldItemView extends LinearLayout
{
    private Context context;
    private ContactCustomField cField;
    private BCREditText cfText;
    private CheckBox checkBox;

    public DetailCustomFieldItemView(Context context, ContactCustomField cField)
    {
        super(context);
        this.context = context;
        this.cField = cField;
        initLayout();
    }

    private void initLayout()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching and then added at the end, so the XML root keeps its own
        // layout parameters inside this view.
        LinearLayout rootLayout = (LinearLayout) inflater.inflate(R.layout.detail_cf_picker_layout, this, false);

        if (rootLayout != null)
        {
            TextInputLayout textInputLayout = rootLayout.findViewById(R.id.pick_list_input_layout);
            cfText = rootLayout.findViewById(R.id.pick_list_txt);
            ImageView clearButton = rootLayout.findViewById(R.id.pick_list_clear_btn);
            checkBox = rootLayout.findViewById(R.id.pick_list_checkBox);

            // The comparison is exact and case-sensitive, so "True" or "TRUE" is shown as plain
            // text, not as a checkbox.
            if (cField.getFieldValues().equals("true"))
            {
                cfText.setEnabled(false);
                checkBox.setChecked(true);
                checkBox.setClickable(false);
                checkBox.setVisibility(VISIBLE);
                if (cField.getFieldLabel() != null)
                {
                    cfText.setText(cField.getFieldLabel());

                }
                else
                {
                    cfText.setText(cField.getFieldName());
                }
                // Only the checked case gets 20dp of bottom padding; the unchecked case keeps the
                // layout's default padding.
                int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                cfText.setPadding(0, 0, 0, padding_in_px);
            }
            else if (cField.getFieldValues().equals("false"))
            {
                cfText.setEnabled(false);
                checkBox.setChecked(false);
                checkBox.setClickable(false);
                checkBox.setVisibility(VISIBLE);
                if (cField.getFieldLabel() != null)
                {
                    cfText.setText(cField.getFieldLabel());
                }
                else
                {
                    cfText.setText(cField.getFieldName());
                }
            }
            else
            {
                cfText.setEnabled(false);
                // The lookup display value wins whenever it is non-null; otherwise the raw stored
                // value is shown.
                if (cField.getLookupDisplayValue() != null)
                {
                    cfText.setText(cField.getLookupDisplayValue());
                }
                else
                {
                    cfText.setText(cField.getFieldValues());
                }


                // The name is used only when the label is null; an empty label is still set as the
                // hint.
                if (cField.getFieldLabel() != null)
                {
                    textInputLayout.setHint(cField.getFieldLabel());
                }
                else
                {
                    textInputLayout.setHint(cField.getFieldName());
                }
            }
        }

        addView(rootLayout);
    }
}
