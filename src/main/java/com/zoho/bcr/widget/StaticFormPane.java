/*
 * Builds a captioned pane of rows, each inflated from edittext_with_caption and holding a
 * DraggableEditText that is appended to editTextList in the order rows are added. The addFormItem
 * overloads choose the row kind. The first is a plain editable, draggable field. The second is an
 * editable or read-only field whose tap, or whose choose-company button, calls a
 * View.OnClickListener. The third is a field kept prefixed with a requestingService string, which
 * reports its text to a Handler when focus leaves. Editable fields are registered with the shared
 * dragArea, shadow and suggestionBox, and each gets an id from
 * EditContactActivity.getDraggableId().
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.activities.EditContactActivity;
import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.util.BCRUtil;

import java.util.ArrayList;
import java.util.List;

public class StaticFormPane extends LinearLayout {
    private List<DraggableEditText> editTextList;
    private LinearLayout fieldArea;
    private Context context;
    private DragArea dragArea;
    private DraggableTag shadow;
    private LinearLayout suggestionBox;
    private BCRTextView companymandatory_desp, chooseCompanyBtn;
    private LinearLayout sformpane_parent_layout;

    public StaticFormPane(Context context, String paneCaption, DragArea dragArea, DraggableTag shadow, LinearLayout suggestionBox) {
        super(context);
        this.context = context;
        this.dragArea = dragArea;
        this.shadow = shadow;
        this.suggestionBox = suggestionBox;
        initLayout(paneCaption);
    }

    /**
     * The row's choose-company button is made visible only when the caption exactly equals the
     * company_capt string resource.
     */
    private LinearLayout getFormItem(String caption, String value, boolean isEditable, final View.OnClickListener listener) {
        LinearLayout params = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edittext_with_caption, this, false);
        if (params != null) {
            final BCRTextView chooseCompanyEventBtn = (BCRTextView)params.findViewById(R.id.chooseCompany);
            if (caption.equals(getResources().getString(R.string.company_capt))) {
                if (chooseCompanyEventBtn != null) {
                    chooseCompanyEventBtn.setVisibility(View.VISIBLE);
                }
            }
            BCRTextView bcrTextView = (BCRTextView) params.findViewById(R.id.edittext_caption);
            bcrTextView.setText(caption);

            final DraggableEditText editText = (DraggableEditText) params.findViewById(R.id.edit_text_value_edit);
            // a completed tap (down followed by up) triggers the listener
            editText.setOnTouchListener(new View.OnTouchListener() {
                // This flag belongs to this row's listener instance. Only DOWN and UP change it,
                // so a gesture that ends without UP leaves it set.
                boolean isTouchDown=false;
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isTouchDown=true;
                            break;
                        case MotionEvent.ACTION_UP:
                            if(isTouchDown){
                                listener.onClick(view);
                                isTouchDown=false;
                            }
                            break;
                    }
                    // Returning false still lets the EditText handle the touch for focus and
                    // cursor placement.
                    return false;
                }
            });
            // An editable row takes part in drag and suggestions and accepts typed text. A
            // read-only row gets TYPE_NULL and stays clickable, so the listener is its only
            // interaction.
            if (isEditable) {
                editText.setClickable(false);
                editText.setDragArea(dragArea, shadow);
                editText.setEditTextId(EditContactActivity.getDraggableId());
                editText.setSuggestionBox(suggestionBox);
                editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            } else {
                editText.setInputType(InputType.TYPE_NULL);
                editText.setClickable(true);
            }
            // The button passes the row's EditText, not the button, as the view. The listener
            // therefore receives the same field whether the user tapped the field or the button.
            chooseCompanyEventBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(editText);
                }
            });
            editText.setText(BCRUtil.trim(value));
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editTextList.add(editText);
        }
        return params;
    }

    /**
     * Only a null caption hides the caption and the separator line. An empty string keeps both
     * visible.
     */
    private void initLayout(String caption) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.static_form_pane, this, true);
        sformpane_parent_layout = findViewById(R.id.sformpane_parent_layout);
        BCRTextView captionTextView = (BCRTextView) findViewById(R.id.pane_caption);
        companymandatory_desp = findViewById(R.id.companymandatory_desp);
        chooseCompanyBtn = findViewById(R.id.chooseCompany);
        View sepView = (View) findViewById(R.id.seperator_line);
        if (caption != null) {
            captionTextView.setText(caption);
        } else {
            sepView.setVisibility(GONE);
            captionTextView.setVisibility(GONE);
        }
        fieldArea = (LinearLayout) findViewById(R.id.field_area);
        editTextList = new ArrayList<>();
    }

    /**
     * Adds a fully editable, draggable row with no click handling.
     */
    public void addFormItem(String caption, String value) {
        fieldArea.addView(getFormItem(caption, value));
    }

    public List<DraggableEditText> getEditTextList() {
        return editTextList;
    }

    /**
     * Removes only the row view at position i in fieldArea. editTextList keeps the removed field's
     * entry, so the list and the row positions no longer line up after this call.
     */
    public void removeFormItemAtIndex(int i){
        fieldArea.removeViewAt(i);
    }

    public void setEditTextList(List<DraggableEditText> editTextList) {
        this.editTextList = editTextList;
    }

    /**
     * The 20 px left and right margins are raw pixels, not converted from dp. The parent layout's
     * params are replaced outright, and nothing happens if that view is absent.
     */
    public void setMarginBottomInLayout(int margin) {
        ViewGroup.MarginLayoutParams marginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginParams.setMargins(20, 0, 20, margin);
        if (sformpane_parent_layout != null) {
            sformpane_parent_layout.setLayoutParams(marginParams);
        }
    }

    /**
     * Only reveals the notice. No method here hides it again.
     */
    public void showCompanyMandatoryView() {
        if (companymandatory_desp != null) {
            companymandatory_desp.setVisibility(VISIBLE);
        }
    }

    /**
     * Counts the row views in fieldArea, which can differ from editTextList.size() after
     * removeFormItemAtIndex.
     */
    public int size() {
        return fieldArea.getChildCount();
    }

    public void addFormItem(String caption, String value, boolean isEditable, final View.OnClickListener listener) {
        fieldArea.addView(getFormItem(caption, value, isEditable, listener));
    }

    public void addFormItem(String caption, String value, String requestingService, Handler handler) {
        fieldArea.addView(getFormItem(caption, value, requestingService, handler));
    }

    private LinearLayout getFormItem(String caption, String value) {
        LinearLayout params = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edittext_with_caption, this, false);
        if (params != null) {
            BCRTextView captiontv = (BCRTextView) params.findViewById(R.id.edittext_caption);
            captiontv.setText(caption);
            DraggableEditText editText = (DraggableEditText) params.findViewById(R.id.edit_text_value_edit);
            editText.setText(BCRUtil.trim(value));
            editText.setDragArea(dragArea, shadow);
            editText.setEditTextId(EditContactActivity.getDraggableId());
            editText.setSuggestionBox(suggestionBox);
            editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editTextList.add(editText);
        }
        return params;
    }

    /**
     * An empty caption collapses the caption view to 0 by 0 so it takes no space. An empty value
     * shows requestingService as the initial text.
     */
    private LinearLayout getFormItem(String caption, final String value, final String requestingService, final Handler handler) {
        LinearLayout params = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edittext_with_caption, this, false);
        if (params != null) {
            if (TextUtils.isEmpty(caption)) {
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(0, 0);
                BCRTextView captiontv = (BCRTextView) params.findViewById(R.id.edittext_caption);
                captiontv.setLayoutParams(layoutParam);
            } else {
                BCRTextView captiontv = (BCRTextView) params.findViewById(R.id.edittext_caption);
                captiontv.setText(caption);
            }
            final DraggableEditText editText = (DraggableEditText) params.findViewById(R.id.edit_text_value_edit);
            editText.setText(BCRUtil.trim(value));
            if (TextUtils.isEmpty(value)) {
                editText.setText(requestingService);
            }
            editText.setDragArea(dragArea, shadow);
            editText.setEditTextId(EditContactActivity.getDraggableId());
            editText.setSuggestionBox(suggestionBox);
            editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editTextList.add(editText);
            // on focus the prefix is ensured; on focus loss the text is sent to the handler
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        EditText mEdittext = (EditText) view;
                        if ((mEdittext != null) && (mEdittext.getText() != null) && (editText.getText() != null)) {
                            String uid = mEdittext.getText().toString();
                            // The check uses contains, not startsWith. For example, with
                            // requestingService "X-", the text "42" becomes "X-42" with the cursor
                            // at the end, while "42X-" is left as is.
                            if (!uid.contains(requestingService)) {
                                editText.setText(requestingService + uid);
                                editText.setSelection(editText.getText().length());
                            }

                        }
                    } else {
                        // Every focus loss sends the current text, including the prefix, under the
                        // key "uid" in a new Message, even when the text is unchanged. With a null
                        // handler nothing is sent.
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", editText.getText().toString());
                        if (handler != null) {
                            Message message = new Message();
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }
                }
            });
        }
        return params;
    }
}
