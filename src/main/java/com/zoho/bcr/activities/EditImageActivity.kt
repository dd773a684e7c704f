/*
 * Lets the user crop the image from the "filePath" extra and hands the result back at the
 * "savefilePath" location. onCreate shows a progress dialog and runs face detection on the source.
 * When bounds arrive, it copies the source to the saving path and loads that copy into the
 * cropper, with the detected points as the starting crop. The done control saves the crop, copies
 * it over the saving path when it landed elsewhere, and returns RESULT_OK with that path under
 * "filePath"; a failed crop returns RESULT_CANCELED. The dialog is switched by
 * toggleVisibilityForProgressBar, so each show needs exactly one matching hide.
 */
package com.zoho.bcr.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import com.zoho.android.cardscanner.R
import com.zoho.android.cardscanner.databinding.ActivityEditImageBinding
import com.zoho.bcr.facedetection.FaceBoundDetectionListener
import com.zoho.bcr.facedetection.GMLkitFaceDetection
import com.zoho.bcr.widget.BCRTextView
import com.zoho.bcr.widget.ProgressDialog
import com.zoho.scanner.cropview.crop.CroppedImageInfo
import com.zoho.scanner.cropview.crop.XCropper
import com.zoho.scanner.cropview.crop.ZImageCropProgressListener
import com.zoho.zlog.Log
import georegression.struct.point.Point2D_F32
import java.io.File
import java.util.ArrayList
import kotlin.io.copyTo

class EditImageActivity : ActionBarContactsActivity(), View.OnClickListener {
    private lateinit var mBinding: ActivityEditImageBinding
    private val zCropper: XCropper by lazy { createCropper(this) }

