package com.zoho.bcr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zoho.android.cardscanner.R;

/**
 * Asks the user to sign in: answers RESULT_OK with "login" true for "Sign in", false for "Later".
 */
public class LoginPageActivity extends BaseAppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page_screen);
		findViewById(R.id.login_page_signin).setOnClickListener(this);
		findViewById(R.id.login_page_later).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent result = new Intent();
		result.putExtra("login", view.getId() == R.id.login_page_signin);
		setResult(RESULT_OK, result);
		finish();
	}
}
