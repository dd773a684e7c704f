/*
 * Holds typed references to the buttons, texts, icon and frame of a support dialog, plus the
 * SupportDialogModel those views are bound to. A subclass passes the inflated root and each view
 * into the constructor. The constructor hands the root and local field count to ViewDataBinding
 * and keeps each view in a final field. The subclass then supplies the model through setDialogVar.
 */
package com.zoho.zanalytics.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zoho.zanalytics.SupportDialogModel;

public abstract class SupportDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button janalyticsBugReport;

  @NonNull
  public final Button janalyticsDisableDismiss;

  @NonNull
  public final Button janalyticsDismiss;

  @NonNull
  public final Button janalyticsFeedback;

  @NonNull
  public final TextView janalyticsFeedbackMessage;

  @NonNull
  public final TextView janalyticsFeedbackTitle;

  @NonNull
  public final LinearLayout sentimentFrame;

  @NonNull
  public final ImageView shakeDialogIcon;

  @Bindable
  protected SupportDialogModel mDialogVar;

  protected SupportDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button janalyticsBugReport, Button janalyticsDisableDismiss, Button janalyticsDismiss,
      Button janalyticsFeedback, TextView janalyticsFeedbackMessage, TextView janalyticsFeedbackTitle,
      LinearLayout sentimentFrame, ImageView shakeDialogIcon) {
    // ViewDataBinding takes the root and the count of observable local fields the subclass will
    // track.
    super(_bindingComponent, _root, _localFieldCount);
    this.janalyticsBugReport = janalyticsBugReport;
    this.janalyticsDisableDismiss = janalyticsDisableDismiss;
    this.janalyticsDismiss = janalyticsDismiss;
    this.janalyticsFeedback = janalyticsFeedback;
    this.janalyticsFeedbackMessage = janalyticsFeedbackMessage;
    this.janalyticsFeedbackTitle = janalyticsFeedbackTitle;
    this.sentimentFrame = sentimentFrame;
    this.shakeDialogIcon = shakeDialogIcon;
  }

  /**
   * The annotation allows a null model. What the views show then depends on the implementing
   * subclass.
   */
  public abstract void setDialogVar(@Nullable SupportDialogModel dialogVar);

}
