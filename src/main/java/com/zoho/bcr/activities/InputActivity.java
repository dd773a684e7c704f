package com.zoho.bcr.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.bcr.widget.BCRTextView;

/**
 * Edits one value passed as the "value" extra and returns it with the caller's "id".
 */
public class InputActivity extends ActionBarContactsActivity implements View.OnClickListener {
    private static String imagepath;
    private BCREditText editText;
    private String caption = null;
    private String orgValue = null;

    /**
     * Must run before super.finish() while the window token is still valid.
     */
    private void hideKeyboard(BCREditText text) {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

    private void prepareActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayOptions(26);
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setIcon(17170445);
            supportActionBar.setBackgroundDrawable(getResources().getDrawable(R.color.actionbarbg_color));
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService("layout_inflater");
            View inflate = layoutInflater.inflate(R.layout.actionbar_detailsview, null);
            supportActionBar.setCustomView(inflate, new ActionBar.LayoutParams(-2, -1, 3));
            inflate.findViewById(R.id.edit_btn).setOnClickListener(this);
            BCRTextView bCRTextView = (BCRTextView) inflate.findViewById(R.id.edit_textview);
            bCRTextView.setText(getResources().getString(R.string.done_capt));
            bCRTextView.setVisibility(0);
            ((BCRTextView) inflate.findViewById(R.id.title_view)).setText(getIntent().getStringExtra("title"));
        }
    }

    public void finish() {
        if (this.editText != null) {
            hideKeyboard(this.editText);
        }
        super.finish();
        // Only animationType 0 slides down. Any other value, including a missing extra (-1),
        // zooms.
        if (getIntent().getIntExtra("animationType", -1) == 0) {
            slideToBottom();
        } else {
            zoomInAndSendToBottom();
        }
    }

    /**
     * The comparison ignores case, so a case-only edit counts as unchanged. A null original value
     * never counts as updated.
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
                String obj = this.editText.getText().toString();
                // Whitespace is stripped only when the title is "email", ignoring case.
                if (this.caption != null && this.caption.equalsIgnoreCase("email") && obj != null) {
                    obj = obj.replaceAll("\\s", "");
                }
                intent.putExtra("value", obj);
                // The id is -1 when the caller supplied none.
                intent.putExtra("id", getIntent().getIntExtra("id", -1));
                // Result -1 carries the value. The unchanged path returns 0 with no data.
                setResult(-1, intent);
                finish();
                return;
            }
            setResult(0);
            finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.input_layout);
        getWindow().addFlags(Integer.MIN_VALUE);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        prepareActionBar();

        this.editText = (BCREditText) findViewById(R.id.input_edit_text);
        this.caption = getIntent().getStringExtra("title");
        this.orgValue = getIntent().getStringExtra("value");
        if (this.orgValue != null) {
            this.editText.setText(this.orgValue);
            // Places the cursor at the end of the prefilled text.
            this.editText.setSelection(this.orgValue.length());
        }
        ((InputMethodManager) getSystemService("input_method")).showSoftInput(this.editText, 1);

        this.editText.setOnEditTextImeBackListener(new BCREditText.EditTextImeBackListener() {
            public void onImeBack(BCREditText ctrl, String text) {
                if (isUpdated()) {
                    Intent intent = new Intent();
                    // Same result as the done button, but without stripping email whitespace.
                    intent.putExtra("value", InputActivity.this.editText.getText().toString());
                    intent.putExtra("id", InputActivity.this.getIntent().getIntExtra("id", -1));
                    InputActivity.this.setResult(-1, intent);
                    InputActivity.this.finish();
                    return;
                }
                InputActivity.this.setResult(0);
                InputActivity.this.finish();
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.field_rectimage);
        BitmapFactory.decodeFile(imagepath);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Sends the key through the edit text so this item exits the same way as its own key
        // handling.
        this.editText.onKeyPreIme(4, new KeyEvent(1, 4));
        return true;
    }

    protected void onResume() {
        super.onResume();
    }
}
