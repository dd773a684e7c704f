/*
 * Shows the image file from the "path" extra full screen with pinch zoom. A tap on the image or
 * the background closes it with no transition. A long press offers to save the image. When a
 * result for request 1046 carries a URI, the file is copied there under the name from the "name"
 * extra.
 */
package com.zoho.bcr.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.util.StorageUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CardPreviewActivity extends BaseActivity {
	private String filePath;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is locked on every API level except Android O (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
			this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.card_preview);
		filePath = getIntent().getStringExtra("path");
		
		FrameLayout backgroundLayout = (FrameLayout) findViewById(R.id.backgroundLayout);
		backgroundLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {finish();}
		});

		ImageView preview = (ImageView) findViewById(R.id.card_preview);
		setImageViewWithBitmap(filePath, preview, 400);

		PhotoViewAttacher photoAttacher=new PhotoViewAttacher(preview);
		// The smallest zoom-out depends on display width. For example, 320 or less gives 1, 600
		// gives 0.55, and 1080 gives 0.4.
		int screenWidth=getDisplayWidth();
		if(screenWidth>320 && screenWidth<=480)
			photoAttacher.setMinimumScale((float) 0.75);
		else if(screenWidth>480 && screenWidth<=720)
			photoAttacher.setMinimumScale((float) 0.55);
		else if(screenWidth<=320)
			photoAttacher.setMinimumScale(1);
		else
			photoAttacher.setMinimumScale((float) 0.4);

		photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});
		
		photoAttacher.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showOptionToSave();
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	private void showOptionToSave() {
		final String[] optionList = {"Save","Cancel"};

		ArrayAdapter<String>adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,optionList);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Option");
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Index 0 is "Save", which starts folder selection; index 1, "Cancel", just closes
				// the dialog.
				switch (which) {

					case 0:
						chooseFolderFromLocalStorage();
						dialog.dismiss();
						break;

					case 1:
						dialog.dismiss();
						break;
				}
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		switch(requestCode){
			case 1046 : 
				// Nothing is copied when the chooser returns no data or no URI.
				if(data != null && data.getData() != null){
					new StorageUtils(this).getPathFromURI(data.getData());
					new StorageUtils(this).copyAndSaveWithName(filePath, data.getData(), getIntent().getStringExtra("name"));
				}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}

}
