/*
 * Wraps the two service rows of the service-choice screen, the CRM lead row and the CRM contact
 * row, as typed fields. bind looks them up under the given root and throws with the missing view's
 * name if either is absent. The inflate overloads only create the layout and then defer to bind.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;

/**
 * Binding for R.layout.activity_choose_services_for_accounts: the two services (CRM leads, CRM contacts) to pick from.
 */
public final class ActivityChooseServicesForAccountsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout zohocrmleadLayout;

  @NonNull
  public final LinearLayout zohocrmcontactLayout;

  /**
   * Reached only from bind, after both rows were found.
   */
  private ActivityChooseServicesForAccountsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout zohocrmleadLayout, @NonNull LinearLayout zohocrmcontactLayout) {
    this.rootView = rootView;
    this.zohocrmleadLayout = zohocrmleadLayout;
    this.zohocrmcontactLayout = zohocrmcontactLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseServicesForAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseServicesForAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent only lends layout params, then added only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_choose_services_for_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseServicesForAccountsBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that, on a break, it tells the error which of the two
    // rows was missing.
    missingId: {
      id = R.id.zohocrmlead_layout;
      LinearLayout zohocrmleadLayout = ViewBindings.findChildViewById(rootView, id);
      if (zohocrmleadLayout == null) {
        break missingId;
      }

      id = R.id.zohocrmcontact_layout;
      LinearLayout zohocrmcontactLayout = ViewBindings.findChildViewById(rootView, id);
      if (zohocrmcontactLayout == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityChooseServicesForAccountsBinding((LinearLayout) rootView, zohocrmleadLayout, zohocrmcontactLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout lacking the contact row finds the lead row, breaks at the second check
    // and throws naming zohocrmcontact_layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
