/*
 * Binds the name_format_choose_layout views to typed fields: two option rows, a tick image for
 * each, and a title. Both inflate forms produce the view tree and pass its root to bind. bind
 * finds each view by id and either builds the binding or throws a NullPointerException naming the
 * first missing id.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCRTextView;

public final class NameFormatChooseLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each option row and its tick image are separate lookups, so the layout must define both the
   * row id and the tick id for each option.
   */
  @NonNull
  public final LinearLayoutCompat option1;

  @NonNull
  public final AppCompatImageView option1Tick;

  @NonNull
  public final LinearLayoutCompat option2;

  @NonNull
  public final AppCompatImageView option2Tick;

  @NonNull
  public final BCRTextView title;

  private NameFormatChooseLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat option1, @NonNull AppCompatImageView option1Tick,
      @NonNull LinearLayoutCompat option2, @NonNull AppCompatImageView option2Tick,
      @NonNull BCRTextView title) {
    this.rootView = rootView;
    this.option1 = option1;
    this.option1Tick = option1Tick;
    this.option2 = option2;
    this.option2Tick = option2Tick;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NameFormatChooseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NameFormatChooseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root to parent only when attachToParent is true; the parent
    // is still passed so that it can supply layout params for the root.
    View root = inflater.inflate(R.layout.name_format_choose_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NameFormatChooseLayoutBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the error can name the view that is missing.
    int id;
    // Order is option_1, option_1_tick, option_2, option_2_tick, title. If option_2_tick is
    // absent, the first three are found, id ends as R.id.option_2_tick, and title is not searched.
    missingId: {
      id = R.id.option_1;
      LinearLayoutCompat option1 = ViewBindings.findChildViewById(rootView, id);
      if (option1 == null) {
        break missingId;
      }

      id = R.id.option_1_tick;
      AppCompatImageView option1Tick = ViewBindings.findChildViewById(rootView, id);
      if (option1Tick == null) {
        break missingId;
      }

      id = R.id.option_2;
      LinearLayoutCompat option2 = ViewBindings.findChildViewById(rootView, id);
      if (option2 == null) {
        break missingId;
      }

      id = R.id.option_2_tick;
      AppCompatImageView option2Tick = ViewBindings.findChildViewById(rootView, id);
      if (option2Tick == null) {
        break missingId;
      }

      id = R.id.title;
      BCRTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new NameFormatChooseLayoutBinding((ConstraintLayout) rootView, option1, option1Tick,
          option2, option2Tick, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
