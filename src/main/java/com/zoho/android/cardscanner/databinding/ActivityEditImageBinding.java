/*
 * Binds the edit-image layout to typed fields. inflate builds the view tree from the layout
 * resource and passes its root to bind, which finds the one required child frame and wraps both in
 * a binding object. Callers then reach the frame through editorLayout and the root through
 * getRoot. bind casts the root to LinearLayout, so the layout's root must be of that type.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;

/**
 * Binding for R.layout.activity_edit_image: the frame that holds the image editor.
 */
public final class ActivityEditImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout editorLayout;

  private ActivityEditImageBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout editorLayout) {
    this.rootView = rootView;
    this.editorLayout = editorLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent set to false, so the parent only supplies layout params; when
    // asked, the root is added to the parent by hand on the next line.
    View root = inflater.inflate(R.layout.activity_edit_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditImageBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets a failed lookup jump to one shared error path, which names the
    // missing ID from resources rather than returning a half-built binding.
    missingId: {
      id = R.id.editor_layout;
      FrameLayout editorLayout = ViewBindings.findChildViewById(rootView, id);
      if (editorLayout == null) {
        break missingId;
      }

      return new ActivityEditImageBinding((LinearLayout) rootView, editorLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
