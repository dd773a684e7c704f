/*
 * Binds one feedback_attachment_item_new layout, with its file name and size texts, its image, the
 * card around the image and a delete button, to typed fields. Either inflate overload builds the
 * tree and calls bind, which looks up the five children in a fixed order. The private constructor
 * runs only if every lookup finds a view; otherwise bind passes the first missing id's resource
 * name to NullPointerErrors. One binding matches one inflated item, so each new copy of the layout
 * needs its own inflate or bind.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.CustomTextView;

import unnamed.NullPointerErrors;

/**
 * Fields are final and set once in the constructor, so a binding never points at views from
 * another inflated item.
 */
public final class FeedbackAttachmentItemNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomTextView attachmentFileName;

  @NonNull
  public final CustomTextView attachmentFileSize;

  @NonNull
  public final AppCompatImageView attachmentImage;

  @NonNull
  public final CardView attachmentImageCard;

  @NonNull
  public final AppCompatImageView deleteAttachmentBtn;

  private FeedbackAttachmentItemNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomTextView attachmentFileName, @NonNull CustomTextView attachmentFileSize,
      @NonNull AppCompatImageView attachmentImage, @NonNull CardView attachmentImageCard,
      @NonNull AppCompatImageView deleteAttachmentBtn) {
    this.rootView = rootView;
    this.attachmentFileName = attachmentFileName;
    this.attachmentFileSize = attachmentFileSize;
    this.attachmentImage = attachmentImage;
    this.attachmentImageCard = attachmentImageCard;
    this.deleteAttachmentBtn = deleteAttachmentBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackAttachmentItemNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackAttachmentItemNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets parent supply layout params; the root is
    // attached below only when asked, and a true flag with a null parent would fail at addView.
    View root = inflater.inflate(R.layout.feedback_attachment_item_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackAttachmentItemNewBinding bind(@NonNull View rootView) {
    // Each lookup that finds nothing leaves the block with the missing id kept in "id".
    int id;
    missingId: {
      // Each lookup uses the class of its local variable, so a view with this id must be a
      // CustomTextView or a subclass, or the assignment throws ClassCastException.
      id = R.id.attachment_file_name;
      CustomTextView attachmentFileName = ViewBindings.findChildViewById(rootView, id);
      if (attachmentFileName == null) {
        break missingId;
      }

      id = R.id.attachment_file_size;
      CustomTextView attachmentFileSize = ViewBindings.findChildViewById(rootView, id);
      if (attachmentFileSize == null) {
        break missingId;
      }

      id = R.id.attachment_image;
      AppCompatImageView attachmentImage = ViewBindings.findChildViewById(rootView, id);
      if (attachmentImage == null) {
        break missingId;
      }

      // attachmentImage and attachmentImageCard are looked up separately among rootView's
      // children, so both ids must be present in the layout whatever their nesting.
      id = R.id.attachment_image_card;
      CardView attachmentImageCard = ViewBindings.findChildViewById(rootView, id);
      if (attachmentImageCard == null) {
        break missingId;
      }

      id = R.id.deleteAttachmentBtn;
      AppCompatImageView deleteAttachmentBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteAttachmentBtn == null) {
        break missingId;
      }

      // Reached only after all five lookups return non-null; rootView itself must be a
      // ConstraintLayout for this cast to succeed.
      return new FeedbackAttachmentItemNewBinding((ConstraintLayout) rootView, attachmentFileName,
          attachmentFileSize, attachmentImage, attachmentImageCard, deleteAttachmentBtn);
    }
    // getResourceName turns the failing integer id back into its package:id/entry name, for
    // example the attachment_image_card entry when the card is the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    NullPointerErrors.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
