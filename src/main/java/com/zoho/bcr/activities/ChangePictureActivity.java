/*
 * A pop-up that returns the user's picture source: 0 for camera, 1 for gallery, 2 for Twitter,
 * under the "selection" extra with RESULT_OK. Tapping the blank area closes it without setting a
 * result, so the caller gets the default RESULT_CANCELED.
 */
package com.zoho.bcr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zoho.android.cardscanner.R;

public class ChangePictureActivity extends BaseActivity implements View.OnClickListener 
{
	/**
	 * Created at the end of onCreate. The button handlers write into it, so they rely on onCreate
	 * having run.
	 */
	private Intent returnIntent;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.take_picture_btn)
		{
				returnIntent.putExtra("selection", 0);
				setResult(RESULT_OK,returnIntent);
				finish();
		}
		else if (id == R.id.from_gallery_btn)
		{
				returnIntent.putExtra("selection", 1);
				setResult(RESULT_OK,returnIntent);
				finish();
		}
		else if (id == R.id.use_twitter_btn)
		{
				returnIntent.putExtra("selection", 2);
				setResult(RESULT_OK,returnIntent);
				finish();
		}
		else if (id == R.id.blank_area)
		{
				finish();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_thumb_pop_up);
		

    	View twitterBtn = findViewById(R.id.use_twitter_btn);
    	View takePictureBtn = findViewById(R.id.take_picture_btn);
    	View fromGalleryBtn = findViewById(R.id.from_gallery_btn);

    	twitterBtn.setOnClickListener(this);
    	takePictureBtn.setOnClickListener(this);
        fromGalleryBtn.setOnClickListener(this);
        // The Twitter option is hidden unless the caller passes useTwitter as true.
        if(!getIntent().getBooleanExtra("useTwitter", false))
        	findViewById(R.id.twitter_cont).setVisibility(View.GONE);
        
        returnIntent = new Intent();
	}
}
