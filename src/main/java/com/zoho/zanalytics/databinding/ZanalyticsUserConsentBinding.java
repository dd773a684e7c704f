/*
 * Holds the logo and privacy image views of a user consent screen, plus the UserConsentModel whose
 * drawables fill them. A subclass supplies the views from the inflated layout and assigns the
 * model.
 */
package com.zoho.zanalytics.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zoho.zanalytics.UserConsentModel;

public abstract class ZanalyticsUserConsentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ImageView privacyImage;

  @Bindable
  protected UserConsentModel mDialogVar;

  protected ZanalyticsUserConsentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView logoImage, ImageView privacyImage, Button reviewAction,
      TextView userConsentDescription, TextView userConsentTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.logoImage = logoImage;
    this.privacyImage = privacyImage;
  }

}
