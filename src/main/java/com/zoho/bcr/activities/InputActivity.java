/*
 * Edits one text value passed in the launch intent ("value", with "title" as the caption) and
 * returns it to the caller. The action bar's Done button and the keyboard's back key both return
 * RESULT_OK with "value" and the caller's "id" when the text changed, and RESULT_CANCELED
 * otherwise. The home button forwards a back key to the edit text. finish hides the keyboard and
 * picks the exit animation from the "animationType" extra.
 */
package com.zoho.bcr.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;

public class InputActivity extends ActionBarContactsActivity implements View.OnClickListener {
    private static String imagepath;
    private BCREditText editText;
    private String caption = null;
    /**
     * Original text from the intent; while it is null, isUpdated always reports no change.
     */
    private String orgValue = null;

    private void hideKeyboard(BCREditText text) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

    /**
     * Replaces the standard title with a custom view: its edit_btn, labelled Done, sends clicks to
     * onClick, and its title shows the intent's "title" extra.
     */
    private void prepareActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setIcon(android.R.color.transparent);
            supportActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View titleView = layoutInflater.inflate(R.layout.actionbar_detailsview, null);
            supportActionBar.setCustomView(titleView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT));
            titleView.findViewById(R.id.edit_btn).setOnClickListener(this);
            BCRTextView doneTextView = (BCRTextView) titleView.findViewById(R.id.edit_textview);
            doneTextView.setText(getResources().getString(R.string.done_capt));
            doneTextView.setVisibility(View.VISIBLE);
            ((BCRTextView) titleView.findViewById(R.id.title_view)).setText(getIntent().getStringExtra("title"));
        }
    }

    /**
     * The keyboard is hidden before finishing. animationType 0 slides the screen down; any other
     * value, including a missing extra read as -1, uses zoomInAndSendToBottom.
     */
    public void finish() {
        if (this.editText != null) {
            hideKeyboard(this.editText);
        }
        super.finish();
        if (getIntent().getIntExtra("animationType", -1) == 0) {
            slideToBottom();
        } else {
            zoomInAndSendToBottom();
        }
    }

    /**
     * A change counts only when both texts are non-null and differ ignoring case, so editing "Bob"
     * to "bob" is treated as unchanged and discarded.
     */
    public boolean isUpdated() {
        if (this.editText.getText() == null || this.orgValue == null || this.orgValue.equalsIgnoreCase(this.editText.getText().toString())) {
            return false;
        }
        return true;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.edit_btn) {
            if (isUpdated()) {
                Intent intent = new Intent();
                String value = this.editText.getText().toString();
                if (this.caption != null && this.caption.equalsIgnoreCase("email") && value != null) {
                    value = value.replaceAll("\\s", "");
                }
                intent.putExtra("value", value);
                intent.putExtra("id", getIntent().getIntExtra("id", -1));
                // RESULT_OK carries the value. The unchanged path returns RESULT_CANCELED with no
                // data.
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.input_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        prepareActionBar();

        this.editText = (BCREditText) findViewById(R.id.input_edit_text);
        this.caption = getIntent().getStringExtra("title");
        this.orgValue = getIntent().getStringExtra("value");
        if (this.orgValue != null) {
            this.editText.setText(this.orgValue);
            // Places the cursor after the prefilled text.
            this.editText.setSelection(this.orgValue.length());
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.editText, InputMethodManager.SHOW_IMPLICIT);

        // Keyboard back returns a result with the same changed-or-cancelled rule as Done, without
        // the email whitespace removal.
        this.editText.setOnEditTextImeBackListener(new BCREditText.EditTextImeBackListener() {
            public void onImeBack(BCREditText ctrl, String text) {
                if (isUpdated()) {
                    Intent intent = new Intent();
                    intent.putExtra("value", InputActivity.this.editText.getText().toString());
                    intent.putExtra("id", InputActivity.this.getIntent().getIntExtra("id", -1));
                    InputActivity.this.setResult(RESULT_OK, intent);
                    InputActivity.this.finish();
                    return;
                }
                InputActivity.this.setResult(RESULT_CANCELED);
                InputActivity.this.finish();
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.field_rectimage);
        BitmapFactory.decodeFile(imagepath);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Home becomes a synthetic back key on the edit text instead of the default up navigation,
        // so it goes through the edit text's back handling; returning true consumes the event.
        this.editText.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return true;
    }

    protected void onResume() {
        super.onResume();
    }
}
