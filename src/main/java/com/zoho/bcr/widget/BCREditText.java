package com.zoho.bcr.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import android.widget.EditText;

/**
 * The app's edit text. The back key that closes the soft keyboard is reported to the
 * EditTextImeBackListener; on a search field it also goes to the search screen's back handling.
 */
public class BCREditText extends EditText {

    private EditTextImeBackListener onImeBack;
    private Activity searchActivity;

    public BCREditText(Context context) {
        super(context);
    }

    public BCREditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (onImeBack != null) {
                onImeBack.onImeBack(this, getText() != null ? getText().toString() : "");
            }
            if (searchActivity != null) {
                searchActivity.onBackPressed();
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        onImeBack = listener;
    }

    public void setSearchActivity(Activity activity) {
        searchActivity = activity;
    }

    public interface EditTextImeBackListener {
        void onImeBack(BCREditText ctrl, String text);
    }
}
