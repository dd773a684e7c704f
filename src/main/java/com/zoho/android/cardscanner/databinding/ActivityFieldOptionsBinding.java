/*
 * Binds the activity_field_options layout to typed fields. inflate builds the view tree and passes
 * it to bind, which looks up three views by resource ID and stores them, with the ConstraintLayout
 * root, in an immutable holder. Callers use getRoot for the whole tree and the public fields for
 * the name format layout and its two BCRTextView views.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCRTextView;

import unnamed.NullPointerErrors;

public final class ActivityFieldOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout nameFormatLayout;

  @NonNull
  public final BCRTextView nameFormatSelected;

  @NonNull
  public final BCRTextView nameFormatTv;

  private ActivityFieldOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout nameFormatLayout, @NonNull BCRTextView nameFormatSelected,
      @NonNull BCRTextView nameFormatTv) {
    this.rootView = rootView;
    this.nameFormatLayout = nameFormatLayout;
    this.nameFormatSelected = nameFormatSelected;
    this.nameFormatTv = nameFormatTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFieldOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFieldOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater create layout params for that container. false keeps the
    // view detached, so only attachToParent decides whether it is added, and parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_field_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFieldOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its ID to id before searching, so breaking out of this labelled block
    // leaves id naming the first absent view. Views are checked in the order name_format_layout,
    // name_format_selected, name_format_tv.
    missingId: {
      id = R.id.name_format_layout;
      ConstraintLayout nameFormatLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameFormatLayout == null) {
        break missingId;
      }

      id = R.id.name_format_selected;
      BCRTextView nameFormatSelected = ViewBindings.findChildViewById(rootView, id);
      if (nameFormatSelected == null) {
        break missingId;
      }

      id = R.id.name_format_tv;
      BCRTextView nameFormatTv = ViewBindings.findChildViewById(rootView, id);
      if (nameFormatTv == null) {
        break missingId;
      }

      // The cast requires the root handed to bind to be a ConstraintLayout.
      return new ActivityFieldOptionsBinding((ConstraintLayout) rootView, nameFormatLayout,
          nameFormatSelected, nameFormatTv);
    }
    // getResourceName turns the failing numeric ID into its resource name for the message. The
    // null return is reached only if throwNullPointer returns normally.
    String missingId = rootView.getResources().getResourceName(id);
    NullPointerErrors.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
