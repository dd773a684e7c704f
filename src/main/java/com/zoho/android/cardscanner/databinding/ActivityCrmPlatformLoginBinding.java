/*
 * Binds the portal-domain sign-in screen: the text field for the domain and the button that goes
 * on with it. Callers inflate the layout or pass an existing root to bind, and bind returns only
 * when both views exist.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;

/**
 * Binding for R.layout.activity_crm_platform_login: the portal domain field and its proceed button.
 */
public final class ActivityCrmPlatformLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button domainProceedBtn;

  @NonNull
  public final EditText domainTxt;

  /**
   * Only bind calls this, after both lookups succeeded.
   */
  private ActivityCrmPlatformLoginBinding(@NonNull LinearLayout rootView,
      @NonNull Button domainProceedBtn, @NonNull EditText domainTxt) {
    this.rootView = rootView;
    this.domainProceedBtn = domainProceedBtn;
    this.domainTxt = domainTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCrmPlatformLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCrmPlatformLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the binding's root is the inflated view; adding it to the
    // parent is a separate step that needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_crm_platform_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCrmPlatformLoginBinding bind(@NonNull View rootView) {
    int id;
    // The button is checked before the field, so if both are missing, the error names
    // domain_proceed_btn.
    missingId: {
      id = R.id.domain_proceed_btn;
      Button domainProceedBtn = ViewBindings.findChildViewById(rootView, id);
      if (domainProceedBtn == null) {
        break missingId;
      }

      id = R.id.domain_txt;
      EditText domainTxt = ViewBindings.findChildViewById(rootView, id);
      if (domainTxt == null) {
        break missingId;
      }

      // Casting to LinearLayout throws ClassCastException when the layout's root is some other
      // view type.
      return new ActivityCrmPlatformLoginBinding((LinearLayout) rootView, domainProceedBtn,
          domainTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message holds the full resource name from getResourceName for the id that failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
