/*
 * Binds the activity_setup_security_question layout. inflate builds the view tree from that
 * layout, and bind resolves eleven views by ID: six Guidelines, an ImageView, a TextView, a Button
 * and two CustomTextViews. bind stores them with the ConstraintLayout root in final public fields.
 * A binding is created only when every one of these views is found; otherwise bind reports the
 * first missing ID instead of building one.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.CustomTextView;

import unnamed.NullPointerErrors;

public final class ActivitySetupSecurityQuestionBinding implements ViewBinding {
  /**
   * Private, and exposed only through getRoot, which narrows the return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guidelines are looked up like any other view, so each guideline ID must stay in the layout or
   * bind fails.
   */
  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final Guideline guideline6;

  @NonNull
  public final Guideline guideline7;

  @NonNull
  public final Guideline guideline8;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView laterTv;

  @NonNull
  public final Button setupButton;

  @NonNull
  public final CustomTextView textView;

  @NonNull
  public final CustomTextView textView2;

  private ActivitySetupSecurityQuestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline3, @NonNull Guideline guideline4, @NonNull Guideline guideline5,
      @NonNull Guideline guideline6, @NonNull Guideline guideline7, @NonNull Guideline guideline8,
      @NonNull ImageView imageView2, @NonNull TextView laterTv, @NonNull Button setupButton,
      @NonNull CustomTextView textView, @NonNull CustomTextView textView2) {
    this.rootView = rootView;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.guideline5 = guideline5;
    this.guideline6 = guideline6;
    this.guideline7 = guideline7;
    this.guideline8 = guideline8;
    this.imageView2 = imageView2;
    this.laterTv = laterTv;
    this.setupButton = setupButton;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetupSecurityQuestionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetupSecurityQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view here. When attachToParent is true the view is added
    // afterwards with addView, so a non-null parent is required in that case.
    View root = inflater.inflate(R.layout.activity_setup_security_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetupSecurityQuestionBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so a break leaves it holding the ID that failed.
    // Because the eleven lookups run in a fixed order, only the first absent view is reported,
    // even when several are missing.
    missingId: {
      id = R.id.guideline3;
      // findChildViewById searches the children of rootView and returns null if no view has this
      // ID, or if rootView is not a ViewGroup. The result is cast to the declared type, so a view
      // of another class under this ID throws ClassCastException instead of reaching the null
      // check.
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.guideline5;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.guideline6;
      Guideline guideline6 = ViewBindings.findChildViewById(rootView, id);
      if (guideline6 == null) {
        break missingId;
      }

      id = R.id.guideline7;
      Guideline guideline7 = ViewBindings.findChildViewById(rootView, id);
      if (guideline7 == null) {
        break missingId;
      }

      id = R.id.guideline8;
      Guideline guideline8 = ViewBindings.findChildViewById(rootView, id);
      if (guideline8 == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.later_tv;
      TextView laterTv = ViewBindings.findChildViewById(rootView, id);
      if (laterTv == null) {
        break missingId;
      }

      id = R.id.setup_button;
      Button setupButton = ViewBindings.findChildViewById(rootView, id);
      if (setupButton == null) {
        break missingId;
      }

      id = R.id.textView;
      CustomTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      CustomTextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The cast assumes the root handed to bind
      // is a ConstraintLayout.
      return new ActivitySetupSecurityQuestionBinding((ConstraintLayout) rootView, guideline3,
          guideline4, guideline5, guideline6, guideline7, guideline8, imageView2, laterTv,
          setupButton, textView, textView2);
    }
    // Converts the failing numeric ID to its package:type/name form for the message. The trailing
    // null return is reached only if throwNullPointer returns normally.
    String missingId = rootView.getResources().getResourceName(id);
    NullPointerErrors.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
