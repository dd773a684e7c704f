/*
 * A bottom sheet dialog fragment whose dialog opens fully expanded and can be dismissed by
 * touching outside. onActivityCreated registers configureBottomSheet as the show listener. That
 * method then finds the sheet's frame, expands it and, on tablets, narrows the window to its
 * content width.
 */
package com.zoho.bcr.applock.securityqeustions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zoho.bcr.util.DisplayUtils;

public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

  public static void configureBottomSheet(BaseBottomSheetDialogFragment baseBottomSheetDialogFragment, DialogInterface dialog) {
    // Expects the dialog passed to the show listener to be a BottomSheetDialog; the cast fails
    // otherwise.
    assert dialog != null;
    BottomSheetDialog bottomSheet = (BottomSheetDialog) dialog;
    Window window = bottomSheet.getWindow();
    if (window != null) {
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    FrameLayout bottomSheetView =
        bottomSheet.findViewById(R.id.design_bottom_sheet);
    assert bottomSheetView != null;
    BottomSheetBehavior behavior =
            BottomSheetBehavior.from(bottomSheetView);
    assert behavior != null;
    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    // Peek height is set to the sheet's current height, so the collapsed state still shows the
    // whole sheet rather than part of it.
    behavior.setPeekHeight(bottomSheetView.getHeight());
    assert baseBottomSheetDialogFragment.getActivity() != null;
    if (DisplayUtils.isTablet(baseBottomSheetDialogFragment.getActivity())) {
      Window w = bottomSheet.getWindow();
      if (w != null) {
        w.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      }
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Dialog dialog = getDialog();
    if (dialog != null) {
      // Configuration waits until the dialog is shown, since the sheet's frame is looked up inside
      // the shown dialog.
      dialog.setOnShowListener(dialog1 -> configureBottomSheet(BaseBottomSheetDialogFragment.this, dialog1));
    }
    dialog = getDialog();
    if (dialog != null) {
      dialog.setCanceledOnTouchOutside(true);
    }
  }
}
