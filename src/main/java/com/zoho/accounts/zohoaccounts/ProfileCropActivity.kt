/*
 * Loads a profile image from the "imageUrl" intent extra for the current user, shows it in a
 * PhotoCropView and returns the crop through the shared ImageUtilConfig singleton rather than
 * through intent extras. Sending sets RESULT_OK; cancelling or a failed load sets RESULT_CANCELED.
 */
package com.zoho.accounts.zohoaccounts

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.zoho.accounts.zohoutil.ImageUtilConfig
import com.zoho.accounts.zohoutil.coillib.ImageData
import com.zoho.accounts.zohoutil.coillib.ImageErrorCodes
import com.zoho.accounts.zohoutil.coillib.ImageLoadingLibrary

class ProfileCropActivity : AppCompatActivity() {

    private val imageLoadingLibrary = ImageLoadingLibrary()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars, so the insets listener below has to push it back
        // inside them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_profile_crop)
        // Keep the content clear of the system bars by applying their insets as margins
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.parent_view)) {
            view,  windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val lParams = view.layoutParams
            (lParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = insets.top
                leftMargin = insets.left
                bottomMargin = insets.bottom
                rightMargin = insets.right
            }
            view.layoutParams = lParams
            // Consuming the insets stops them from also being applied to child views.
            WindowInsetsCompat.CONSUMED
        }
        val sendImage = findViewById<ImageView>(R.id.send_image)
        val cancelImage = findViewById<ImageView>(R.id.cancel_image)
        val cropProfileUi = findViewById<PhotoCropView>(R.id.crop_profile_ui)

        val imageUrl = intent.getStringExtra("imageUrl")
        val currentUser = IAMOAuth2SDK.getInstance(this).currentUser
        // Throws if the extra is missing or no user with a zuid is signed in.
        val imageData = ImageData(imageUrl!!, currentUser?.zuid!!)
        imageLoadingLibrary.getImage(this, imageData, object : ImageLoadingLibrary.PhotoFetchCallback {
            override fun photoFetchComplete(bitmap: Bitmap?, refreshSuccess: Boolean) {
                // The bitmap may be null and is passed on unchanged.
                cropProfileUi.setBitmap(bitmap)
            }

            override fun photoFetchFailed(errorCodes: ImageErrorCodes) {
                setResult(Activity.RESULT_CANCELED, intent)
                finish()
            }
        })

        sendImage.setOnClickListener{
            // Image and coordinates are stored in the singleton before setResult, so a caller
            // seeing RESULT_OK reads them from there.
            ImageUtilConfig.instance.image = cropProfileUi.getBitmap()
            ImageUtilConfig.instance.imageCoordinates = cropProfileUi.getImageCoordinates()
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        cancelImage.setOnClickListener{
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }
    }
}
