/*
 * Shows a custom field's pick-list options in a bottom sheet and reports the chosen option name
 * back through a listener. The caller must call setCustomField, setPickListOptionList and
 * setCustomFieldUpdateListener before the dialog is built, because setupDialog and onDismiss read
 * all three without null checks. setupDialog preselects the option whose name equals the field's
 * stored value. Each tap reports that option at once. Closing the sheet reports the first option
 * still flagged selected, or null if none is.
 */
package com.zoho.bcr.custom.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.OptionAdaptor;
import com.zoho.bcr.data.CustomField;
import com.zoho.bcr.data.PickListOption;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.CustomFieldItemView;
import com.zoho.zlog.Log;

import java.util.List;

public class PickListBottomSheet extends BottomSheetDialogFragment {

    private CustomField cField;
    private List<PickListOption> pickListOptionList;
    private OptionAdaptor mAdapter;
    private CustomFieldItemView.CustomFieldUpdateListener customFieldUpdateListener;

    /**
     * Turns a drag to the hidden state into a real dismiss, so onDismiss runs and reports the
     * selection just as any other close would.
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

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Only the first selected option is reported; the loop breaks on it. If none is flagged,
        // the listener receives null.
        String selectedOption = null;
        for(PickListOption option : pickListOptionList) {
            if (option.isSelected()) {
                selectedOption = option.getOptionName();
                break;
            }
        }

        Log.d("LOG_CUSTOM_FIELD", "EditContactActivity - Dismissing sheet - Selected option : " + selectedOption);
        customFieldUpdateListener.onFieldUpdateListener(selectedOption);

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

    public void setCustomField(CustomField cField) {
        this.cField = cField;
    }

    public void setCustomFieldUpdateListener(CustomFieldItemView.CustomFieldUpdateListener customFieldUpdateListener) {
        this.customFieldUpdateListener = customFieldUpdateListener;
    }

    public void setPickListOptionList(List<PickListOption> pickListOptionList) {
        this.pickListOptionList = pickListOptionList;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet, null);

        // Makes the content at least one screen tall, using the display height in pixels.
        contentView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels);

        BCRTextView title = contentView.findViewById(R.id.option_title_txt);
        title.setText(cField.getFieldLabel());

        RecyclerView pickListRecyclerView = contentView.findViewById(R.id.recyclerView);
        pickListRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        pickListRecyclerView.setLayoutManager(linearLayoutManager);

        // Preselects an option only when the field has a non-empty stored value and an option name
        // equals it exactly. Only the first match is flagged, and other options' flags are left
        // unchanged. For example, a stored value of "Gold" flags the option named "Gold".
        if(!TextUtils.isEmpty(cField.getFieldValues())) {
            for(int i = 0; i < pickListOptionList.size(); i++) {
                if(cField.getFieldValues().equals(pickListOptionList.get(i).getOptionName())) {
                    PickListOption option = pickListOptionList.get(i);
                    option.setSelected(true);
                    pickListOptionList.set(i, option);
                    break;
                }
            }
        }
        // Each tap reports its option name to the listener straight away, before and apart from
        // the report made on dismiss.
        mAdapter = new OptionAdaptor(pickListOptionList, new OptionAdaptor.OptionListener() {
            @Override
            public void onItemClick(PickListOption option) {
                customFieldUpdateListener.onFieldUpdateListener(option.getOptionName());
            }
        });
        pickListRecyclerView.setAdapter(mAdapter);

        dialog.setContentView(contentView);

        // This must follow setContentView. Before that call the content view has no parent, and
        // that parent's CoordinatorLayout params hold the bottom-sheet behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        // The callback is attached only when the container's behavior is a BottomSheetBehavior.
        // Otherwise a swipe-to-hide would not trigger dismiss().
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }


    }
}
