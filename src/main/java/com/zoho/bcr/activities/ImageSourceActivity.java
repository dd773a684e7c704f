package com.zoho.bcr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zoho.android.cardscanner.R;

/**
 * Where the edit screen's contact photo comes from. Answers RESULT_OK with "type": 0 = take a
 * picture, 1 = gallery, 2 = the contact's Twitter picture (offered with extra "twitter"),
 * 4 = delete the photo (extra "deletephoto"), 5 = edit it (extra "editPhoto"). Tapping outside
 * the options cancels.
 */
public class ImageSourceActivity extends BaseAppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_source_screen);
		Intent intent = getIntent();
		show(R.id.image_source_camera, true);
		show(R.id.image_source_gallery, true);
		show(R.id.image_source_twitter, intent.getBooleanExtra("twitter", false));
		show(R.id.image_source_delete, intent.getBooleanExtra("deletephoto", false));
		show(R.id.image_source_edit, intent.getBooleanExtra("editPhoto", false));
		findViewById(R.id.image_source_outside).setOnClickListener(this);
	}

	private void show(int id, boolean shown) {
		View option = findViewById(id);
		option.setVisibility(shown ? View.VISIBLE : View.GONE);
		option.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		int type = id == R.id.image_source_camera ? 0 : id == R.id.image_source_gallery ? 1
				: id == R.id.image_source_twitter ? 2 : id == R.id.image_source_delete ? 4
				: id == R.id.image_source_edit ? 5 : -1;
		if (type >= 0) {
			setResult(RESULT_OK, new Intent().putExtra("type", type));
		}
		finish();
	}
}
