/*
 * Binds four views from the fragment_security_questions layout, whose root is a ScrollView, to
 * typed fields: an edit field, a text view, a floating action button and a custom text view. Both
 * inflate forms end in bind, which checks each id and throws a NullPointerException naming the
 * first one it cannot find.
 */
package com.zoho.android.cardscanner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;
import com.zoho.bcr.widget.CustomTextView;

public final class FragmentSecurityQuestionsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final BCREditText answerField;

  @NonNull
  public final BCRTextView description;

  @NonNull
  public final FloatingActionButton nextFab;

  @NonNull
  public final CustomTextView securityQuestion;

  private FragmentSecurityQuestionsBinding(@NonNull ScrollView rootView,
      @NonNull BCREditText answerField, @NonNull BCRTextView description,
      @NonNull FloatingActionButton nextFab, @NonNull CustomTextView securityQuestion) {
    this.rootView = rootView;
    this.answerField = answerField;
    this.description = description;
    this.nextFab = nextFab;
    this.securityQuestion = securityQuestion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSecurityQuestionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSecurityQuestionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the parent only supplies layout params; the view is added to
    // the parent below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_security_questions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSecurityQuestionsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the error can name the view that is missing.
    int id;
    // Looks up answerField, description, nextFab and securityQuestion in that order; if nextFab is
    // absent, id holds R.id.nextFab, the exception names it, and securityQuestion is never looked
    // up.
    missingId: {
      id = R.id.answerField;
      BCREditText answerField = ViewBindings.findChildViewById(rootView, id);
      if (answerField == null) {
        break missingId;
      }

      id = R.id.description;
      BCRTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.nextFab;
      FloatingActionButton nextFab = ViewBindings.findChildViewById(rootView, id);
      if (nextFab == null) {
        break missingId;
      }

      id = R.id.securityQuestion;
      CustomTextView securityQuestion = ViewBindings.findChildViewById(rootView, id);
      if (securityQuestion == null) {
        break missingId;
      }

      // The layout root must be a ScrollView, or this cast throws after all four lookups have
      // passed.
      return new FragmentSecurityQuestionsBinding((ScrollView) rootView, answerField, description,
          nextFab, securityQuestion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
