/*
 * Shows the image named by the "cardPath" extra in a cropper whose crop points are fixed, and on
 * proceed writes the crop back over that same file before returning. onCreate builds the action
 * bar, shows the progress dialog, adds the cropper to the layout and starts the image load; the
 * load callbacks dismiss the dialog. saveCroppedImage shows the dialog again, and each crop
 * callback dismisses it and then ends the screen with RESULT_OK and the launching intent.
 * RESULT_CANCELED is set only by the back and home navigation path.
 */
package com.zoho.bcr.activities

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import com.zoho.android.cardscanner.R
import com.zoho.android.cardscanner.databinding.ActivityCropViewBinding
import com.zoho.bcr.widget.BCRTextView
import com.zoho.bcr.widget.ProgressDialog
import com.zoho.scanner.cropview.crop.CroppedImageInfo
import com.zoho.scanner.cropview.crop.LifecycleListener
import com.zoho.scanner.cropview.crop.XCropper
import com.zoho.scanner.cropview.crop.ZImageCropProgressListener
import com.zoho.zlog.Log
import java.io.File
import kotlin.io.copyTo

class CropViewActivity : ActionBarContactsActivity() {
    private lateinit var mBinding: ActivityCropViewBinding
    /**
     * Built lazily on first access, which happens in onCreate, so one cropper with this activity
     * as its context lives for the whole screen.
     */
    private val zCropper: XCropper by lazy { createCropper(this) }
    private var progressDailog: ProgressDialog? = null
        get() {
            if (field == null) {
                field = ProgressDialog(this, R.style.AppProgressDialogTheme)
            }
            return field
        }

    /**
     * Set from the launch extras in onCreate; it is both the image loaded into the cropper and the
     * file the saved crop is copied onto.
     */
    private var path: String? = null

    private fun createCropper(context: Context): XCropper {
        val cropper = XCropper(context)
        cropper.setCropPointsMovable(false)
        return cropper
    }

    /**
     * Hides the title, fills the bar with a custom view whose title is blanked and whose search
     * button is hidden, and gives the status bar the action bar's colour.
     */
    private fun prepareActionBar() {
        val mActionBar: ActionBar = supportActionBar!!
        mActionBar.setDisplayShowTitleEnabled(false)
        mActionBar.setDisplayShowHomeEnabled(true)
        mActionBar.setDisplayShowCustomEnabled(true)
        mActionBar.setDisplayHomeAsUpEnabled(true)
        mActionBar.setBackgroundDrawable((resources.getDrawable(R.color.actionbarbg_color)))
        window.statusBarColor = ContextCompat.getColor(this, R.color.actionbarbg_color)
        mActionBar.setIcon(android.R.color.transparent)

        val customView = layoutInflater.inflate(R.layout.custom_choice_list_action_bar,null)
        mActionBar.setCustomView(customView, ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT));

        if (customView != null) {
            val titleView = customView.findViewById<View>(R.id.action_view_title) as BCRTextView
            titleView.text = ""
            customView.findViewById<View>(R.id.search_btn).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityCropViewBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        prepareActionBar()
        // Shown before the load starts; both load callbacks close it whether the image loads or
        // not.
        progressDailog?.show()
        zCropper.setCropLineBorderColor(ContextCompat.getColor(this, R.color.secondary_orange_color))
        zCropper.setCropEdgeColor(ContextCompat.getColor(this, R.color.secondary_orange_color))
        // The cropper goes into the layout before it is given an image.
        mBinding.cropViewLayout.addView(zCropper)
        // Lets the cropper ask whether the screen is still live; it answers false once finish()
        // has been called.
        zCropper.setLifeCycleListener(object : LifecycleListener {
            override fun isActivityAlive(): Boolean {
                return !isFinishing
            }
        })
        zCropper.setScaleRatio(1f)
        val bundle = intent.extras
        // Null when there are no extras or the key is absent, and that null is passed straight to
        // the cropper.
        path = bundle?.getString("cardPath", null)
        zCropper.setImageToCrop(path, null, 0, 1, object : ZImageCropProgressListener.ImageLoadedListener() {
            override fun imageLoadedSuccess() {
                if (progressDailog?.isShowing == true) {
                    progressDailog?.dismiss()
                }
            }

            override fun imageLoadedFailed(message: String?) {
                if (progressDailog?.isShowing == true) {
                    progressDailog?.dismiss()
                }
            }
        }, 1, true)

        mBinding.proceedBtn.setOnClickListener {
            saveCroppedImage()
        }
    }

    /**
     * Shows the dialog, then asks the cropper to save; success copies the saved file over path,
     * and both outcomes finish through setResultIntent.
     */
    private fun saveCroppedImage() {
        progressDailog?.show()
        zCropper.saveCrop(true,object : ZImageCropProgressListener.ImageCroppedListener() {
            override fun imageCroppedSuccess(croppedImageInfo: CroppedImageInfo?) {
                if (progressDailog?.isShowing == true) {
                    progressDailog?.dismiss()
                }
                Log.d("CardScanner", croppedImageInfo?.getSavedPath().toString())
                // Canonical paths are compared so a file reached by two spellings, such as
                // "/a/../a/x.jpg" and "/a/x.jpg", is not copied onto itself; otherwise copyTo with
                // overwrite true replaces the file at path.
                croppedImageInfo?.getSavedPath()?.let { if (File(it).canonicalPath != File(path!!).canonicalPath) File(it).copyTo(File(path!!), true) }
                setResultIntent()
            }

            override fun imageCroppedFailed(message: String?) {
                if (progressDailog?.isShowing == true) {
                    progressDailog?.dismiss()
                }
                setResultIntent()
            }
        })

    }


    /**
     * Returns the launching intent unchanged, so the caller gets its own extras back, while the
     * file at cardPath now holds the crop.
     */
    private fun setResultIntent() {

        setResult(RESULT_OK, intent)
        finish()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The home button reaches this through onOptionsItemSelected as well as the system back
     * action.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        setResult(RESULT_CANCELED)
    }

}
