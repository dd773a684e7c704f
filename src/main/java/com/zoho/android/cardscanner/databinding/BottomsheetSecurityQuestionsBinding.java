/*
 * Binds the bottomsheet_security_questions layout's caption, done button and question list to
 * typed fields. inflate builds the tree and passes it to bind, which finds the three children in a
 * fixed order and builds the binding only when all are present; otherwise it reports the first
 * missing id through NullPointerErrors.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCRTextView;

import unnamed.NullPointerErrors;

public final class BottomsheetSecurityQuestionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BCRTextView chooseQuestionCaption;

  @NonNull
  public final BCRTextView doneBtn;

  @NonNull
  public final RecyclerView securityQuestionsList;

  /**
   * Reached only from bind after every lookup succeeded, so the three child fields are never null.
   */
  private BottomsheetSecurityQuestionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull BCRTextView chooseQuestionCaption, @NonNull BCRTextView doneBtn,
      @NonNull RecyclerView securityQuestionsList) {
    this.rootView = rootView;
    this.chooseQuestionCaption = chooseQuestionCaption;
    this.doneBtn = doneBtn;
    this.securityQuestionsList = securityQuestionsList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomsheetSecurityQuestionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomsheetSecurityQuestionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params here; adding to parent happens just below and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.bottomsheet_security_questions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomsheetSecurityQuestionsBinding bind(@NonNull View rootView) {
    // Each lookup that finds nothing leaves the block with the missing id kept in "id".
    int id;
    missingId: {
      // Lookup order sets which id is reported: if both doneBtn and securityQuestionsList are
      // absent, doneBtn is named because it is checked first.
      id = R.id.chooseQuestionCaption;
      BCRTextView chooseQuestionCaption = ViewBindings.findChildViewById(rootView, id);
      if (chooseQuestionCaption == null) {
        break missingId;
      }

      id = R.id.doneBtn;
      BCRTextView doneBtn = ViewBindings.findChildViewById(rootView, id);
      if (doneBtn == null) {
        break missingId;
      }

      id = R.id.securityQuestionsList;
      RecyclerView securityQuestionsList = ViewBindings.findChildViewById(rootView, id);
      if (securityQuestionsList == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws after all three children were
      // found.
      return new BottomsheetSecurityQuestionsBinding((ConstraintLayout) rootView,
          chooseQuestionCaption, doneBtn, securityQuestionsList);
    }
    // id still holds the value set just before the failed lookup, so the message names the exact
    // child that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    NullPointerErrors.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
