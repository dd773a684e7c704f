/*
 * Builds one editable row for a custom field and keeps the CustomField model in step with it.
 * initLayout inflates the row and sets up the text box, check box and hint by field type. It also
 * wires the click, focus and editor listeners. Picklist, multiselect, lookup, date and datetime
 * fields hand off to the host through CustomFieldItemViewListener. The host writes its result back
 * through a shared CustomFieldUpdateListener, which updates both the text and the model.
 * getFieldValue reads the current value back out, and updateView loads a saved ContactCustomField
 * into the row.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.ContactCustomField;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.helpers.DatabaseHelper;

public class CustomFieldItemView extends LinearLayout {

    /**
     * The model this row edits; the check box, the choosers' callbacks and updateView all write
     * its field values.
     */
    private CustomField cField;
    private Context context;
    private CustomFieldItemViewListener cfItemViewListener;
    /**
     * Created lazily by getHelper, then reused.
     */
    private DatabaseHelper helper = null;
    private DraggableEditText cfText;
    private CheckBox checkBox;

    public CustomFieldItemView(Context context, CustomField customField, CustomFieldItemViewListener listener) {
        super(context);
        this.context                = context;
        this.cField                 = customField;
        this.cfItemViewListener     = listener;
        initLayout();
    }

    private void initLayout() {
        LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so the row can be set up fully before addView puts it into
        // this layout at the end.
        LinearLayout   mContentView = (LinearLayout)mInflater.inflate(R.layout.cf_picker_layout, this, false);
        if(mContentView != null)
        {
            TextInputLayout  mCfPickerLayout = (TextInputLayout) mContentView.findViewById(R.id.pick_list_input_layout);
            cfText = (DraggableEditText) mContentView.findViewById(R.id.pick_list_txt);
            ImageView clearBtn               = (ImageView)mContentView.findViewById(R.id.pick_list_clear_btn);
            checkBox                         = (CheckBox)mContentView.findViewById(R.id.pick_list_checkBox);
            // Writes the check state into the model as the string "true" or "false" on every
            // toggle.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                    {
                        cField.setFieldValues(String.valueOf(true));
                    } else {
                        cField.setFieldValues(String.valueOf(false));
                    }
                }
            });
            // Type names match case-insensitively throughout; a type not named in these branches
            // gets the plain multi-line text setup in the last branch.
            if(cField.getFieldType().equalsIgnoreCase("datetime"))
            {
                mCfPickerLayout.setHint(cField.getFieldLabel());
                // Not focusable, so a tap brings no keyboard and the click listener opens the
                // date-time chooser instead.
                cfText.setFocusable(false);
            } else if(cField.getFieldType().equalsIgnoreCase("date"))
            {
                mCfPickerLayout.setHint(cField.getFieldLabel());
                cfText.setFocusable(false);
            } else if(cField.getFieldType().equalsIgnoreCase("boolean"))
            {
                cfText.setFocusable(false);
                checkBox.setVisibility(VISIBLE);
                // Seeds the model with "false" so an untouched boolean field still has a value.
                cField.setFieldValues(String.valueOf(false));
                // Converts 10 dp to pixels for the current density, e.g. 20 px at density 2.0, as
                // bottom padding under the text box.
                int px  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getResources().getDisplayMetrics());
                cfText.setPadding(0,0,0,px);
                mCfPickerLayout.setHint(cField.getFieldLabel());
            } else if(cField.getFieldType().equalsIgnoreCase("integer") || cField.getFieldType().equalsIgnoreCase("bigInt") || cField.getFieldType().equalsIgnoreCase("phone")) {
                mCfPickerLayout.setHint(cField.getFieldLabel());
                // Digits only; phone numbers share this number keypad.
                cfText.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if(cField.getFieldType().equalsIgnoreCase("currency") || cField.getFieldType().equalsIgnoreCase("double")) {
                mCfPickerLayout.setHint(cField.getFieldLabel());
                // Number keypad that also allows a decimal point.
                cfText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                if(cField.getFieldType().equalsIgnoreCase("picklist") || cField.getFieldType().equalsIgnoreCase("multiselectpicklist") || cField.getFieldType().equalsIgnoreCase("lookup") || cField.getFieldType().equalsIgnoreCase("datetime") || cField.getFieldType().equalsIgnoreCase("date"))
                {
                    // Picklist, multiselect and lookup fields can't take focus from a touch, so a
                    // tap reaches the click listener, which opens the chooser.
                    cfText.setFocusableInTouchMode(false);
                } else {
                    // Free-text fields show a Done key, and the editor action listener answers it
                    // by hiding the keyboard.
                    cfText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                cfText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
                mCfPickerLayout.setHint(cField.getFieldLabel());
            }
            // Passed to every chooser so its result comes back here; a plain update sets both the
            // visible text and the model value.
            final CustomFieldUpdateListener updateListener  = new CustomFieldUpdateListener() {
                @Override
                public void onFieldUpdateListener(String newValue) {
                    cfText.setText(newValue);
                    CustomFieldItemView.this.cField.setFieldValues(newValue);
                }

                @Override
                public void onLookupFieldUpdateListener(String newDisplayValue, String newFieldValue) {
                    if(!TextUtils.isEmpty(newDisplayValue)){
                        cfText.setText(newDisplayValue);
                    }
                    CustomFieldItemView.this.cField.setLookupDisplayValue(newDisplayValue);
                    CustomFieldItemView.this.cField.setFieldValues(newFieldValue);
                }
            };
            // Each chooser branch first hides the soft keyboard so it doesn't cover the chooser,
            // then asks the host to open the chooser for this field. Boolean fields only hide the
            // keyboard, because the check box holds their value.
            cfText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(cField.getFieldType().equalsIgnoreCase("picklist"))
                    {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cfText.getWindowToken(), 0);
                        cfItemViewListener.onShowPickList(cField,updateListener);
                    }
                    else if(cField.getFieldType().equalsIgnoreCase("lookup"))
                    {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cfText.getWindowToken(), 0);
                        cfItemViewListener.onShowLookup(cField,updateListener);
                    }
                    else if(cField.getFieldType().equalsIgnoreCase("multiselectpicklist"))
                    {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cfText.getWindowToken(), 0);
                        cfItemViewListener.onShowMultiPickList(cField,updateListener);
                    }
                    else if(cField.getFieldType().equalsIgnoreCase("datetime"))
                    {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cfText.getWindowToken(), 0);
                        cfItemViewListener.onShowDateTimePicker(cField,updateListener);
                    }
                    else if(cField.getFieldType().equalsIgnoreCase("date"))
                    {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cfText.getWindowToken(), 0);
                        cfItemViewListener.onShowDatePicker(cField,updateListener);
                    }
                    else if(cField.getFieldType().equalsIgnoreCase("boolean"))
                    {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cfText.getWindowToken(), 0);
                    }
                }
            });
            cfText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false leaves the event unconsumed, so the platform's default
                    // handling of the Done action still runs after the keyboard is hidden.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(cfText.getWindowToken(), 0);
                    return false;
                }
            });
            cfText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Opens the same choosers as the click listener when the field gains focus
                    // without a tap, such as moving from the previous field; losing focus always
                    // hides the keyboard.
                    if(hasFocus)
                    {
                        if(cField.getFieldType().equalsIgnoreCase("picklist"))
                        {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(cfText.getWindowToken(), 0);
                            cfItemViewListener.onShowPickList(cField,updateListener);
                        }
                        else if(cField.getFieldType().equalsIgnoreCase("lookup"))
                        {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(cfText.getWindowToken(), 0);
                            cfItemViewListener.onShowLookup(cField,updateListener);
                        }
                        else if(cField.getFieldType().equalsIgnoreCase("multiselectpicklist"))
                        {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(cfText.getWindowToken(), 0);
                            cfItemViewListener.onShowMultiPickList(cField,updateListener);                        }
                        else if(cField.getFieldType().equalsIgnoreCase("datetime"))
                        {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(cfText.getWindowToken(), 0);
                            cfItemViewListener.onShowDateTimePicker(cField,updateListener);
                        }else if(cField.getFieldType().equalsIgnoreCase("date"))
                        {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(cfText.getWindowToken(), 0);
                            cfItemViewListener.onShowDatePicker(cField,updateListener);
                        }
                    } else
                    {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(cfText.getWindowToken(), 0);
                    }
                }
            });
        }
        addView(mContentView);
    }

    public CustomField getCustomField() {
        return cField;
    }

    /**
     * Booleans come from the check box and lookups from the model, since the text box shows only
     * the label; all other types are read from the text box as typed.
     */
    public String getFieldValue() {
        if(cField.getFieldType().equalsIgnoreCase("boolean"))
        {
            if(checkBox.isChecked())
            {
                return String.valueOf(true);
            } else {
                return String.valueOf(false);
            }
        }else if(cField.getFieldType().equalsIgnoreCase("lookup"))
        {
            return cField.getFieldValues();
        }
        return cfText.getText().toString();
    }

    /**
     * OpenHelperManager supplies the OrmLite helper; it is fetched on the first call and cached in
     * helper.
     */
    protected DatabaseHelper getHelper() {
        if(helper == null)
        {
            helper  = OpenHelperManager.getHelper(context,DatabaseHelper.class);
        }
        return helper;
    }

    /**
     * For booleans, only a case-insensitive "true" checks the box and anything else unchecks it,
     * so the saved value must not be null. Lookups show the saved label when it is non-empty and
     * otherwise fall back to the raw value.
     */
    public void updateView(ContactCustomField customField) {
        if(cField.getFieldType().equalsIgnoreCase("boolean"))
        {
            if(customField.getFieldValues().equalsIgnoreCase("true")) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            cField.setFieldValues(customField.getFieldValues());
        } else {
            cField.setFieldValues(customField.getFieldValues());
            if(cField.getFieldType().equalsIgnoreCase("lookup") && !TextUtils.isEmpty(customField.getLookupDisplayValue())) {
                cField.setLookupDisplayValue(customField.getLookupDisplayValue());
                cfText.setText(customField.getLookupDisplayValue());
            } else {
                cfText.setText(customField.getFieldValues());
            }
        }
    }


    /**
     * Implemented by the host to show the chooser for a field; the row updates only when the
     * chosen value is passed back through the given update listener.
     */
    public interface CustomFieldItemViewListener
    {
        void onShowDatePicker(CustomField field,CustomFieldUpdateListener listener);
        void onShowDateTimePicker(CustomField field,CustomFieldUpdateListener listener);
        void onShowLookup(CustomField field,CustomFieldUpdateListener listener);
        void onShowMultiPickList(CustomField field,CustomFieldUpdateListener listener);
        void onShowPickList(CustomField field,CustomFieldUpdateListener listener);
    }
    /**
     * Implemented inside this row; onFieldUpdateListener sets the text and the value together,
     * while onLookupFieldUpdateListener treats the label and the value separately.
     */
    public interface CustomFieldUpdateListener
    {
        void onFieldUpdateListener(String newValue);
        void onLookupFieldUpdateListener(String newDisplayValue, String newFieldValue);
    }
}
