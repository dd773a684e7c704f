/*
 * Binds the crop screen: the frame that holds the crop editor and the proceed button under it.
 * bind checks both ids under the root and returns a binding only when both were found, otherwise
 * it throws with the missing view's name. Each inflate call ends in bind.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;

/**
 * Binding for R.layout.activity_crop_view: the frame that holds the crop editor, and the proceed button.
 */
public final class ActivityCropViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout cropViewLayout;

  @NonNull
  public final Button proceedBtn;

  /**
   * Private; bind is the only caller, after both views were found.
   */
  private ActivityCropViewBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout cropViewLayout, @NonNull Button proceedBtn) {
    this.rootView = rootView;
    this.cropViewLayout = cropViewLayout;
    this.proceedBtn = proceedBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached during inflation; when attachToParent is true, the root is added to the
    // parent here, which fails if the parent is null.
    View root = inflater.inflate(R.layout.activity_crop_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropViewBinding bind(@NonNull View rootView) {
    int id;
    // On the first null lookup, control jumps to the throw with id set to that view's id; later
    // views are not checked.
    missingId: {
      id = R.id.crop_view_layout;
      FrameLayout cropViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (cropViewLayout == null) {
        break missingId;
      }

      id = R.id.proceed_btn;
      Button proceedBtn = ViewBindings.findChildViewById(rootView, id);
      if (proceedBtn == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ActivityCropViewBinding((LinearLayout) rootView, cropViewLayout, proceedBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if proceed_btn is missing, the frame lookup succeeds and this line names
    // proceed_btn.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
