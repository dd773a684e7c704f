/*
 * Shows a bottom sheet where the user toggles pick-list options, and on dismiss reports the
 * selected option names as one comma-joined string. The caller must set the field, option list and
 * listener before the dialog is built. setupDialog pre-selects options whose names appear in the
 * field's comma-separated value, binds them to the adapter, and keeps a Select All / Deselect All
 * button in step with the selection. Selection is changed in place on the option objects, and
 * onDismiss reads the final state from the same list. Dragging the sheet fully hidden dismisses
 * the fragment through the behavior callback.
 */
package com.zoho.bcr.custom.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.MultiSelectOptionAdaptor;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.data.PickListOption;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.CustomFieldItemView;

import java.util.List;

/**
 * Creates the bottom sheet fragment to select multiple options
 */
public class MultiSelectionListBottomSheet extends BottomSheetDialogFragment {

    /**
     * The options shown; their selected flags are the sheet's only selection state.
     */
    private List<PickListOption> pickListOptionList;
    private CustomFieldItemView.CustomFieldUpdateListener customFieldUpdateListener;
    private CustomField cField;
    private MultiSelectOptionAdaptor mAdapter;

    /**
     * Turns a drag to the hidden state into a real dismiss, so onDismiss runs and the selection is
     * reported.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Joins the selected names in list order with commas and strips the trailing comma. Example:
     * with A and C selected out of A, B, C, it reports "A,C". When nothing is selected an empty
     * string is reported, so the listener receives a cleared value.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < pickListOptionList.size(); i++) {
            PickListOption option = pickListOptionList.get(i);
            if (option.isSelected()) {
                sb = sb.append(option.getOptionName());
                sb = sb.append(",");
            }
        }
        if(sb.length() > 0) {
            if (sb.charAt(sb.length() - 1) == ',') {
                sb = sb.replace(sb.length() - 1, sb.length(), "");
            }
            customFieldUpdateListener.onFieldUpdateListener(sb.toString());
        } else if(sb.length() == 0) {
            customFieldUpdateListener.onFieldUpdateListener(sb.toString());
        }

    }

    /**
     * Recreated by the system (rotation, process restore), the sheet lacks the field, options and
     * listener that only its caller sets, so it closes instead of showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (cField == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    /**
     * setupDialog reads the label and the current value from this field, so it must be set before
     * the sheet is shown.
     */
    public void setCustomField(CustomField customField) {
        this.cField = customField;
    }

    public void setCustomFieldUpdateListener(CustomFieldItemView.CustomFieldUpdateListener customFieldUpdateListener) {
        this.customFieldUpdateListener = customFieldUpdateListener;
    }

    /**
     * Must be set before showing; setupDialog changes these option objects in place and onDismiss
     * reads them.
     */
    public void setPickListOptionList(List<PickListOption> pickListOptionList) {
        this.pickListOptionList = pickListOptionList;
    }

    /**
     * The content is built here rather than in onCreateView. Its minimum height is the full screen
     * height, so the sheet opens tall.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.multi_select_bottom_sheet, null);
        contentView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels);
        BCRTextView title = contentView.findViewById(R.id.option_title_txt);
        final BCRTextView selectBtn = contentView.findViewById(R.id.option_select_btn);
        title.setText(cField.getFieldLabel());
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pre-selects options whose name exactly equals one of the comma-split values, and leaves
        // already selected options untouched. Matching is case-sensitive and the parts are not
        // trimmed: "A, B" gives "A" and " B", so A is marked but B is not.
        String fieldValues = cField.getFieldValues();
        if (!TextUtils.isEmpty(fieldValues)) {
            String[] values = fieldValues.split(",");
            for (int i = 0; i < pickListOptionList.size(); i++) {
                PickListOption option = pickListOptionList.get(i);
                if (!option.isSelected()) {
                    for (String value : values) {
                        if (value.equals(pickListOptionList.get(i).getOptionName())) {
                            option.setSelected(true);
                            pickListOptionList.set(i, option);
                            break;
                        }
                    }
                }
            }
        }
        // Stores the toggled option at its position and then recomputes the label. The label
        // becomes "Select All" at the first unselected option. Only if the loop counts every
        // option as selected does it become "Deselect All"; for example, 3 of 3 selected gives a
        // count of 3, equal to the size.
        mAdapter = new MultiSelectOptionAdaptor(pickListOptionList, new MultiSelectOptionAdaptor.OptionListener() {
            @Override
            public void onItemClick(PickListOption option, int position) {
                pickListOptionList.set(position, option);
                int selectedCount = 0;
                for(int i=0; i<pickListOptionList.size(); i++) {
                    if(!pickListOptionList.get(i).isSelected()) {
                        selectBtn.setText("Select All");
                        break;
                    } else {
                        selectedCount++;
                    }
                }
                if(selectedCount == pickListOptionList.size()) {
                    selectBtn.setText("Deselect All");
                }
            }
        });
        // The initial label is "Deselect All" only when every option is already selected; an empty
        // or null list leaves the layout's own text.
        if(pickListOptionList != null && pickListOptionList.size()>0) {
            selectBtn.setText("Deselect All");
            for(int i=0; i<pickListOptionList.size(); i++) {
                if(!pickListOptionList.get(i).isSelected()) {
                    selectBtn.setText("Select All");
                    break;
                }
            }
        }
        recyclerView.setAdapter(mAdapter);
        // The button's current label decides the action, which is why the code above keeps it in
        // step with the selection. "Select All" selects every option, anything else clears them
        // all; the label flips and the adapter is refreshed in full.
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectBtn.getText().equals("Select All")) {
                    selectBtn.setText("Deselect All");
                    for (int i = 0; i < pickListOptionList.size(); i++) {
                        PickListOption item = pickListOptionList.get(i);
                        item.setSelected(true);
                        pickListOptionList.set(i, item);
                    }
                    mAdapter.setOptionList(pickListOptionList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    selectBtn.setText("Select All");
                    for (int i = 0; i < pickListOptionList.size(); i++) {
                        PickListOption item = pickListOptionList.get(i);
                        item.setSelected(false);
                        pickListOptionList.set(i, item);
                    }
                    mAdapter.setOptionList(pickListOptionList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        dialog.setContentView(contentView);
        // The content's parent is the bottom sheet container inside a CoordinatorLayout; its
        // BottomSheetBehavior, when present, gets the hide callback.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }
}