    /**
     * Every way the screen closes, including both crop results, goes through here and so plays the
     * slide-to-bottom transition.
     */
    override fun finish() {
        super.finish()
        slideToBottom()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Read afresh from the launch extras on each call; null when there are no extras or the key is
     * missing.
     */
    private fun getPath():String? {
        return intent?.extras?.getString("filePath", null)
    }

    /**
     * The bounds callback and the crop save both dereference this with !!, so it must be supplied
     * whenever filePath is.
     */
    private fun getSavingPath():String? {
        return intent?.extras?.getString("savefilePath", null)
    }

    private fun getAccentColor(): Int {
        return ContextCompat.getColor(this, R.color.secondary_orange_color)
    }

    /**
     * Made non-cancelable, so the back key does not close it while the image is loading.
     */
    private val progressDialog: ProgressDialog by lazy { createProgressDialog(this) }

    private fun createProgressDialog(context: Context): ProgressDialog {
        val dialog = ProgressDialog(context, R.style.AppProgressDialogTheme)
        dialog.setCancelable(false)
        return dialog
    }

    private fun createCropper(context: Context): XCropper {
        val cropper = XCropper(context)
        cropper.setCropPointsMovable(false)
        return cropper
    }

    /**
     * setDisplayOptions replaces the whole flag set with custom, title and home, and the next line
     * then turns the title off again.
     */
    private fun prepareActionBar() {
        val mActionBar: ActionBar? = supportActionBar
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM or ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_SHOW_HOME)
            mActionBar.setDisplayShowTitleEnabled(false)
            mActionBar.setDisplayHomeAsUpEnabled(true)
            mActionBar.setIcon(android.R.color.transparent)
            mActionBar.setBackgroundDrawable(resources.getDrawable(R.color.actionbarbg_color))
            val inflater =
                (this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            val mCustomView = inflater.inflate(R.layout.actionbar_detailsview, null)
            mActionBar.setCustomView(
                mCustomView,
                ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT,
                    Gravity.LEFT
                )
            )
            // Tapping the view with id edit_btn runs onClick, which saves the crop; the text
            // beside it is set to the done string.
            val backBtn = mCustomView.findViewById<View>(R.id.edit_btn)
            backBtn.setOnClickListener(this)
            val editText = mCustomView.findViewById<View>(R.id.edit_textview) as BCRTextView
            editText.setText(resources.getString(R.string.done_capt))
            editText.visibility = View.VISIBLE
            val titleText = mCustomView.findViewById<View>(R.id.title_view) as BCRTextView
            titleText.setText(resources.getString(R.string.edit_image))
        }
    }

    /**
     * Flips the dialog state. For example, the call in onCreate shows the dialog, and the later
     * call from a load callback or from the no-source branch hides it.
     */
    internal fun toggleVisibilityForProgressBar() {

        if (progressDialog.isShowing) {
            progressDialog.dismiss()
            return
        }
        progressDialog.show()
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.edit_btn -> {
                zCropper.saveCrop(object : ZImageCropProgressListener.ImageCroppedListener(){
                    override fun imageCroppedSuccess(croppedImageInfo: CroppedImageInfo?) {
                        // The crop is saved on the cropper's working copy; it goes over the saving
                        // path, as the crop screen does with its path.
                        croppedImageInfo?.getSavedPath()?.let { if (File(it).canonicalPath != File(getSavingPath()!!).canonicalPath) File(it).copyTo(File(getSavingPath()!!), true) }
                        val option = BitmapFactory.Options()
                        option.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(getSavingPath(), option)
                        // The explicit activity receiver makes setResult and finish act on the
                        // activity from inside the listener object.
                        this@EditImageActivity.run {
                            // Returns the saving path under the same "filePath" key this screen
                            // reads its source from.
                            setResult(Activity.RESULT_OK, Intent().putExtra("filePath", getSavingPath()))
                            finish()
                        }
                    }

                    // A failed save returns no data, only RESULT_CANCELED.
                    override fun imageCroppedFailed(message: String?) {
                        setResult(RESULT_CANCELED)
                        finish()
                    }

                })
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityEditImageBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        prepareActionBar()
        zCropper.setScaleRatio(2f)
        zCropper.setCropEdgeColor(getAccentColor())
        zCropper.setCropLineBorderColor(getAccentColor())
        // This first toggle shows the dialog; it is hidden again by the load callbacks or by the
        // else branch below.
        toggleVisibilityForProgressBar()
        mBinding.editorLayout.addView(zCropper)

        // Face detection and the image load happen only when a source path was passed.
        if (getPath() != null) {
            val faceDetection = GMLkitFaceDetection(this)
            faceDetection.detectBoundsForFaceInFrontCard(getPath()!!, object : FaceBoundDetectionListener {
                override fun onBoundsDetected(points: ArrayList<Point2D_F32>) {
                    // Overwrites the saving path with a copy of the source, and the cropper is
                    // given that copy rather than the source file.
                    File(getPath()!!).copyTo(File(getSavingPath()!!), true)
                    // The points found by face detection are passed as the cropper's starting crop
                    // points.
                    zCropper.setImageToCrop(getSavingPath(), points, 0, 0, object : ZImageCropProgressListener.ImageLoadedListener(){
                        override fun imageLoadedSuccess() {
                            // Hides the dialog shown in onCreate; the toast goes through
                            // runOnUiThread so it is shown on the main thread whatever thread runs
                            // this callback.
                            toggleVisibilityForProgressBar()
                            runOnUiThread {
                                showLoadSuccessToast(this@EditImageActivity)
                            }
                            Log.d("EditImageActivity", "onImageLoaded Success")
                        }

                        override fun imageLoadedFailed(message: String?) {
                            toggleVisibilityForProgressBar()
                            runOnUiThread {
                                showLoadFailedToast(this@EditImageActivity, message)
                            }
                            Log.d("EditImageActivity", "onImageLoaded failed : $message")
                        }

                    }, 1, true)
                }
            },

            )
        }
        else{
            // With no source, the dialog shown above is hidden at once and the cropper stays
            // empty.
            toggleVisibilityForProgressBar()
        }

    }

    private fun showLoadSuccessToast(context: Context) {
        Toast.makeText(context, "onImageLoaded Success", Toast.LENGTH_SHORT).show()
    }

    private fun showLoadFailedToast(context: Context, message: String?) {
        Toast.makeText(context, "onImageLoaded failed : $message", Toast.LENGTH_SHORT).show()
    }

    /**
     * Releases the cropper when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        zCropper.onCropDestroy()
    }
}
