/*
 * Binds the security_question_item layout's two views, a question text and a tick image, under a
 * ConstraintLayout root. inflate passes the new root to bind, which finds both views by id or
 * throws a NullPointerException naming the missing one.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCRTextView;

public final class SecurityQuestionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BCRTextView questionText;

  @NonNull
  public final AppCompatImageView tickIcon;

  private SecurityQuestionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull BCRTextView questionText, @NonNull AppCompatImageView tickIcon) {
    this.rootView = rootView;
    this.questionText = questionText;
    this.tickIcon = tickIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecurityQuestionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.security_question_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecurityQuestionItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the error can name the view that is missing.
    int id;
    // questionText is looked up before tickIcon, so if both are absent only questionText's id is
    // reported, because the first break ends the search.
    missingId: {
      id = R.id.questionText;
      BCRTextView questionText = ViewBindings.findChildViewById(rootView, id);
      if (questionText == null) {
        break missingId;
      }

      id = R.id.tickIcon;
      AppCompatImageView tickIcon = ViewBindings.findChildViewById(rootView, id);
      if (tickIcon == null) {
        break missingId;
      }

      // Succeeds only when the layout root is a ConstraintLayout; any other root type makes this
      // cast throw.
      return new SecurityQuestionItemBinding((ConstraintLayout) rootView, questionText, tickIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
