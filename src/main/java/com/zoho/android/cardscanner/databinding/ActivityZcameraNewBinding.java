/*
 * Binds the activity_zcamera_new layout, whose RelativeLayout root holds capture, contact,
 * gallery, manual/auto, settings and flash controls, plus top and bottom bars, tip views and an
 * overlay. inflate builds the tree and hands it to bind. bind finds twenty-five views by ID in a
 * fixed order and passes them to the private constructor. Every field is final and non-null once a
 * binding exists, so callers can use the fields without checks. If any lookup fails, bind reports
 * the first absent ID and builds no binding.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.TipLineView;

import unnamed.NullPointerErrors;

public final class ActivityZcameraNewBinding implements ViewBinding {
  /**
   * Private and returned by getRoot typed as RelativeLayout. It is the same object passed to bind
   * and is cast there.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Several controls come as a pair: a Button or ImageView field and a LinearLayout field with a
   * matching name. Each member of a pair is looked up separately by its own ID, so removing either
   * ID from the layout makes bind fail.
   */
  @NonNull
  public final Button cameraCaptureBtn;

  @NonNull
  public final LinearLayout cameraCaptureLayout;

  @NonNull
  public final ImageView cameraContactBtn;

  @NonNull
  public final LinearLayout cameraContactContainer;

  @NonNull
  public final ImageView cameraGalleryBtn;

  @NonNull
  public final LinearLayout cameraGalleryContainer;

  @NonNull
  public final ImageView cameraManualAutoBtn;

  @NonNull
  public final LinearLayout cameraManualAutoContainer;

  @NonNull
  public final TextView cameraModeTxt;

  @NonNull
  public final ImageView cameraSettingsBtn;

  @NonNull
  public final LinearLayout cameraSettingsContainer;

  /**
   * contactTip, galleryTip and settingsTip are TipLineView views. bind only checks that a view
   * with each ID exists and casts it to TipLineView.
   */
  @NonNull
  public final TipLineView contactTip;

  @NonNull
  public final RelativeLayout controlsBottombar;

  @NonNull
  public final RelativeLayout controlsTopbar;

  @NonNull
  public final ImageView flashSwitch;

  @NonNull
  public final LinearLayout flashSwitchContainer;

  @NonNull
  public final TipLineView galleryTip;

  @NonNull
  public final ConstraintLayout overlayMask;

  /**
   * parentLayout is a separate view found by ID, not rootView. findChildViewById searches only
   * below the root, so it never returns the root itself, even when IDs coincide.
   */
  @NonNull
  public final RelativeLayout parentLayout;

  @NonNull
  public final RelativeLayout preview;

  @NonNull
  public final TextView scanBadgeTxt;

  @NonNull
  public final TextView scanCardTxt;

  @NonNull
  public final TipLineView settingsTip;

  @NonNull
  public final ConstraintLayout tipView;

  /**
   * A Guideline is bound like any visible view, so vert_07 must remain in the layout or bind
   * fails.
   */
  @NonNull
  public final Guideline vert07;

  private ActivityZcameraNewBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cameraCaptureBtn, @NonNull LinearLayout cameraCaptureLayout,
      @NonNull ImageView cameraContactBtn, @NonNull LinearLayout cameraContactContainer,
      @NonNull ImageView cameraGalleryBtn, @NonNull LinearLayout cameraGalleryContainer,
      @NonNull ImageView cameraManualAutoBtn,
      @NonNull LinearLayout cameraManualAutoContainer, @NonNull TextView cameraModeTxt,
      @NonNull ImageView cameraSettingsBtn, @NonNull LinearLayout cameraSettingsContainer,
      @NonNull TipLineView contactTip, @NonNull RelativeLayout controlsBottombar,
      @NonNull RelativeLayout controlsTopbar, @NonNull ImageView flashSwitch,
      @NonNull LinearLayout flashSwitchContainer, @NonNull TipLineView galleryTip,
      @NonNull ConstraintLayout overlayMask, @NonNull RelativeLayout parentLayout,
      @NonNull RelativeLayout preview, @NonNull TextView scanBadgeTxt,
      @NonNull TextView scanCardTxt, @NonNull TipLineView settingsTip,
      @NonNull ConstraintLayout tipView, @NonNull Guideline vert07) {
    this.rootView = rootView;
    this.cameraCaptureBtn = cameraCaptureBtn;
    this.cameraCaptureLayout = cameraCaptureLayout;
    this.cameraContactBtn = cameraContactBtn;
    this.cameraContactContainer = cameraContactContainer;
    this.cameraGalleryBtn = cameraGalleryBtn;
    this.cameraGalleryContainer = cameraGalleryContainer;
    this.cameraManualAutoBtn = cameraManualAutoBtn;
    this.cameraManualAutoContainer = cameraManualAutoContainer;
    this.cameraModeTxt = cameraModeTxt;
    this.cameraSettingsBtn = cameraSettingsBtn;
    this.cameraSettingsContainer = cameraSettingsContainer;
    this.contactTip = contactTip;
    this.controlsBottombar = controlsBottombar;
    this.controlsTopbar = controlsTopbar;
    this.flashSwitch = flashSwitch;
    this.flashSwitchContainer = flashSwitchContainer;
    this.galleryTip = galleryTip;
    this.overlayMask = overlayMask;
    this.parentLayout = parentLayout;
    this.preview = preview;
    this.scanBadgeTxt = scanBadgeTxt;
    this.scanCardTxt = scanCardTxt;
    this.settingsTip = settingsTip;
    this.tipView = tipView;
    this.vert07 = vert07;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityZcameraNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the inflated root gets no parent-generated layout params
    // and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityZcameraNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches the view. addView afterwards appends the view as the
    // parent's last child, so a non-null parent is required whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_zcamera_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityZcameraNewBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is the single failure exit. Each lookup first writes its ID to id, so
    // breaking out leaves id set to the ID that failed. For example, if both flash_switch and
    // tip_view were missing, flash_switch would be reported, because it is checked earlier.
    missingId: {
      id = R.id.camera_capture_btn;
      // findChildViewById returns null when no child has this ID, and then bind stops at the first
      // gap. A view of a different class under this ID throws ClassCastException at the assignment
      // instead.
      Button cameraCaptureBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraCaptureBtn == null) {
        break missingId;
      }

      id = R.id.camera_capture_layout;
      LinearLayout cameraCaptureLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraCaptureLayout == null) {
        break missingId;
      }

      id = R.id.camera_contact_btn;
      ImageView cameraContactBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraContactBtn == null) {
        break missingId;
      }

      id = R.id.camera_contact_container;
      LinearLayout cameraContactContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraContactContainer == null) {
        break missingId;
      }

      id = R.id.camera_gallery_btn;
      ImageView cameraGalleryBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraGalleryBtn == null) {
        break missingId;
      }

      id = R.id.camera_gallery_container;
      LinearLayout cameraGalleryContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraGalleryContainer == null) {
        break missingId;
      }

      id = R.id.camera_manual_auto_btn;
      ImageView cameraManualAutoBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraManualAutoBtn == null) {
        break missingId;
      }

      id = R.id.camera_manual_auto_container;
      LinearLayout cameraManualAutoContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraManualAutoContainer == null) {
        break missingId;
      }

      id = R.id.camera_mode_txt;
      TextView cameraModeTxt = ViewBindings.findChildViewById(rootView, id);
      if (cameraModeTxt == null) {
        break missingId;
      }

      id = R.id.camera_settings_btn;
      ImageView cameraSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsBtn == null) {
        break missingId;
      }

      id = R.id.camera_settings_container;
      LinearLayout cameraSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsContainer == null) {
        break missingId;
      }

      id = R.id.contact_tip;
      TipLineView contactTip = ViewBindings.findChildViewById(rootView, id);
      if (contactTip == null) {
        break missingId;
      }

      id = R.id.controls_bottombar;
      RelativeLayout controlsBottombar = ViewBindings.findChildViewById(rootView, id);
      if (controlsBottombar == null) {
        break missingId;
      }

      id = R.id.controls_topbar;
      RelativeLayout controlsTopbar = ViewBindings.findChildViewById(rootView, id);
      if (controlsTopbar == null) {
        break missingId;
      }

      id = R.id.flash_switch;
      ImageView flashSwitch = ViewBindings.findChildViewById(rootView, id);
      if (flashSwitch == null) {
        break missingId;
      }

      id = R.id.flash_switch_container;
      LinearLayout flashSwitchContainer = ViewBindings.findChildViewById(rootView, id);
      if (flashSwitchContainer == null) {
        break missingId;
      }

      id = R.id.gallery_tip;
      TipLineView galleryTip = ViewBindings.findChildViewById(rootView, id);
      if (galleryTip == null) {
        break missingId;
      }

      id = R.id.overlay_mask;
      ConstraintLayout overlayMask = ViewBindings.findChildViewById(rootView, id);
      if (overlayMask == null) {
        break missingId;
      }

      id = R.id.parent_layout;
      RelativeLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentLayout == null) {
        break missingId;
      }

      id = R.id.preview;
      RelativeLayout preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.scan_badge_txt;
      TextView scanBadgeTxt = ViewBindings.findChildViewById(rootView, id);
      if (scanBadgeTxt == null) {
        break missingId;
      }

      // This resource name has a capital C (scan_Card_txt). R field names are case-sensitive, so
      // the layout ID must match it exactly.
      id = R.id.scan_Card_txt;
      TextView scanCardTxt = ViewBindings.findChildViewById(rootView, id);
      if (scanCardTxt == null) {
        break missingId;
      }

      id = R.id.settings_tip;
      TipLineView settingsTip = ViewBindings.findChildViewById(rootView, id);
      if (settingsTip == null) {
        break missingId;
      }

      id = R.id.tip_view;
      ConstraintLayout tipView = ViewBindings.findChildViewById(rootView, id);
      if (tipView == null) {
        break missingId;
      }

      id = R.id.vert_07;
      Guideline vert07 = ViewBindings.findChildViewById(rootView, id);
      if (vert07 == null) {
        break missingId;
      }

      // Reached only after all twenty-five views were found. The cast requires the root to be a
      // RelativeLayout. Arguments must follow the constructor's parameter order, and many
      // neighbouring parameters share a type (ImageView, LinearLayout, TipLineView,
      // RelativeLayout), so swapping two of them would still compile but bind the wrong views.
      return new ActivityZcameraNewBinding((RelativeLayout) rootView, cameraCaptureBtn,
          cameraCaptureLayout, cameraContactBtn, cameraContactContainer, cameraGalleryBtn,
          cameraGalleryContainer, cameraManualAutoBtn, cameraManualAutoContainer, cameraModeTxt,
          cameraSettingsBtn, cameraSettingsContainer, contactTip, controlsBottombar,
          controlsTopbar, flashSwitch, flashSwitchContainer, galleryTip, overlayMask, parentLayout,
          preview, scanBadgeTxt, scanCardTxt, settingsTip, tipView, vert07);
    }
    // getResourceName turns the failing numeric ID into its full resource name for the message.
    // The null return is reached only if throwNullPointer returns normally.
    String missingId = rootView.getResources().getResourceName(id);
    NullPointerErrors.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
