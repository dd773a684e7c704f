/*
 * Builds a pane of read-only caption and value rows inside the static_name_pane layout, where
 * touching a row's field calls the click listener given for that row. All rows share one
 * listenercalled flag. After any row's listener fires, no row fires again until allowListenerClick
 * clears the flag. editTextList collects every row's field in the order rows were added. The
 * editText field always points at the most recently added row, and changeSFAccount rewrites that
 * one.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.util.BCRUtil;

import java.util.ArrayList;
import java.util.List;

public class StaticAccountPane extends LinearLayout {
    private List<DraggableEditText> editTextList;
    private LinearLayout fieldArea;
    private Context context;
    private DragArea dragArea;
    private DraggableTag shadow;
    private LinearLayout suggestionBox;
    private DraggableEditText editText;
    private boolean isSearchEnabled = true;
    private boolean listenercalled = false;

    public StaticAccountPane(Context context, String header, DragArea dragArea, DraggableTag shadow, LinearLayout suggestionBox) {
        super(context);
        this.context = context;
        this.dragArea = dragArea;
        this.shadow = shadow;
        this.suggestionBox = suggestionBox;
        initLayout(header);
    }

    private LinearLayout getFormItem(String header, String value, final OnClickListener listener) {
        LinearLayout textParams = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.textview_account, this, false);
        if (textParams != null) {
            BCRTextView textInput = (BCRTextView) textParams.findViewById(R.id.textview_acc);
            textInput.setText(header);
            // Overwritten for every row, so after several addFormItem calls only the last row is
            // reachable through this field.
            editText = (DraggableEditText) textParams.findViewById(R.id.edit_text_value);

            if (value != null) {
                if (!TextUtils.isEmpty(value)) {
                    value = BCRUtil.trim(value);
                }
            }
            editText.setText(BCRUtil.trim(value));
            // the listener fires only once until allowListenerClick() is called
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // The flag is per pane, not per row. Touching row A and then row B fires only
                    // A's listener. If the listener is null the flag is not set, so a later touch
                    // is still checked.
                    if (!getListenerCalled(StaticAccountPane.this)) {
                        if (listener != null) {
                            listener.onClick(view);
                            setListenerCalled(StaticAccountPane.this, true);
                        }
                    }
                    // Returning false lets the EditText keep handling the touch itself.
                    return false;
                }
            });
            // TYPE_NULL gives the field no text-entry input type, so it acts as a tappable
            // display.
            editText.setInputType(InputType.TYPE_NULL);
            editText.setClickable(true);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editTextList.add(editText);
        }
        return textParams;
    }

    /**
     * Static accessors that let the anonymous touch listener read and write the flag on a specific
     * pane.
     */
    static boolean getListenerCalled(StaticAccountPane staticAccountPane) {
        return staticAccountPane.listenercalled;
    }

    static void setListenerCalled(StaticAccountPane staticAccountPane, boolean isCalled) {
        staticAccountPane.listenercalled = isCalled;
    }

    private void initLayout(String caption) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.static_name_pane, this, true);
        fieldArea = (LinearLayout) findViewById(R.id.field_area);
        editTextList = new ArrayList<>();
        // Clears the flag so the first touch after construction fires.
        allowListenerClick();
    }

    public void addFormItem(String header, String value, OnClickListener mClickListener) {
        fieldArea.addView(getFormItem(header, value, mClickListener));
    }

    public void allowListenerClick() {
        listenercalled = false;
    }

    /**
     * Only the last added row's field changes. Before any row exists this does nothing.
     */
    public void changeSFAccount(String acc) {
        if (editText != null) {
            editText.setText(acc);
        }
    }

    public List<DraggableEditText> getEditTextList() {
        return editTextList;
    }

    /**
     * Rows added after this call are appended to the new list, and the fields already shown stay
     * in place.
     */
    public void setEditTextList(List<DraggableEditText> editTextList) {
        this.editTextList = editTextList;
    }
}
