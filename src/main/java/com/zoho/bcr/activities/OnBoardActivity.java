/*
 * Shows the onboarding fragment and, when the fragment asks to get started, opens the ZCamera
 * scanner once the needed permissions are held. The camera permission is always checked, and the
 * storage ones only where PhotoPicker reports that the legacy permission is required. Anything
 * missing is requested with code 11, and onRequestPermissionsResult either opens the camera or
 * uses toasts to say which permissions are still denied. Opening the camera always finishes this
 * activity, whose exit uses the stay_zero animation.
 */
package com.zoho.bcr.activities;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.camera.ZCamera;
import com.zoho.bcr.fragments.OnBoardingFragment;
import com.zoho.bcr.util.PhotoPicker;
import com.zoho.bcr.widget.BCRTextView;

public class OnBoardActivity extends BaseAppCompatActivity {

    private OnBoardingFragment onBoardingFragment;

    @Override
    public void finish() {
        super.finish();
        // Uses stay_zero for both enter and exit, so closing here, including right after starting
        // ZCamera, shows that animation pair.
        overridePendingTransition(R.anim.stay_zero, R.anim.stay_zero);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        ActionBar actionBar = getSupportActionBar();
        // The action bar shows home-as-up with a transparent icon and a left-aligned custom view.
        if (actionBar != null) {
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setBackgroundDrawable(
                    getResources().getDrawable(R.color.actionbarbg_color));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.actionbar_detailsview, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);
            actionBar.setCustomView(customView, params);

            // Reuses the details action bar layout, with its edit button hidden and the onboarding
            // caption as the title.
            customView.findViewById(R.id.edit_btn).setVisibility(View.GONE);
            ((BCRTextView) customView.findViewById(R.id.title_view))
                    .setText(getResources().getString(R.string.onboarding_capt));
        }
        showOnboarding();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home :
                // The up button finishes directly, with no result set.
                finish();
                return true;

            default :
                return super.onOptionsItemSelected(item);

        }
    }

    private void showOnboarding() {
        // After recreation the fragment manager already holds the fragment in onboard_container;
        // reusing it avoids adding a second copy.
        boolean restored = getSupportFragmentManager().findFragmentById(R.id.onboard_container) instanceof OnBoardingFragment;
        onBoardingFragment = restored
                ? (OnBoardingFragment) getSupportFragmentManager().findFragmentById(R.id.onboard_container)
                : new OnBoardingFragment();
        // Get started, as in InitActivity: the camera once its permissions are held, else their request (result 11).
        onBoardingFragment.setPermissionListener(new OnBoardingFragment.RequestPermissionListener() {
            @Override
            public void onRequestPermission() {
                // Built afresh on each request, so permissions granted since the last try are not
                // asked for again.
                List<String> missing = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(OnBoardActivity.this, Manifest.permission.CAMERA) != PERMISSION_GRANTED) {
                    missing.add(Manifest.permission.CAMERA);
                }
                if (PhotoPicker.requiresLegacyReadPermission() && ContextCompat.checkSelfPermission(OnBoardActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
                    missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (PhotoPicker.requiresLegacyWritePermission() && ContextCompat.checkSelfPermission(OnBoardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
                    missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                // With nothing missing, no request is made; the camera opens and this screen
                // closes.
                if (missing.isEmpty()) {
                    startActivity(new Intent(OnBoardActivity.this, ZCamera.class));
                    finish();
                } else {
                    // toArray with an empty array yields a String[] sized to the list; for
                    // example, missing CAMERA and READ_EXTERNAL_STORAGE gives a two-element
                    // request.
                    ActivityCompat.requestPermissions(OnBoardActivity.this, missing.toArray(new String[0]), 11);
                }
            }
        });
        // The listener is attached on both paths, so a restored fragment also calls back into this
        // activity; only a new fragment needs adding.
        if (restored) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.stay,R.anim.stay).add(R.id.onboard_container, onBoardingFragment).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.d("onRequestPermissionsResult", " 11 1requestCode :: " + requestCode);
        Log.d("onRequestPermissionsResult", " 11 permissions :: " + permissions.length);
        Log.d("onRequestPermissionsResult", " 11 grantResults :: " + grantResults.length);

        switch (requestCode) {
            case 11: {
                // Only the first result decides. With CAMERA and READ_EXTERNAL_STORAGE requested
                // and results [granted, denied], the camera opens; an empty result array falls
                // through to the toasts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(OnBoardActivity.this, ZCamera.class));
                    finish();
                } else {
                    showToast();
                }
            }
        }
    }

    private void showToast() {
        int cameraPermissionChecked = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readContactPermissionChecked = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int writeContactPermissionChecked = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int readStoragePermissionChecked = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermissionChecked = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Each toast is checked on its own, so up to three can show: contacts, storage where the
        // legacy permissions apply, and camera.
        if(readContactPermissionChecked != PERMISSION_GRANTED || writeContactPermissionChecked != PERMISSION_GRANTED) {
            Toast.makeText(this, getResources().getString(R.string.contact_permission_alert), Toast.LENGTH_LONG).show();
        }

        boolean readStoragePermBlocked = false;
        boolean writeStoragePermBlocked = false;
        // Outside the legacy cases, storage counts as unblocked whatever its permission state, so
        // no storage toast appears.
        if (PhotoPicker.requiresLegacyReadPermission()) {
            readStoragePermBlocked = readStoragePermissionChecked != PERMISSION_GRANTED;
        }
        if (PhotoPicker.requiresLegacyWritePermission()) {
            writeStoragePermBlocked = writeStoragePermissionChecked != PERMISSION_GRANTED;
        }

        if(readStoragePermBlocked || writeStoragePermBlocked) {
            Toast.makeText(this, getResources().getString(R.string.storage_permission_alert), Toast.LENGTH_LONG).show();
        }

        if(cameraPermissionChecked != PERMISSION_GRANTED){
            Toast.makeText(this, getResources().getString(R.string.camera_permission_alert), Toast.LENGTH_LONG).show();
        }

    }
    @Override
    public void setRequestedOrientation(int requestedOrientation){
        super.setRequestedOrientation(requestedOrientation);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Writes a fixed rotation animation value into the window attributes each time an
        // orientation is requested, after the orientation itself is set.
        layoutParams.rotationAnimation = 16;
        window.setAttributes(layoutParams);
    }
}
