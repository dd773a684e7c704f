/*
 * Gives typed access to the account-picker screen's views: the empty caption, the refresh
 * container, the list and the more-accounts button. They are resolved by bind, which is reached
 * from both inflate methods and either returns a complete binding or throws.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;

/**
 * Binding for R.layout.activity_choose_accounts: the accounts list in its pull-to-refresh container, the empty caption and the next-page button.
 */
public final class ActivityChooseAccountsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView noAccCapt;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshContainer;

  @NonNull
  public final ListView accountsListView;

  @NonNull
  public final Button moreAccBtn;

  /**
   * Only bind calls this, so every field is non-null once a binding exists.
   */
  private ActivityChooseAccountsBinding(@NonNull LinearLayout rootView, @NonNull TextView noAccCapt, @NonNull SwipeRefreshLayout swipeRefreshContainer, @NonNull ListView accountsListView, @NonNull Button moreAccBtn) {
    this.rootView = rootView;
    this.noAccCapt = noAccCapt;
    this.swipeRefreshContainer = swipeRefreshContainer;
    this.accountsListView = accountsListView;
    this.moreAccBtn = moreAccBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have no parent to turn into LayoutParams,
    // so the caller sets them when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false here and the view is added by hand, so the returned root is
    // always the inflated layout and not the parent.
    View root = inflater.inflate(R.layout.activity_choose_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseAccountsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and the first null breaks out, so only one missing view is
    // reported even when several are absent.
    missingId: {
      id = R.id.no_acc_capt;
      TextView noAccCapt = ViewBindings.findChildViewById(rootView, id);
      if (noAccCapt == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_container;
      SwipeRefreshLayout swipeRefreshContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshContainer == null) {
        break missingId;
      }

      // For example, if this list is absent, id already equals R.id.accounts_list_view when the
      // block is left, and the exception names accounts_list_view.
      id = R.id.accounts_list_view;
      ListView accountsListView = ViewBindings.findChildViewById(rootView, id);
      if (accountsListView == null) {
        break missingId;
      }

      id = R.id.more_acc_btn;
      Button moreAccBtn = ViewBindings.findChildViewById(rootView, id);
      if (moreAccBtn == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new ActivityChooseAccountsBinding((LinearLayout) rootView, noAccCapt, swipeRefreshContainer, accountsListView, moreAccBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
