/*
 * Binds the views of the activity_zfeedback layout to typed fields, so callers reach each child
 * without their own id lookups. Control runs one way: either inflate overload builds the view
 * tree, may add it to a parent, and then hands the root to bind. bind looks up every required
 * child by id in a fixed order and calls the private constructor only when all 29 are found. When
 * a lookup fails, the resource name of the first missing id goes to NullPointerErrors, so no
 * partly filled binding is built. An instance holds nothing but the final references to views in
 * one inflated tree.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.CustomTextView;

import unnamed.NullPointerErrors;

/**
 * Each instance belongs to exactly one inflated tree, and its fields stay fixed for its lifetime,
 * so a fresh inflate or bind is needed for every new copy of the layout.
 */
public final class ActivityZfeedbackBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns the same object that bind
   * received after casting it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView addAttachments;

  @NonNull
  public final CustomTextView addInfoCaption;

  @NonNull
  public final CustomTextView appIcon;

  @NonNull
  public final CustomTextView appSeparator;

  @NonNull
  public final CustomTextView appVersionTv;

  /**
   * Held as SwitchCompat, so a view with this id must be that class or a subclass for the typed
   * lookup in bind to succeed.
   */
  @NonNull
  public final SwitchCompat attachLogBtn;

  @NonNull
  public final CustomTextView attachLogCaption;

  @NonNull
  public final LinearLayout attachLogCaptionContainer;

  /**
   * attachLogDivider, emailDivider and view are typed as plain View, so any view class with their
   * ids satisfies bind, and callers get only the base View methods without a cast.
   */
  @NonNull
  public final View attachLogDivider;

  @NonNull
  public final CustomTextView attachmentCaption;

  @NonNull
  public final RelativeLayout attachmentContainer;

  @NonNull
  public final RecyclerView attachmentList;

  @NonNull
  public final AppCompatImageView closeBtn;

  @NonNull
  public final CustomTextView deviceIcon;

  @NonNull
  public final CustomTextView deviceNameTv;

  @NonNull
  public final CustomTextView deviceSeparator;

  @NonNull
  public final View emailDivider;

  @NonNull
  public final Toolbar feedbackToolbar;

  @NonNull
  public final CustomTextView infoCaption;

  @NonNull
  public final ConstraintLayout infoContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final BCREditText userComment;

  @NonNull
  public final BCREditText userEmail;

  /**
   * The four Guideline fields are found like any other child, so they are as required as the
   * visible widgets even though they are only layout anchors.
   */
  @NonNull
  public final Guideline verticalEndGuide;

  @NonNull
  public final Guideline verticalEndGuideList;

  @NonNull
  public final Guideline verticalStartGuide;

  @NonNull
  public final Guideline verticalStartGuideList;

  @NonNull
  public final View view;

  @NonNull
  public final CustomTextView viewLogBtn;

  /**
   * Private, so bind is the only way to get an instance, and by then every argument has been
   * checked against null.
   */
  private ActivityZfeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView addAttachments, @NonNull CustomTextView addInfoCaption,
      @NonNull CustomTextView appIcon, @NonNull CustomTextView appSeparator,
      @NonNull CustomTextView appVersionTv, @NonNull SwitchCompat attachLogBtn,
      @NonNull CustomTextView attachLogCaption,
      @NonNull LinearLayout attachLogCaptionContainer, @NonNull View attachLogDivider,
      @NonNull CustomTextView attachmentCaption, @NonNull RelativeLayout attachmentContainer,
      @NonNull RecyclerView attachmentList, @NonNull AppCompatImageView closeBtn,
      @NonNull CustomTextView deviceIcon, @NonNull CustomTextView deviceNameTv,
      @NonNull CustomTextView deviceSeparator, @NonNull View emailDivider,
      @NonNull Toolbar feedbackToolbar, @NonNull CustomTextView infoCaption,
      @NonNull ConstraintLayout infoContainer, @NonNull ScrollView scrollView,
      @NonNull BCREditText userComment, @NonNull BCREditText userEmail,
      @NonNull Guideline verticalEndGuide, @NonNull Guideline verticalEndGuideList,
      @NonNull Guideline verticalStartGuide, @NonNull Guideline verticalStartGuideList,
      @NonNull View view, @NonNull CustomTextView viewLogBtn) {
    // Plain assignments with no other work, so their order has no effect.
    this.rootView = rootView;
    this.addAttachments = addAttachments;
    this.addInfoCaption = addInfoCaption;
    this.appIcon = appIcon;
    this.appSeparator = appSeparator;
    this.appVersionTv = appVersionTv;
    this.attachLogBtn = attachLogBtn;
    this.attachLogCaption = attachLogCaption;
    this.attachLogCaptionContainer = attachLogCaptionContainer;
    this.attachLogDivider = attachLogDivider;
    this.attachmentCaption = attachmentCaption;
    this.attachmentContainer = attachmentContainer;
    this.attachmentList = attachmentList;
    this.closeBtn = closeBtn;
    this.deviceIcon = deviceIcon;
    this.deviceNameTv = deviceNameTv;
    this.deviceSeparator = deviceSeparator;
    this.emailDivider = emailDivider;
    this.feedbackToolbar = feedbackToolbar;
    this.infoCaption = infoCaption;
    this.infoContainer = infoContainer;
    this.scrollView = scrollView;
    this.userComment = userComment;
    this.userEmail = userEmail;
    this.verticalEndGuide = verticalEndGuide;
    this.verticalEndGuideList = verticalEndGuideList;
    this.verticalStartGuide = verticalStartGuide;
    this.verticalStartGuideList = verticalStartGuideList;
    this.view = view;
    this.viewLogBtn = viewLogBtn;
  }

  /**
   * This is the tree root the caller must attach or pass to the host when inflate was called
   * without a parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument overload with a null parent and no attachment, so the root gets no
   * layout params from a parent and the caller must place it in a hierarchy itself.
   */
  @NonNull
  public static ActivityZfeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityZfeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here even when attachToParent is set, so the inflater only reads layout
    // params from parent and the real attachment happens on the next lines; inflate therefore
    // returns the layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_zfeedback, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so that case needs a non-null parent; the view
      // is added before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches rootView for each required id in turn and builds the binding from the results;
   * rootView must be the ConstraintLayout root of this layout, because it is cast to that class at
   * the end.
   */
  @NonNull
  public static ActivityZfeedbackBinding bind(@NonNull View rootView) {
    // Each lookup that finds nothing leaves the block with the missing id kept in "id".
    int id;
    missingId: {
      id = R.id.add_attachments;
      // findChildViewById is generic, so the expected class comes from the local variable; a view
      // that has this id but a different class fails the cast here instead of returning null.
      AppCompatImageView addAttachments = ViewBindings.findChildViewById(rootView, id);
      if (addAttachments == null) {
        break missingId;
      }

      id = R.id.addInfoCaption;
      CustomTextView addInfoCaption = ViewBindings.findChildViewById(rootView, id);
      if (addInfoCaption == null) {
        break missingId;
      }

      id = R.id.app_icon;
      CustomTextView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.app_separator;
      CustomTextView appSeparator = ViewBindings.findChildViewById(rootView, id);
      if (appSeparator == null) {
        break missingId;
      }

      id = R.id.appVersionTv;
      CustomTextView appVersionTv = ViewBindings.findChildViewById(rootView, id);
      if (appVersionTv == null) {
        break missingId;
      }

      id = R.id.attach_log_btn;
      SwitchCompat attachLogBtn = ViewBindings.findChildViewById(rootView, id);
      if (attachLogBtn == null) {
        break missingId;
      }

      id = R.id.attachLogCaption;
      CustomTextView attachLogCaption = ViewBindings.findChildViewById(rootView, id);
      if (attachLogCaption == null) {
        break missingId;
      }

      id = R.id.attachLogCaptionContainer;
      LinearLayout attachLogCaptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachLogCaptionContainer == null) {
        break missingId;
      }

      id = R.id.attachLogDivider;
      View attachLogDivider = ViewBindings.findChildViewById(rootView, id);
      if (attachLogDivider == null) {
        break missingId;
      }

      id = R.id.attachmentCaption;
      CustomTextView attachmentCaption = ViewBindings.findChildViewById(rootView, id);
      if (attachmentCaption == null) {
        break missingId;
      }

      id = R.id.attachmentContainer;
      RelativeLayout attachmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (attachmentContainer == null) {
        break missingId;
      }

      id = R.id.attachmentList;
      RecyclerView attachmentList = ViewBindings.findChildViewById(rootView, id);
      if (attachmentList == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      AppCompatImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.device_icon;
      CustomTextView deviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceIcon == null) {
        break missingId;
      }

      id = R.id.deviceNameTv;
      CustomTextView deviceNameTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTv == null) {
        break missingId;
      }

      id = R.id.device_separator;
      CustomTextView deviceSeparator = ViewBindings.findChildViewById(rootView, id);
      if (deviceSeparator == null) {
        break missingId;
      }

      id = R.id.emailDivider;
      View emailDivider = ViewBindings.findChildViewById(rootView, id);
      if (emailDivider == null) {
        break missingId;
      }

      id = R.id.feedbackToolbar;
      Toolbar feedbackToolbar = ViewBindings.findChildViewById(rootView, id);
      if (feedbackToolbar == null) {
        break missingId;
      }

      id = R.id.infoCaption;
      CustomTextView infoCaption = ViewBindings.findChildViewById(rootView, id);
      if (infoCaption == null) {
        break missingId;
      }

      id = R.id.infoContainer;
      ConstraintLayout infoContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.userComment;
      BCREditText userComment = ViewBindings.findChildViewById(rootView, id);
      if (userComment == null) {
        break missingId;
      }

      id = R.id.userEmail;
      BCREditText userEmail = ViewBindings.findChildViewById(rootView, id);
      if (userEmail == null) {
        break missingId;
      }

      id = R.id.verticalEndGuide;
      Guideline verticalEndGuide = ViewBindings.findChildViewById(rootView, id);
      if (verticalEndGuide == null) {
        break missingId;
      }

      id = R.id.verticalEndGuideList;
      Guideline verticalEndGuideList = ViewBindings.findChildViewById(rootView, id);
      if (verticalEndGuideList == null) {
        break missingId;
      }

      id = R.id.verticalStartGuide;
      Guideline verticalStartGuide = ViewBindings.findChildViewById(rootView, id);
      if (verticalStartGuide == null) {
        break missingId;
      }

      id = R.id.verticalStartGuideList;
      Guideline verticalStartGuideList = ViewBindings.findChildViewById(rootView, id);
      if (verticalStartGuideList == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = R.id.viewLogBtn;
      CustomTextView viewLogBtn = ViewBindings.findChildViewById(rootView, id);
      if (viewLogBtn == null) {
        break missingId;
      }

      // Only reached when none of the 29 lookups broke out; if rootView is not a ConstraintLayout,
      // this cast throws ClassCastException even though every child was found.
      return new ActivityZfeedbackBinding((ConstraintLayout) rootView, addAttachments,
          addInfoCaption, appIcon, appSeparator, appVersionTv, attachLogBtn, attachLogCaption,
          attachLogCaptionContainer, attachLogDivider, attachmentCaption, attachmentContainer,
          attachmentList, closeBtn, deviceIcon, deviceNameTv, deviceSeparator, emailDivider,
          feedbackToolbar, infoCaption, infoContainer, scrollView, userComment, userEmail,
          verticalEndGuide, verticalEndGuideList, verticalStartGuide, verticalStartGuideList, view,
          viewLogBtn);
    }
    // Only reached through a break, with id holding the first id that was not found in lookup
    // order; for example, if closeBtn and userEmail were both absent, closeBtn comes first and its
    // name is given in package:id/closeBtn form.
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix and the resource name, for example "Missing required view
    // with ID: " followed by the package:id/closeBtn form.
    NullPointerErrors.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
