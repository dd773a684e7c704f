/*
 * Holds typed references to the toolbar, its title and the attach, next and send icons of a
 * support screen, plus the SupportModel they are bound to. A subclass builds it from the inflated
 * root and sets the model through setDefaultImpl.
 */
package com.zoho.zanalytics.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zoho.zanalytics.SupportModel;

public abstract class SupportLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivAttach;

  @NonNull
  public final ImageView ivNavigateNext;

  @NonNull
  public final ImageView ivSend;

  @NonNull
  public final TextView mainToolbarTitle;

  @NonNull
  public final Toolbar sentimentToolbar;

  @Bindable
  protected SupportModel mDefaultImpl;

  protected SupportLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivAttach, ImageView ivNavigateNext, ImageView ivSend, RelativeLayout mainMarginLayout,
      TextView mainToolbarTitle, ProgressBar progress, FrameLayout sentimentContainer,
      Toolbar sentimentToolbar) {
    // The root and local field count go to ViewDataBinding before any view field is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAttach = ivAttach;
    this.ivNavigateNext = ivNavigateNext;
    this.ivSend = ivSend;
    this.mainToolbarTitle = mainToolbarTitle;
    this.sentimentToolbar = sentimentToolbar;
  }

  /**
   * Accepts null, per the annotation.
   */
  public abstract void setDefaultImpl(@Nullable SupportModel defaultImpl);

}
