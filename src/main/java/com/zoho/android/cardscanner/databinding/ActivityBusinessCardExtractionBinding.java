/*
 * Holds typed references to the views of the business-card extraction screen, looked up once in
 * bind so callers need no findViewById. Both inflate methods end in bind, which stops at the first
 * missing view and names it.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;

/**
 * Binding for R.layout.activity_business_card_extraction: the card image under its reveal overlay, and the status line.
 */
public final class ActivityBusinessCardExtractionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView cardImage;

  @NonNull
  public final View revealOverlay;

  @NonNull
  public final TextView statusText;

  /**
   * Private, so every instance comes from bind after all three views were found.
   */
  private ActivityBusinessCardExtractionBinding(@NonNull FrameLayout rootView, @NonNull ImageView cardImage, @NonNull View revealOverlay, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.cardImage = cardImage;
    this.revealOverlay = revealOverlay;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBusinessCardExtractionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBusinessCardExtractionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false, so the parent only supplies layout params. The view
    // is added afterwards when asked, and then a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_business_card_extraction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBusinessCardExtractionBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup jumps past the return to the error below, with id still holding the view
    // that was not found.
    missingId: {
      id = R.id.card_image;
      ImageView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.reveal_overlay;
      View revealOverlay = ViewBindings.findChildViewById(rootView, id);
      if (revealOverlay == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new ActivityBusinessCardExtractionBinding((FrameLayout) rootView, cardImage, revealOverlay, statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without status_text passes the first two lookups and fails here with
    // that view's full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
