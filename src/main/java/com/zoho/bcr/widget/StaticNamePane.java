/*
 * Builds a pane of editable name fields in static_name_pane, each inflated from
 * edittext_with_hint. The header text becomes the field's hint instead of a separate caption. Each
 * field is registered with the shared drag area, shadow and suggestion box, given an id from
 * EditContactActivity.getDraggableId(), and appended to editTextList in the order rows are added.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.activities.EditContactActivity;
import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.util.BCRUtil;

import java.util.ArrayList;
import java.util.List;

public class StaticNamePane extends LinearLayout {
    private List<DraggableEditText> editTextList;
    private LinearLayout fieldArea;
    private Context context;
    private DragArea dragArea;
    private DraggableTag shadow;
    private LinearLayout suggestionBox;

    public StaticNamePane(Context context, DragArea dragArea, DraggableTag shadow, LinearLayout suggestionBox) {
        super(context);
        this.context = context;
        this.dragArea = dragArea;
        this.shadow = shadow;
        this.suggestionBox = suggestionBox;
        initLayout();
    }

    /**
     * The header appears only as a hint, which Android shows while the field is empty. Once text
     * is present, the field shows no label.
     */
    private LinearLayout getFormItem(String header, String value) {
        LinearLayout params = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edittext_with_hint, this, false);
        if (params != null) {
            DraggableEditText editText = (DraggableEditText) params.findViewById(R.id.edit_text_value_edit);
            editText.setHint(header);
            editText.setText(BCRUtil.trim(value));
            editText.setDragArea(dragArea, shadow);
            editText.setEditTextId(EditContactActivity.getDraggableId());
            editText.setSuggestionBox(suggestionBox);
            // These flags request sentence capitalization and ask the keyboard not to offer
            // suggestions.
            editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editTextList.add(editText);
        }
        return params;
    }

    /**
     * editTextList must be created here, before any addFormItem call, because getFormItem appends
     * to it.
     */
    private void initLayout() {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.static_name_pane, this, true);
        fieldArea = (LinearLayout) findViewById(R.id.field_area);
        editTextList = new ArrayList<>();
    }

    public void addFormItem(String header, String value) {
        fieldArea.addView(getFormItem(header, value));
    }

    public List<DraggableEditText> getEditTextList() {
        return editTextList;
    }

    /**
     * Fields added after this call go into the new list, and fields already on screen are
     * unaffected.
     */
    public void setEditTextList(List<DraggableEditText> editTextList) {
        this.editTextList = editTextList;
    }
}
