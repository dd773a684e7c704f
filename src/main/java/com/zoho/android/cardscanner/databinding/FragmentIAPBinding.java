/*
 * Binds twenty-one views from the fragment_i_a_p layout to typed public fields, so callers can
 * reach them without repeated id lookups. inflate builds the view tree and hands its root to bind.
 * bind looks up each required view under that root by id and passes them to the private
 * constructor, which stores them for the life of the binding. If any id is absent, bind throws a
 * NullPointerException that names the first missing id, so a layout that drops or renames one of
 * these ids fails at bind time rather than later.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCRTextView;

public final class FragmentIAPBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot; bind casts the
   * view it is given to ConstraintLayout before storing it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is final and set once in the constructor; bind returns only after
   * every lookup succeeded, so none of them is null in a constructed binding.
   */
  @NonNull
  public final Guideline horGuide5;

  @NonNull
  public final Guideline horz50;

  @NonNull
  public final AppCompatImageView iapClose;

  @NonNull
  public final BCRTextView iapDesc;

  @NonNull
  public final BCRTextView iapPlanName;

  @NonNull
  public final BCRTextView iapPricing;

  @NonNull
  public final LinearLayoutCompat iapPricingLayout;

  @NonNull
  public final BCRTextView iapRestore;

  @NonNull
  public final View iapSeparator;

  @NonNull
  public final AppCompatImageView imageView4;

  @NonNull
  public final BCRTextView privacypolicy;

  @NonNull
  public final LinearLayoutCompat subsMonthlyLayout;

  @NonNull
  public final BCRTextView subsMonthlyPlanName;

  @NonNull
  public final BCRTextView subsMonthlyPricing;

  @NonNull
  public final LinearLayoutCompat subsYearlyLayout;

  @NonNull
  public final BCRTextView subsYearlyPlanName;

  @NonNull
  public final BCRTextView subsYearlyPricing;

  @NonNull
  public final BCRTextView termsandcond;

  @NonNull
  public final BCRTextView textView3;

  @NonNull
  public final Guideline vertGuide3;

  @NonNull
  public final Guideline vertGuide7;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the constructor only stores them.
   */
  private FragmentIAPBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline horGuide5,
      @NonNull Guideline horz50, @NonNull AppCompatImageView iapClose,
      @NonNull BCRTextView iapDesc, @NonNull BCRTextView iapPlanName,
      @NonNull BCRTextView iapPricing, @NonNull LinearLayoutCompat iapPricingLayout,
      @NonNull BCRTextView iapRestore, @NonNull View iapSeparator,
      @NonNull AppCompatImageView imageView4, @NonNull BCRTextView privacypolicy,
      @NonNull LinearLayoutCompat subsMonthlyLayout, @NonNull BCRTextView subsMonthlyPlanName,
      @NonNull BCRTextView subsMonthlyPricing, @NonNull LinearLayoutCompat subsYearlyLayout,
      @NonNull BCRTextView subsYearlyPlanName, @NonNull BCRTextView subsYearlyPricing,
      @NonNull BCRTextView termsandcond, @NonNull BCRTextView textView3,
      @NonNull Guideline vertGuide3, @NonNull Guideline vertGuide7) {
    this.rootView = rootView;
    this.horGuide5 = horGuide5;
    this.horz50 = horz50;
    this.iapClose = iapClose;
    this.iapDesc = iapDesc;
    this.iapPlanName = iapPlanName;
    this.iapPricing = iapPricing;
    this.iapPricingLayout = iapPricingLayout;
    this.iapRestore = iapRestore;
    this.iapSeparator = iapSeparator;
    this.imageView4 = imageView4;
    this.privacypolicy = privacypolicy;
    this.subsMonthlyLayout = subsMonthlyLayout;
    this.subsMonthlyPlanName = subsMonthlyPlanName;
    this.subsMonthlyPricing = subsMonthlyPricing;
    this.subsYearlyLayout = subsYearlyLayout;
    this.subsYearlyPlanName = subsYearlyPlanName;
    this.subsYearlyPricing = subsYearlyPricing;
    this.termsandcond = termsandcond;
    this.textView3 = textView3;
    this.vertGuide3 = vertGuide3;
    this.vertGuide7 = vertGuide7;
  }

  /**
   * Returns the same root instance on every call; each other field is a view that bind found under
   * it.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false even when a parent is given, so LayoutInflater uses the
   * parent only to build layout params for the root. The view is then added to the parent only
   * when attachToParent is true. The result comes from bind, so bind's failure rules apply here
   * too.
   */
  @NonNull
  public static FragmentIAPBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_i_a_p, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a view already inflated from this layout and looks up the twenty-one required views in
   * a fixed order, from horGuide5 to vertGuide7; it builds the binding only when all of them are
   * present.
   */
  @NonNull
  public static FragmentIAPBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the error can name the view that is missing.
    int id;
    // A failed lookup breaks out of this labelled block with id still holding the id it tried; the
    // block never ends normally because its last statement returns. For example, if iap_desc is
    // absent, horGuide5 through iapClose are found, id is set to R.id.iap_desc, the null check
    // breaks out, and no later lookup runs.
    missingId: {
      id = R.id.horGuide5;
      Guideline horGuide5 = ViewBindings.findChildViewById(rootView, id);
      if (horGuide5 == null) {
        break missingId;
      }

      // Field names drop the underscores of the resource ids, so horz_50 is stored as horz50.
      id = R.id.horz_50;
      Guideline horz50 = ViewBindings.findChildViewById(rootView, id);
      if (horz50 == null) {
        break missingId;
      }

      id = R.id.iap_close;
      AppCompatImageView iapClose = ViewBindings.findChildViewById(rootView, id);
      if (iapClose == null) {
        break missingId;
      }

      id = R.id.iap_desc;
      BCRTextView iapDesc = ViewBindings.findChildViewById(rootView, id);
      if (iapDesc == null) {
        break missingId;
      }

      id = R.id.iap_plan_name;
      BCRTextView iapPlanName = ViewBindings.findChildViewById(rootView, id);
      if (iapPlanName == null) {
        break missingId;
      }

      id = R.id.iap_pricing;
      BCRTextView iapPricing = ViewBindings.findChildViewById(rootView, id);
      if (iapPricing == null) {
        break missingId;
      }

      id = R.id.iap_pricing_layout;
      LinearLayoutCompat iapPricingLayout = ViewBindings.findChildViewById(rootView, id);
      if (iapPricingLayout == null) {
        break missingId;
      }

      id = R.id.iap_restore;
      BCRTextView iapRestore = ViewBindings.findChildViewById(rootView, id);
      if (iapRestore == null) {
        break missingId;
      }

      id = R.id.iap_separator;
      View iapSeparator = ViewBindings.findChildViewById(rootView, id);
      if (iapSeparator == null) {
        break missingId;
      }

      id = R.id.imageView4;
      AppCompatImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.privacypolicy;
      BCRTextView privacypolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacypolicy == null) {
        break missingId;
      }

      id = R.id.subs_monthly_layout;
      LinearLayoutCompat subsMonthlyLayout = ViewBindings.findChildViewById(rootView, id);
      if (subsMonthlyLayout == null) {
        break missingId;
      }

      id = R.id.subs_monthly_plan_name;
      BCRTextView subsMonthlyPlanName = ViewBindings.findChildViewById(rootView, id);
      if (subsMonthlyPlanName == null) {
        break missingId;
      }

      id = R.id.subs_monthly_pricing;
      BCRTextView subsMonthlyPricing = ViewBindings.findChildViewById(rootView, id);
      if (subsMonthlyPricing == null) {
        break missingId;
      }

      id = R.id.subs_yearly_layout;
      LinearLayoutCompat subsYearlyLayout = ViewBindings.findChildViewById(rootView, id);
      if (subsYearlyLayout == null) {
        break missingId;
      }

      id = R.id.subs_yearly_plan_name;
      BCRTextView subsYearlyPlanName = ViewBindings.findChildViewById(rootView, id);
      if (subsYearlyPlanName == null) {
        break missingId;
      }

      id = R.id.subs_yearly_pricing;
      BCRTextView subsYearlyPricing = ViewBindings.findChildViewById(rootView, id);
      if (subsYearlyPricing == null) {
        break missingId;
      }

      id = R.id.termsandcond;
      BCRTextView termsandcond = ViewBindings.findChildViewById(rootView, id);
      if (termsandcond == null) {
        break missingId;
      }

      id = R.id.textView3;
      BCRTextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.vertGuide3;
      Guideline vertGuide3 = ViewBindings.findChildViewById(rootView, id);
      if (vertGuide3 == null) {
        break missingId;
      }

      id = R.id.vertGuide7;
      Guideline vertGuide7 = ViewBindings.findChildViewById(rootView, id);
      if (vertGuide7 == null) {
        break missingId;
      }

      // The cast assumes this layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new FragmentIAPBinding((ConstraintLayout) rootView, horGuide5, horz50, iapClose,
          iapDesc, iapPlanName, iapPricing, iapPricingLayout, iapRestore, iapSeparator, imageView4,
          privacypolicy, subsMonthlyLayout, subsMonthlyPlanName, subsMonthlyPricing,
          subsYearlyLayout, subsYearlyPlanName, subsYearlyPricing, termsandcond, textView3,
          vertGuide3, vertGuide7);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // the layout id rather than a raw integer; only the first missing id is ever reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
