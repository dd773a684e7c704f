/*
 * Runs a full-screen camera that scans business cards and, after a tab tap or swipe, barcodes and
 * QR codes, then routes each result into contact editing. In card mode each capture comes back
 * through onImageCaptured: both bitmaps are written as JPEG files on a single-thread executor,
 * then the crop screen (shutter button) or the extraction screen (automatic capture) opens. In
 * barcode mode the barcode callback first places a contact in
 * RecognitionService.businessCardResult and triggers a capture; the saved image path is then
 * attached to that contact before the edit screen opens. onActivityResult chains crop, extraction,
 * edit and detail screens, and restarts edge detection when the user comes back without a result.
 * onResume also drives the one-time contact migration, the first-run tip, the privacy alert and
 * the rating prompt.
 */
package com.zoho.bcr.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zoho.android.cardscanner.R
import com.zoho.android.cardscanner.databinding.ActivityZcameraNewBinding
import com.zoho.bcr.BCRApplication
import com.zoho.bcr.abbyy.RecognitionService
import com.zoho.bcr.activities.BaseActivity
import com.zoho.bcr.activities.BusinessCardExtractionActivity
import com.zoho.bcr.activities.NewContactListActivity
import com.zoho.bcr.activities.CropViewActivity
import com.zoho.bcr.activities.DetailContactActivity
import com.zoho.bcr.activities.EditContactActivity
import com.zoho.bcr.activities.PrivacySecurityActivity
import com.zoho.bcr.activities.SettingsActivity
import com.zoho.bcr.activities.SetupSecurityQuestion
import com.zoho.bcr.analytics.Analytics
import com.zoho.bcr.applock.AppLockPreferences
import com.zoho.bcr.data.Contact
import com.zoho.bcr.helpers.DatabaseHelper
import com.zoho.bcr.helpers.UpgradeHelper
import com.zoho.bcr.rating.ZRatingActivity
import com.zoho.bcr.service.AddToSyncService
import com.zoho.bcr.ssologin.utils.PrefUtil
import com.zoho.bcr.util.PhotoPicker
import com.zoho.bcr.util.PreferenceUtils
import com.zoho.bcr.util.RandomUtil
import com.zoho.bcr.util.StorageUtils
import com.zoho.bcr.widget.PrivacyPolicyAlert
import com.zoho.bcr.widget.ProgressDialog
import com.zoho.bcr.widget.ProgressDialogOnline
import com.zoho.scanner.ZCameraViewManager
import com.zoho.scanner.listeners.OnLicenseDialogStateListener
import com.zoho.scanner.listeners.ZCameraCallback
import com.zoho.scanner.model.Address
import com.zoho.scanner.model.BCRContact
import com.zoho.scanner.model.BarcodeContactInfoData
import com.zoho.scanner.model.Company
import com.zoho.scanner.model.Email
import com.zoho.scanner.model.ImageBitmapModel
import com.zoho.scanner.model.Name
import com.zoho.scanner.model.Phone
import com.zoho.scanner.model.Website
import com.zoho.scanner.zocr.ZohoScanEngine
import com.zoho.zlog.Log
import java.net.MalformedURLException
import java.sql.SQLException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Serves as the click listener for the toolbar containers and as the capture callback registered
 * on the camera view in initViews.
 */
class ZCamera : BaseActivity(), View.OnClickListener, ZCameraCallback.CameraImageCallback {

    private lateinit var mBinding: ActivityZcameraNewBinding
    /**
     * Created once by initViews. It is nullable so that initViews can run again from onResume and
     * the permission result without building a second camera view.
     */
    private var zCameraView: ZCameraViewManager? = null
    /**
     * Only setFlash flips this. The flash listener re-applies the current value to the camera view
     * whenever it fires.
     */
    private var isFlashOn: Boolean = false
    /**
     * Compared only in onRequestPermissionsResult.
     */
    private val REQUEST_STORAGE: Int = 14
    /**
     * onActivityResult dispatches on these codes, so each one must stay distinct.
     * RECOGNITION_ERROR_ACTIVITY_CODE is also reached by forwarding from the extraction result.
     */
    private val SETTINGS_ACTIVITY_CODE = 1
    private val COMPARE_CONTACT_ACTIVITY_CODE = 3
    private val REQUEST_CODE_DETAIL_CONTACT_ACTIVITY = 4
    private val REQUEST_CODE_EDIT_CONTACT_ACTIVITY = 5
    private val OPEN_GALLERY_REQUEST_CODE = 7
    private val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 8
    private val RECOGNITION_ACTIVITY_REQUEST_CODE = 9
    private val CONTACTLIST_ACTIVITY_CODE = 6
    private val REQUEST_CONTACT = 13
    private val DETAIL_ACTIVITY_REQUEST_CODE = 15
    private val RECOGNITION_ERROR_ACTIVITY_CODE = 777
    private val CROP_VIEW_REQUEST_CODE = 17
    private val BUSINESS_CARD_EXTRACTION_REQUEST_CODE = 18
    /**
     * Set in onResume and read by showPrivacyAlertDialog, so the alert is offered only once the
     * activity has resumed.
     */
    private var isActivityActive = false
    /**
     * Both dialogs are created lazily by their getters and set back to null in onDestroy.
     */
    private var progressDailog: ProgressDialog? = null
    private var progressDailogOnline: ProgressDialogOnline? = null
    /**
     * x1 holds the x position of the last ACTION_DOWN and x2 the x position of the next ACTION_UP,
     * both in view pixels. setOverlayListener compares them against MIN_DISTANCE.
     */
    private var x1: Float = 0.0f
    private var x2: Float = 0.0f
    /**
     * A horizontal move must exceed this many pixels to count as a swipe. For example, down at 100
     * and up at 300 gives 200, which is a swipe, while down at 100 and up at 200 is ignored.
     */
    private val MIN_DISTANCE = 150
    /**
     * True in card mode and false in badge or barcode mode. The flag flips at the start of the tab
     * animation, while the camera mode changes only at its end.
     */
    private var isScanCard = true
    /**
     * Set only by the shutter button, so that capture is routed to the crop screen. It is cleared
     * after every capture and after every failure.
     */
    private var isManualCaptured = false
    /**
     * Remembers the manual or auto choice so showCardScannerWithAnimation can restore it when
     * leaving badge mode. switchCameraMode updates it by reading the camera mode back.
     */
    private var isManualMode = false
    /**
     * Arms the contact-info barcode path. It is cleared after the first such barcode triggers a
     * capture, so later frames of the same code are ignored until onResume or badge mode entry
     * re-arms it.
     */
    private var barCodeCaptured = true
    /**
     * Holds the resources.configuration.orientation value recorded when the auto-frame listener
     * fires.
     */
    private var isOrientationChanged = 0
    private var currentCardPath: String? = null
    /**
     * Reassigned by isTipShown and isSecurityTipShown. showTip and showSecurityTip use it without
     * loading it, so one of those readers must run first.
     */
    private var tipPref: SharedPreferences? = null
    /**
     * Read from the launch intent. The value "BackCard" hides the contact, settings and badge
     * controls, returns the extracted path to the caller, and keeps the shared engine alive in
     * onDestroy.
     */
    private var cardRequestType: String? = null
    /**
     * Path of the preview JPEG for the latest capture or crop. Each new capture or crop result
     * overwrites it.
     */
    private var previewImagePath = ""
    /**
     * One background thread orders all JPEG writes, file copies and gallery path lookups one after
     * another. onDestroy shuts it down with shutdownNow.
     */
    private val imageIoExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var privacyAlert: PrivacyPolicyAlert? = null
    /**
     * Blocks further URL captures while one QR result is being handled. It is cleared 300 ms after
     * the QR image is stored, or when the edit screen returns without a result in barcode mode.
     */
    private var isQRScannedForParserRequest = false
    /**
     * Lazy, so the no-argument Handler binds to the looper of the thread that first uses it. The
     * only shown use is in onStop.
     */
    private val delayedHandler by lazy { Handler() }

    companion object {
        private const val SCAN_CARD_TAG = "ScanCard"
        private const val SCAN_QR_TAG = "QRScan"
        /**
         * Shared by every instance of this activity. initEngine creates it at most once, and
         * onDestroy clears it unless this instance serves a back-card request.
         */
        private var engine: ZohoScanEngine? = null
    }


    private class EngineStartListener : OnLicenseDialogStateListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features and flags are set before setContentView. The screen stays on during
        // scanning, and the system bars are drawn black.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window!!.statusBarColor = resources.getColor(R.color.black)
        window!!.navigationBarColor = resources.getColor(R.color.black)
        mBinding = ActivityZcameraNewBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        initEngine()
        // cardRequestType is still null during this first call, so the back-card check inside
        // initViews takes effect on the call made from onResume.
        initViews()
        if (isNeedToShowSecurityQuestion()) {
            setSecurityQuestion()
        }
        BCRApplication.instance?.getHelper()?.contactDao?.isTableExists()
        cardRequestType = intent.getStringExtra("RequestType")
        mBinding.flashSwitchContainer.setOnClickListener(this)
        mBinding.cameraCaptureBtn.setOnClickListener(this)
        mBinding.cameraCaptureLayout.setOnClickListener(this)
        mBinding.cameraContactContainer.setOnClickListener(this)
        mBinding.cameraSettingsContainer.setOnClickListener(this)
        mBinding.cameraManualAutoContainer.setOnClickListener(this)
        mBinding.cameraGalleryContainer.setOnClickListener(this)
        // Each tab tap switches mode only when the other mode is active, so tapping the current
        // tab does nothing.
        mBinding.scanBadgeTxt.setOnClickListener {
            if (isScanCard) {
                showBadgeScannerWithAnimation()
            }
        }
        mBinding.scanCardTxt.setOnClickListener {
            if (!isScanCard) {
                showCardScannerWithAnimation()
            }
        }
    }

    private fun initEngine() {
        // Creates and starts the engine only when the shared reference is empty. A later instance
        // reuses the running engine.
        if (engine == null) {
            engine =
                ZohoScanEngine.createInstance(applicationContext, getString(R.string.bcr_key), null)
            engine?.startEngine(applicationContext, EngineStartListener())
        }
    }

    private fun initViews() {
        if (zCameraView == null) {
            zCameraView = ZCameraViewManager(this)
            zCameraView!!.setEdgeFrameQueue(3)
            // After the first auto-detected frame, edge detection is stopped so no further frames
            // trigger, and the orientation at that moment is recorded.
            zCameraView!!.setAutoFrameListener {
                zCameraView!!.stopEdgeDetection()
                isOrientationChanged = resources.configuration.orientation
            }
            zCameraView?.setImagePreviewAnimate(false, arrayListOf(2, 1))
            zCameraView!!.setAutoCapture(true)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.strokeWidth = 15.0F
            paint.color = ContextCompat.getColor(this, R.color.secondary_orange_color)
            paint.style = Paint.Style.STROKE
            zCameraView!!.setEdgeBorderPaint(paint)
            // Picks the size just before the first landscape size wider or taller than 3000px
            zCameraView!!.getAvailableSize { availableCameraSizeList ->
                for (size in availableCameraSizeList.withIndex()) {
                    val sizeData = size.value
                    if (sizeData.width > sizeData.height) {
                        if (sizeData.width > 3000) return@getAvailableSize availableCameraSizeList[size.index - 1]
                        if (sizeData.height > 3000) return@getAvailableSize availableCameraSizeList[size.index - 1]
                    }
                }
                availableCameraSizeList[availableCameraSizeList.size - 1]
            }
            zCameraView!!.setImageCaptureCallback(this)
            // 2 = auto capture mode
            zCameraView!!.setCameraMode(2)
            zCameraView!!.setCaptionTitle(resources.getString(R.string.identifying))
            zCameraView!!.setAspectRatio("4:3")
            zCameraView!!.setFlashListener { zCameraView?.setFlashEnable(isFlashOn) }
            mBinding.overlayMask.addView(zCameraView)
            mBinding.overlayMask.setOnTouchListener { _, motionEvent ->
                zCameraView?.focusOnTouch(null, motionEvent.rawX, motionEvent.rawY)
                true
            }
            isScanCard = true
            // A barcode that carries contact fields becomes a BCRContact, and a plain barcode is
            // accepted only when its content is a URL. Either way the contact goes into
            // RecognitionService.businessCardResult before captureImage, so onImageCaptured in
            // barcode mode can attach the image path to it.
            zCameraView!!.setBarcodeResultCallback { barcodeResult ->
                if (barCodeCaptured) {
                    if (barcodeResult.barcodeContactInfoData != null) {
                        getProgressDialog().setMessage(getString(R.string.recognizing))
                        getProgressDialog().show()
                        val barcodeContactInfoData = barcodeResult.barcodeContactInfoData
                        RecognitionService.businessCardResult =
                            getBCRContactFromBarCodeContact(barcodeContactInfoData)
                        zCameraView!!.captureImage()
                        // Cleared after the capture request so repeated detections of the same
                        // code do not queue more captures.
                        barCodeCaptured = false
                    } else {
                        var content = barcodeResult.content
                        if (isValidUrl(content)) {
                            content = barcodeResult.content
                            Log.d("QR PARSE", " isValidUrl")
                            // The first valid URL sets the guard, so further detections are
                            // skipped until the guard is cleared after the image is stored.
                            if (!isQRScannedForParserRequest) {
                                isQRScannedForParserRequest = true
                                getProgressDialog().setMessage(getString(R.string.recognizing))
                                getProgressDialog().show()
                                RecognitionService.businessCardResult =
                                    getBcrContactFromQRCodeWithInValidService(content)
                                zCameraView!!.captureImage()
                            }
                        }
                    }
                }
            }
        }
        // While the tip is showing, the first touch hides it, brings the overlay back, and returns
        // false so the touch is not consumed. Otherwise only ACTION_DOWN is consumed.
        mBinding.preview.setOnTouchListener { _, motionEvent ->
            if (mBinding.tipView.visibility == View.VISIBLE) {
                mBinding.tipView.visibility = View.GONE
                mBinding.overlayMask.visibility = View.VISIBLE
                return@setOnTouchListener false
            }
            return@setOnTouchListener motionEvent.action == MotionEvent.ACTION_DOWN
        }
        // This runs on every initViews call, outside the one-time creation block, so back-card
        // requests hide these controls once cardRequestType has been read.
        if (!(cardRequestType.isNullOrEmpty()) && cardRequestType == "BackCard") {
            mBinding.cameraContactContainer.visibility = View.GONE
            mBinding.cameraSettingsBtn.visibility = View.GONE
            mBinding.scanBadgeTxt.visibility = View.GONE
        }
        // Installed last on each call. It sets the overlay's touch listener again after the one
        // set above.
        setOverlayListener()
    }

    private fun setSecurityQuestion() {
        val intent = Intent(this, SetupSecurityQuestion::class.java)
        startActivity(intent)
    }

    private fun isNeedToShowSecurityQuestion(): Boolean {
        // Returns true only when a lock password hash is stored, no security salt exists yet, and
        // the update alert has not been shown.
        val appLock = AppLockPreferences.getInstance(this)
        return if (!TextUtils.isEmpty(appLock.lockHashPwd)
            && TextUtils.isEmpty(appLock.securitySalt) && !appLock.updateSecurityQuestionAlertShown
        ) {
            true
        } else false
    }

    private fun migrateData() {
        // Runs on every resume. The contact pass repeats until the migrated flag is saved, and the
        // sync service starts on each resume while PrefUtil reports the 3.2 migration as not done.
        if (!(isDataMigrated())) {
            getContactList()
        }

        if (!PrefUtil.isAppMigrated3_2(this)) {
            val intent = Intent(this, AddToSyncService::class.java)
            startService(intent)
        }
    }

    override fun finish() {
        super.finish()
        // The transition is chosen after super.finish. Screens launched from the init activity
        // slide from the left; all others close with no animation.
        if (intent.getBooleanExtra("isFromInitActivity", false)) {
            slideFromLeft()
        } else {
            overridePendingTransition(0, 0)
        }
    }


    private fun isDataMigrated(): Boolean {
        return PreferenceUtils.getMigrateDataPreference(this)
    }

    private fun setDataMigrated(value: Boolean) {
        PreferenceUtils.saveMigrateDataPreference(this, value)
    }


    private fun refreshAndEncryptContact(contact: Contact) {
        // Refreshes each child row from the database and calls update on it so it is written back.
        // Any SQLException aborts the remaining rows of this contact without setting the flag.
        try {
            if (contact.name != null) (helper!! as DatabaseHelper).nameDao.refresh(contact.name)
            if (contact.campaign != null) (helper!! as DatabaseHelper).campaignDao.refresh(contact.campaign)
            for (address in contact!!.address) {
                (helper!! as DatabaseHelper).addressDao.refresh(address)
                address.update(helper!!)
            }
            for (company in contact.company) {
            }
            for (email in contact.email) {
            }
            for (job in contact.job) {
                job.update(helper!!)
            }
            for (phone in contact.phone) {
                phone.update(helper!!)
            }
            for (website in contact.website) {
                website.update(helper!!)
            }
            for (social in contact.social) {
                social.update(helper!!)
            }
            for (customField in contact.customField) {
                (helper!! as DatabaseHelper).contactCustomFieldDao.refresh(customField)
                customField.update(helper!!)
            }
            // The flag is saved after each contact that completes, so one successful contact is
            // enough to stop later passes.
            setDataMigrated(true)
        } catch (error: SQLException) {
            error.printStackTrace()
        }

    }

    private fun getContactList(): List<Contact> {
        // When the Contacts table lacks leadSourceId, upgrade 14 is queued and the schema is
        // migrated before the contact query runs.
        if (!helper!!.existsColumnInTable("Contacts", "leadSourceId")) {
            UpgradeHelper.addUpgrade(14)
            var upgradeList = UpgradeHelper.availableUpdates(resources)
            (helper!! as DatabaseHelper).migrateDB(upgradeList)
        }
        var contactlist: List<Contact>? = ArrayList()
        // If the query throws, the list stays empty and the data is not marked as migrated.
        var queryFailed = false
        try {
            val query = (helper!! as DatabaseHelper).contactDao.queryBuilder()
            query.orderBy("contactName", true)
            val pre = query.prepare()
            // Contacts come back sorted ascending by contactName.
            contactlist = contactDao.query(pre)
        } catch (error: SQLException) {
            queryFailed = true
            error.printStackTrace()
        }
        for (contact in contactlist!!) {
            if (contact != null) {
                refreshAndEncryptContact(contact)
            }
        }
        // With a non-empty list, the flag comes from refreshAndEncryptContact instead.
        if (contactlist.isEmpty() && !queryFailed) {
            setDataMigrated(true)
        }
        return contactlist
    }

    private fun checkAndShowRatings() {
        // Checked on every resume. Once the score reaches 15 and the app is not yet rated, the
        // direct score is set to 3 and the rating screen opens with the don't-ask-again option.
        if (getRatingScore() >= 15) {
            if (!isAppRated()) {
                PrefUtil.setRatingDirectScore(this, 3)
                val intent = Intent(this, ZRatingActivity::class.java)
                intent.putExtra("showNotToAskAgain", true)
                startActivity(intent)
            }
        }
    }

    /**
     * Reads the lock state from AppLockPreferences on every access, so no value is cached here.
     */
    override val appLockSessionExpired: Boolean
        get() {
            val appLock = AppLockPreferences.getInstance(this)
            return appLock.isAppLockSessionExpired
        }

    private fun setOverlayListener() {
        mBinding.overlayMask.isClickable = true
        // Consumes every ACTION_DOWN and ACTION_UP. For example, down at x=400 and up at x=200
        // gives deltaX -200, which is a right-to-left swipe into badge mode unless this is a
        // back-card request. All other actions return false.
        mBinding.overlayMask.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    x2 = event.x
                    val deltaX = x2 - x1
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        // Left to Right swipe action
                        if (x1 < x2) {
                            if (!isScanCard) {
                                showCardScannerWithAnimation()
                            }
                            return@setOnTouchListener true
                        } else if (x1 > x2) {
                            if (isScanCard) {
                                if (cardRequestType.isNullOrEmpty() || cardRequestType != "BackCard") {
                                    showBadgeScannerWithAnimation()
                                }
                            }
                        }
                    }
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_DOWN -> {
                    x1 = event.x
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }
    }

    private fun showBadgeScannerWithAnimation() {
        // isScanCard flips before the animation runs, so the shutter and capture-layout clicks are
        // already ignored while the tabs slide.
        isScanCard = false
        mBinding.cameraCaptureBtn.visibility = View.VISIBLE
        val txtWidth = mBinding.scanCardTxt.width.toFloat()
        val listOfAnimations = AnimatorSet()
        val textBgChangeAnimCard = changeColor(
            mBinding.scanCardTxt, resources.getColor(R.color.camera_overlay_line_color),
            Color.WHITE
        )
        val textBgChangeAnimBadge = changeColor(
            mBinding.scanBadgeTxt, Color.WHITE,
            resources.getColor(R.color.camera_overlay_line_color)
        )
        // The card tab moves to a quarter of the display width and the badge tab to the centre,
        // both offset by the card tab's width. With a 1080 px display and a 200 px tab, card x is
        // 170 and badge x is 440.
        val scanCardBtnAnim = ValueAnimator.ofFloat(
            mBinding.scanCardTxt.x, (getDisplayWidth() * 0.25f - txtWidth / 2)
        )
        val scanBadgeBtnAnim = ValueAnimator.ofFloat(
            mBinding.scanBadgeTxt.x,
            ((getDisplayWidth() / 2 - txtWidth / 2))
        )
        scanCardBtnAnim.addUpdateListener { mBinding.scanCardTxt.x = it.animatedValue as Float }
        scanBadgeBtnAnim.addUpdateListener { mBinding.scanBadgeTxt.x = it.animatedValue as Float }
        listOfAnimations.playTogether(
            scanBadgeBtnAnim, scanCardBtnAnim, textBgChangeAnimBadge, textBgChangeAnimCard
        )
        listOfAnimations.duration = 300 // in ms
        listOfAnimations.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
            }

            // Camera changes wait for the animation to end: edge detection stops, the barcode path
            // is re-armed, mode 3 starts and the manual/auto toggle is hidden.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                zCameraView?.stopEdgeDetection()
                barCodeCaptured = true
                // 3 = barcode mode
                zCameraView?.setCameraMode(3)
                mBinding.cameraManualAutoContainer.visibility = View.GONE
                mBinding.cameraModeTxt.visibility = View.GONE

            }
        })
        listOfAnimations.start()
    }

    private fun showCardScannerWithAnimation() {
        // The camera itself stays in barcode mode until onAnimationEnd below restores the card
        // mode.
        isScanCard = true
        val txtWidth = mBinding.scanCardTxt.width.toFloat()
        val listOfAnimations = AnimatorSet()
        val textBgChangeAnimCard = changeColor(
            mBinding.scanBadgeTxt, resources.getColor(R.color.camera_overlay_line_color),
            Color.WHITE
        )
        val textBgChangeAnimBadge = changeColor(
            mBinding.scanCardTxt, Color.WHITE,
            resources.getColor(R.color.camera_overlay_line_color)
        )
        // Mirrors the badge transition: the badge tab goes to three quarters of the width and the
        // card tab to the centre. With a 1080 px display and a 200 px tab, badge x is 710 and card
        // x is 440.
        val scanBadgeBtnAnim = ValueAnimator.ofFloat(
            mBinding.scanBadgeTxt.x, (getDisplayWidth() * 3 / 4 - txtWidth / 2)
        )
        val scanCardBtnAnim = ValueAnimator.ofFloat(
            mBinding.scanCardTxt.x,
            ((getDisplayWidth() / 2 - txtWidth / 2))
        )
        scanBadgeBtnAnim.addUpdateListener { mBinding.scanBadgeTxt.x = it.animatedValue as Float }
        scanCardBtnAnim.addUpdateListener { mBinding.scanCardTxt.x = it.animatedValue as Float }
        listOfAnimations.playTogether(
            scanCardBtnAnim, scanBadgeBtnAnim, textBgChangeAnimCard, textBgChangeAnimBadge
        )
        listOfAnimations.duration = 300 // in ms
        listOfAnimations.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)

            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Restores the mode saved in isManualMode rather than always starting in auto,
                // then restarts edge detection and shows the toggle.
                if (isManualMode) {
                    // 1 = manual capture mode
                    zCameraView?.setCameraMode(1)
                    mBinding.cameraModeTxt.text = resources.getString(R.string.manual_capt)
                    mBinding.cameraManualAutoBtn.setImageResource(R.drawable.ic_mode_manual)
                } else {
                    zCameraView?.setCameraMode(2)
                    mBinding.cameraModeTxt.text = resources.getString(R.string.auto_capt)
                    mBinding.cameraManualAutoBtn.setImageResource(R.drawable.ic_mode_auto)
                }
                zCameraView?.startEdgeDetection()
                mBinding.cameraManualAutoContainer.visibility = View.VISIBLE
                mBinding.cameraModeTxt.visibility = View.VISIBLE
            }
        })
        listOfAnimations.start()
    }

    private fun changeColor(textView: TextView, startColor: Int, endColor: Int): ValueAnimator {
        // ArgbEvaluator blends each colour channel separately. The animator is returned without
        // being started, so it runs with the duration of the caller's AnimatorSet.
        val colorAnim = ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor)
        colorAnim.addUpdateListener { animator -> textView.setTextColor(animator.animatedValue as Int) }
        return colorAnim
    }


    /**
     * Returns false when the camera view is null, because null never equals 2.
     */
    private fun isCameraAutoMode() = zCameraView?.getCurrentCameraMode() == 2

    private fun isValidUrl(url: String): Boolean {
        return try {
            // Both checks must pass: URLUtil.isValidUrl checks for a known scheme prefix, and
            // Patterns.WEB_URL must match the whole string.
            URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()
        } catch (error: MalformedURLException) {
            false
        }
    }

    private fun openPrivacySecuritySettings() {
        val intent = Intent(this, PrivacySecurityActivity::class.java)
        // These flags bring an existing privacy screen to the front instead of stacking a new one.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
    }


    private fun openSettings() {
        val settings = Intent(this, SettingsActivity::class.java)
        // A RESULT_OK from settings makes onActivityResult finish this activity with a logout
        // extra.
        startActivityForResult(settings, SETTINGS_ACTIVITY_CODE)
        slideFromBottom()
    }

    private fun getProgressDialog(): ProgressDialog {
        // Created once per activity. onDestroy drops the reference.
        if (progressDailog == null) {
            progressDailog = ProgressDialog(this, R.style.AppProgressDialogTheme)
        }
        return progressDailog!!
    }

    private fun getProgressDialogOnline(): ProgressDialogOnline {
        if (progressDailogOnline == null) {
            progressDailogOnline = ProgressDialogOnline(this, R.style.AppProgressDialogTheme)
        }
        return progressDailogOnline!!
    }

    private fun dismissRecognizingProgress() {
        // Goes through the getters, so each dialog is created if it does not exist yet. Only
        // dialogs that are showing get dismissed, which makes the method safe to call repeatedly.
        getProgressDialog()?.let { pD ->
            pD.takeIf { p -> p.isShowing }?.dismiss()
        }
        getProgressDialogOnline()?.let { opD ->
            opD.takeIf { op -> op.isShowing }?.dismiss()
        }
    }

    private fun clearBitmap(bitmap: Bitmap?) {
        bitmap?.recycle()
    }

    private fun resolveFilePath(resolvedPath: String?, uri: Uri): String? {
        // The resolved path is kept only when PhotoPicker accepts it. Otherwise the content behind
        // the URI is copied into app storage and that copy's path is returned.
        return if (PhotoPicker.isSafeResolvedMediaPath(this, resolvedPath)) {
            resolvedPath
        } else {
            PhotoPicker.copyUriToAppStorage(this, uri)
        }
    }

    fun openPhotoGallery() {
        Analytics.logEvent("HomeScreen", "CARD_SCAN", "GALLERY", "CLICKED")
        val intent = PhotoPicker.createImagePickerIntent()
        // The picked image comes back at OPEN_GALLERY_REQUEST_CODE.
        startActivityForResult(intent, OPEN_GALLERY_REQUEST_CODE)
    }

    private fun getBCRContactFromBarCodeContact(barcodeContact: BarcodeContactInfoData): BCRContact {
        // Every stored value is also appended to cardTextList. Multi-value names, nicknames and
        // address lines are joined with commas; for example, name ["Ann", "Lee"] becomes fname
        // "Ann,Lee".
        val bcrContact = BCRContact()
        val stringsForTags = ArrayList<String>()
        if (barcodeContact != null) {
            if (barcodeContact.address != null && barcodeContact.address.isNotEmpty()) {
                var addresses = Address()
                addresses.street = TextUtils.join(",", barcodeContact.address)
                stringsForTags.add(addresses.street)
                bcrContact.address = mutableListOf<Address>(addresses)
            }
            if (barcodeContact.email != null && barcodeContact.email.isNotEmpty()) {
                var emails = ArrayList<Email>()
                for (email in barcodeContact.email) {
                    var emailObj = Email()
                    emailObj.email = email
                    stringsForTags.add(email)
                    emails.add(emailObj)
                }
                bcrContact.email = emails
            }
            if (barcodeContact.name != null && barcodeContact.name.isNotEmpty()) {
                var name = Name()
                name.fname = TextUtils.join(",", barcodeContact.name)
                stringsForTags.add(name.fname)

                if (barcodeContact.nickname != null && barcodeContact.nickname.isNotEmpty()) {
                    name.nickName = TextUtils.join(",", barcodeContact.nickname)
                    stringsForTags.add(name.nickName)
                }

                if (barcodeContact.title != null && barcodeContact.title.length > 0) {
                    name.title = barcodeContact.title
                    stringsForTags.add(name.title)
                }
                bcrContact.name = name
            }
            // Numbers are read only when both the number and type lists are non-empty. The type is
            // printed but not stored on the Phone.
            if (barcodeContact.phoneNumber != null && barcodeContact.phoneNumber.isNotEmpty()
                && barcodeContact.phoneType != null && barcodeContact.phoneType.isNotEmpty()
            ) {
                var phones = ArrayList<Phone>()
                val phoneListSize = barcodeContact.phoneNumber.size
                for (index in 0 until phoneListSize) {
                    var phone = Phone()
                    phone.phone = barcodeContact.phoneNumber[index]
                    stringsForTags.add(phone.phone)
                    var phoneinfo: String =
                        "Phone : " + barcodeContact.phoneNumber[index] + " type : " + barcodeContact.phoneType[index]
                    println(phoneinfo)
                    phones.add(phone)
                }
                bcrContact.phone = phones
            }
            if (barcodeContact.website != null && barcodeContact.website.isNotEmpty()) {
                var websites = ArrayList<Website>()
                for (url in barcodeContact.website) {
                    var site = Website()
                    site.site = url
                    stringsForTags.add(url)
                    websites.add(site)
                }
                bcrContact.website = websites
            }
            if (barcodeContact.org != null && barcodeContact.org.length > 0) {
                var company = Company()
                company.name = barcodeContact.org
                stringsForTags.add(company.name)
                bcrContact.company = mutableListOf<Company>(company)
            }
        }

        bcrContact.cardTextList = stringsForTags

        return bcrContact
    }

    private fun getBcrContactFromQRCodeWithInValidService(value: String): BCRContact {
        // Builds a contact holding only the scanned URL as its one website.
        val bcrContact = BCRContact()
        val stringsForTags = ArrayList<String>()
        var site = Website()
        site.site = value
        stringsForTags.add(value)
        bcrContact.website = mutableListOf<Website>(site)

        return bcrContact
    }

    override fun onImageCaptured(imageModel: ImageBitmapModel?) {
        if (isScanCard) {
            Log.d(SCAN_CARD_TAG, "ImageCaptured")
            // The storage location is resolved lazily the first time it is missing. Each capture
            // then gets two freshly randomised file names under it.
            var storePath = StorageUtils.currentStoringPath
            if (storePath == null) {
                StorageUtils(this).getPreferredStorageLocation()
                storePath = StorageUtils.currentStoringPath
            }
            val originalImagePath = storePath + "card_original_" + RandomUtil.randomstring() + ".jpg"
            previewImagePath = storePath + "card_preview_" + RandomUtil.randomstring() + ".jpg"
            val uncroppedBitmap = imageModel?.unCroppedBitmap
            val croppedBitmap = imageModel?.croppedBitmap
            // Local copies are made because the save finishes later on the executor, while
            // previewImagePath may be overwritten by the next capture.
            val originalImagePathSnapshot = originalImagePath
            val previewImagePathSnapshot = previewImagePath
            // A shutter-button capture goes to the crop screen; an automatic capture or
            // capture-layout tap goes straight to extraction.
            if (isManualCaptured) {
                persistCapturedImages(
                    uncroppedBitmap,
                    croppedBitmap,
                    originalImagePathSnapshot,
                    previewImagePathSnapshot
                ) {
                    showCropView(originalImagePathSnapshot)
                }
            } else {
                persistCapturedImages(
                    uncroppedBitmap,
                    croppedBitmap,
                    originalImagePathSnapshot,
                    previewImagePathSnapshot
                ) {
                    launchBusinessCardExtraction(originalImagePathSnapshot, previewImagePath)
                }
            }
        } else {
            // In barcode mode only the uncropped image is saved. Its path is handed to
            // applyQrImage on the UI thread, which attaches it to the contact built by the barcode
            // callback.
            val bitmapObject = imageModel?.unCroppedBitmap
            try {
                if (bitmapObject != null) {
                    bitmapObject?.let { bitmap ->
                        if (!bitmap.isRecycled) {
                            Log.d(SCAN_QR_TAG, "ImageCaptured")
                            val givenImagePath = StorageUtils(this).saveImageCard(bitmap)
                            runOnUiThread { applyQrImage(givenImagePath) }
                        }
                    }

                }
            } catch (exception: Exception) {
                Log.d(SCAN_QR_TAG, "Storing qr bitmap error " + exception.message)
            } finally {
                // The URL guard is released 300 ms later whether the save succeeded, failed or was
                // skipped.
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    isQRScannedForParserRequest = false
                }, 300)
            }
        }
        // Cleared for every capture so the next automatic capture is not routed to the crop
        // screen.
        isManualCaptured = false
    }

    override fun onImageFailed(errorMessage: String?) {
        // A failed capture hides any recognition dialog the barcode path opened and clears the
        // manual flag.
        dismissRecognizingProgress()
        isManualCaptured = false
        Log.d("Recognition", "OnImageFailed : $errorMessage")
    }

    override fun onPreviewImageCaptured(imageModel: ImageBitmapModel?) {
        // Preview bitmaps are not used here, so both are recycled at once.
        clearBitmap(imageModel?.croppedBitmap)
        clearBitmap(imageModel?.unCroppedBitmap)
    }

    override fun onResume() {
        super.onResume()
        isActivityActive = true
        // Re-arms the contact-barcode path each time the screen returns to the foreground.
        barCodeCaptured = true
        // initViews runs in both branches so the camera view and listeners exist. Only the camera
        // start depends on the permission.
        if (isCameraPermissionEnabled()) {
            initViews()
            zCameraView?.start()
        } else {
            initViews()
            zCameraView?.stop()
        }
        showTipView()
        showPrivacyAlertDialog()
        migrateData()
        checkAndShowRatings()
    }

    override fun onStop() {
        super.onStop()
        Log.d("Camera", "INIT onStop")
        // The camera view is stopped 300 ms after onStop, through the lazily created handler.
        delayedHandler.postDelayed({ zCameraView?.stop() }, 300)
    }

    private fun showPrivacyAlertDialog() {
        // Non-short-circuit: the tip preference is always read
        if (isActivityActive and !(isSecurityTipShown())) {
            showSecurityTip(true)
            privacyAlert = PrivacyPolicyAlert(this@ZCamera,
                object : PrivacyPolicyAlert.PolicyAlertListener {
                    override fun onDismiss(isAccept: Boolean) {
                    }

                    override fun onPrivacyClick() {
                        openPrivacySecuritySettings()
                    }

                })
            privacyAlert!!.showAlertDialog(this)
        }
    }

    private fun isSecurityTipShown(): Boolean {
        // Loads tipPref for later writes and returns false when no value is stored yet.
        tipPref = getSharedPreferences("tip", Context.MODE_PRIVATE)
        return tipPref!!.getBoolean("issecuritytipshown", false)
    }

    private fun isTipShown(): Boolean {
        tipPref = getSharedPreferences("tip", Context.MODE_PRIVATE)
        return tipPref!!.getBoolean("istipshown", false)
    }

    private fun showTipView() {
        // Shown once. The tip hides itself after 15000 ms unless a touch on the preview has
        // already hidden it, which is why the runnable checks visibility first.
        if (!isTipShown()) {
            showTip(true)
            mBinding.tipView.visibility = View.VISIBLE
            mBinding.overlayMask.visibility = View.GONE
            val handler = Handler()
            handler.postDelayed(Runnable {
                runOnUiThread {
                    if (mBinding.tipView.visibility == View.VISIBLE) {
                        mBinding.tipView.visibility = View.GONE
                        mBinding.overlayMask.visibility = View.VISIBLE
                    }
                }
            }, 15000)
        }
    }

    private fun showTip(value: Boolean) {
        // Requires tipPref to be loaded, which isTipShown does. apply writes asynchronously.
        val editor = tipPref!!.edit()
        editor?.putBoolean("istipshown", value)
        editor?.apply()
    }

    private fun showSecurityTip(value: Boolean) {
        val editor = tipPref!!.edit()
        editor?.putBoolean("issecuritytipshown", value)
        editor?.apply()
    }

    private fun setImageForQRScanAndProceed(businessCardResult: BCRContact) {
        // The image path is passed both as the card path and as the original front card path.
        val imagePath = businessCardResult.imgPath
        startEditContactActivity(
            "Add Contact",
            imagePath,
            businessCardResult.imgPath,
            true,
        )
    }

    private fun startEditContactActivity(
        title: String,
        imgPath: String?,
        originalFrontCardPath: String?,
        isNewImage: Boolean,
        cardStringFromOcrDetection: String? = null
    ) {
        // Any recognition dialog is closed before the edit screen opens. The card path extra is
        // added only for a new image, and isCard mirrors that choice.
        dismissRecognizingProgress()
        Log.d("RecognitionService", "startEditContactActivity")
        val editContact = Intent(this, EditContactActivity::class.java)
        editContact.putExtra("title", title)
        if (isNewImage) {
            editContact.putExtra("cardPath", imgPath)
        }
        editContact.putExtra("originalFrontCardPath", originalFrontCardPath)
        cardStringFromOcrDetection?.let {
            editContact.putExtra("cardStringFromOcrDetection", cardStringFromOcrDetection)
        }
        editContact.putExtra("isCard", isNewImage)
        startActivityForResult(editContact, REQUEST_CODE_EDIT_CONTACT_ACTIVITY)
        slideFromRight()
    }

    private fun launchBusinessCardExtraction(
        originalImagePath: String,
        previewImagePath: String,
        galleryUri: Uri? = null
    ) {
        // Records the current card, then hands the extraction screen the paths, the online state
        // and the request type. A gallery URI is added only for gallery picks.
        currentCardPath = originalImagePath
        val intent = Intent(this, BusinessCardExtractionActivity::class.java)
        intent.putExtra("extra_original_image_path", originalImagePath)
        intent.putExtra("extra_preview_image_path", previewImagePath)
        intent.putExtra("extra_is_online", isOnline())
        intent.putExtra("extra_card_request_type", cardRequestType)
        galleryUri?.let { intent.putExtra("extra_gallery_uri", it.toString()) }
        startActivityForResult(intent, BUSINESS_CARD_EXTRACTION_REQUEST_CODE)
        slideFromRight()
    }

    private fun handleBusinessCardExtractionResult(resultCode: Int, data: Intent?) {
        dismissRecognizingProgress()
        // A RESULT_OK with data either returns the card path to the caller for back-card requests
        // or opens the edit screen. A missing result_card_path falls back to the image path on the
        // shared recognition result.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val extractedPath = data.getStringExtra("result_card_path")
            val previewPath = data.getStringExtra("result_original_path")
            val businessCardResult = RecognitionService.businessCardResult
            if (!(cardRequestType.isNullOrEmpty()) && cardRequestType.equals("BackCard", ignoreCase = true)) {
                putMediumRatingScore()
                val result = Intent()
                result.putExtra("cardPath", extractedPath ?: businessCardResult.imgPath)
                setResult(Activity.RESULT_OK, result)
                finish()
            } else {
                startEditContactActivity(
                    getString(R.string.Add_Contact),
                    extractedPath ?: businessCardResult.imgPath,
                    previewPath,
                    true
                )
            }
            return
        }
        // Without a usable result, card scanning resumes only in auto mode; manual mode waits for
        // the shutter.
        if (isScanCard && isCameraAutoMode()) {
            zCameraView?.setCaptionTitle(getString(R.string.identifying))
            zCameraView?.startEdgeDetection()
        }
    }

    private fun applyQrImage(capturedImagePath: String) {
        val businessCardResult = RecognitionService.businessCardResult
        // Mutates the shared recognition result in place, which is the same contact the barcode
        // callback stored before the capture.
        businessCardResult.imgPath = capturedImagePath
        setImageForQRScanAndProceed(businessCardResult)
    }

    private fun persistCapturedImages(
        uncroppedBitmap: Bitmap?,
        croppedBitmap: Bitmap?,
        originalImagePath: String,
        previewImagePath: String,
        onComplete: () -> Unit
    ) {
        // Runs on the single IO thread. When the cropped bitmap cannot be saved, the original file
        // is copied to the preview path so both files exist before onComplete runs.
        imageIoExecutor.execute {
            RecognitionImageUtils.saveJpeg(uncroppedBitmap, originalImagePath)
            if (!RecognitionImageUtils.saveJpeg(croppedBitmap, previewImagePath)) {
                RecognitionImageUtils.copyImageFile(originalImagePath, previewImagePath)
            }
            runOnUiThread {
                // The follow-up screen is skipped when the activity is already finishing.
                if (!isFinishing) {
                    onComplete()
                }
            }
        }
    }

    private fun setFlash() {
        isFlashOn = !isFlashOn
        zCameraView?.setFlashEnable(isFlashOn)
        // The icon is swapped to match the new state: ic_flash_off while the flash is on and
        // ic_flash_on while it is off.
        if (isFlashOn == true) {
            mBinding.flashSwitch.setImageResource(R.drawable.ic_flash_off)
        } else {
            mBinding.flashSwitch.setImageResource(R.drawable.ic_flash_on)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("Camera", "INIT onDEstrory")
        // shutdownNow interrupts the IO thread and drops queued saves and lookups, so their
        // follow-up screens never open.
        imageIoExecutor.shutdownNow()
        dismissRecognizingProgress()
        progressDailog = null
        progressDailogOnline = null
        Log.d("Camera", "CameraOn stop onDestroy: ${zCameraView != null}")
        zCameraView?.stop()

        // A back-card instance leaves the shared engine in place. Any other instance clears it, so
        // the next initEngine creates a new one.
        if (!(cardRequestType.isNullOrEmpty()) && cardRequestType.equals("BackCard", ignoreCase = true)) return
        engine = null
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.flash_switch_container -> setFlash()
            // The shutter marks the capture as manual, which sends it to the crop screen. The
            // capture-layout tap does not, so it goes to extraction. Both are ignored in badge
            // mode.
            R.id.camera_capture_btn -> {
                if (isScanCard) {
                    isManualCaptured = true
                    zCameraView?.captureImage()
                }
            }
            R.id.camera_capture_layout -> {
                if (isScanCard) {
                    zCameraView?.captureImage()
                }
            }
            // When launched from the init activity, this button returns RESULT_OK and backs out
            // instead of opening the contact list.
            R.id.camera_contact_container -> if (intent.getBooleanExtra("isFromInitActivity", false)) {
                setResult(RESULT_OK)
                onBackPressed()
            } else {
                openContactActivity()
            }
            R.id.camera_settings_container -> {
                openSettings()
            }
            R.id.camera_manual_auto_container -> {
                switchCameraMode()
            }

            R.id.camera_gallery_container ->
            {
                // Edge detection is paused and an in-app event is recorded in AppLockPreferences
                // before the picker opens.
                zCameraView?.stopEdgeDetection()
                val appLock = AppLockPreferences.getInstance(this)
                appLock.setEventFromApp(true)
                openPhotoGallery()
            }

        }
    }

    private fun switchCameraMode() {
        mBinding.cameraManualAutoContainer.visibility = View.VISIBLE
        // Toggles between modes 1 and 2. isManualMode is read back from the camera view
        // afterwards, so it reflects the mode actually set.
        val isAutoMode = isCameraAutoMode()
        if (isAutoMode) {
            zCameraView?.setCameraMode(1)
            mBinding.cameraModeTxt.text = resources.getString(R.string.manual_capt)
            mBinding.cameraManualAutoBtn.setImageResource(R.drawable.ic_mode_manual)
        } else {
            zCameraView?.setCameraMode(2)
            mBinding.cameraModeTxt.text = resources.getString(R.string.auto_capt)
            mBinding.cameraManualAutoBtn.setImageResource(R.drawable.ic_mode_auto)
        }
        isManualMode = !isCameraAutoMode()
    }

    private fun showCropView(originalImagePath: String) {
        val intent = Intent(this, CropViewActivity::class.java)
        intent.putExtra("cardPath", originalImagePath)
        // The cropped path comes back at CROP_VIEW_REQUEST_CODE.
        startActivityForResult(intent, CROP_VIEW_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            SETTINGS_ACTIVITY_CODE -> {
                if (resultCode == RESULT_OK) {
                    // The logout extra is put on this activity's own launch intent, and that
                    // intent is returned as the result.
                    val result = intent.putExtra("logout", true)
                    setResult(RESULT_OK, result)
                    finish()
                }
            }
            REQUEST_CODE_DETAIL_CONTACT_ACTIVITY -> {
                // Returning from the detail screen resumes the current mode: edge detection for
                // card auto mode, or mode 3 in badge mode.
                if (isScanCard && isCameraAutoMode()) {
                    zCameraView?.setCaptionTitle(resources.getString(R.string.identifying))
                    zCameraView?.startEdgeDetection()
                    Log.d("Camera", "CameraOn onActivityResult startEdgeDetection : ${zCameraView != null}")
                    mBinding.cameraModeTxt.visibility = View.VISIBLE
                } else if (!isScanCard) {
                    zCameraView?.setCameraMode(3)
                }
                dismissRecognizingProgress()
            }
            REQUEST_CODE_EDIT_CONTACT_ACTIVITY -> {
                // A saved contact raises the rating score and opens its detail screen. Any other
                // result resumes scanning and, in badge mode, releases the URL guard.
                if (resultCode == RESULT_OK && data != null) {
                    putHighRatingScore()
                    startDetailContactActivity(data)
                } else {
                    if (isScanCard && isCameraAutoMode()) {
                        zCameraView?.setCaptionTitle(getString(R.string.identifying))
                        zCameraView?.startEdgeDetection()
                        Log.d("Camera", "CameraOn onActivityResult startEdgeDetection 2: ${zCameraView != null}")
                    } else if (!isScanCard) {
                        zCameraView?.setCameraMode(3)
                        isQRScannedForParserRequest = false
                    }
                    dismissRecognizingProgress()
                }
            }
            OPEN_GALLERY_REQUEST_CODE -> {
                if (resultCode == RESULT_OK) {
                    putLowRatingScore()
                    // The URI is resolved to a file path on the IO thread. A null path closes the
                    // dialogs instead of opening extraction.
                    val uri = data!!.data
                    if (uri != null) {
                        imageIoExecutor.execute {
                            val selectedImagePath: String? = getFilePath(uri)
                            runOnUiThread {
                                if (selectedImagePath == null) {
                                    dismissRecognizingProgress()
                                } else {
                                    launchBusinessCardExtraction(selectedImagePath, selectedImagePath, uri)
                                }
                            }
                        }
                    } else {
                        dismissRecognizingProgress()
                    }
                }
            }
            BUSINESS_CARD_EXTRACTION_REQUEST_CODE -> {
                // The recognition-failure alert's choice, handed on by the extraction screen.
                if (data?.hasExtra("isManual") == true) {
                    onActivityResult(RECOGNITION_ERROR_ACTIVITY_CODE, resultCode, data)
                } else {
                    handleBusinessCardExtractionResult(resultCode, data)
                }
            }
            RECOGNITION_ERROR_ACTIVITY_CODE -> {
                if (resultCode == RESULT_OK) {
                    // Choosing manual switches the camera from auto to manual. Otherwise card
                    // scanning restarts in auto mode.
                    if (data?.getBooleanExtra("isManual", false) == true && isCameraAutoMode()) {
                        switchCameraMode()
                    } else if (isScanCard && isCameraAutoMode()) {
                        zCameraView?.setCaptionTitle(getString(R.string.identifying))
                        zCameraView?.startEdgeDetection()
                        Log.d(
                            "Camera",
                            "CameraOn onActivityResult startEdgeDetection 3: ${zCameraView != null}"
                        )
                    }
                } else if (isScanCard && isCameraAutoMode()) {
                    zCameraView?.setCaptionTitle(getString(R.string.identifying))
                    zCameraView?.startEdgeDetection()
                    Log.d(
                        "Camera",
                        "CameraOn onActivityResult startEdgeDetection 4: ${zCameraView != null}"
                    )
                }
                dismissRecognizingProgress()

            }
            CROP_VIEW_REQUEST_CODE -> {
                // The cropped file is copied to a fresh preview path on the IO thread, and
                // extraction then opens with the cropped file as the original image.
                val cardPath: String? = data?.getStringExtra("cardPath")
                if (resultCode == RESULT_OK) {
                    if (cardPath != null) {
                        var storePath = StorageUtils.currentStoringPath
                        if (storePath == null) {
                            StorageUtils(this).getPreferredStorageLocation()
                            storePath = StorageUtils.currentStoringPath
                        }
                        previewImagePath = storePath + "card_preview_" + RandomUtil.randomstring() + ".jpg"
                        imageIoExecutor.execute {
                            RecognitionImageUtils.copyImageFile(cardPath, previewImagePath)
                            runOnUiThread {
                                if (!isFinishing) {
                                    launchBusinessCardExtraction(cardPath, previewImagePath)
                                }
                            }
                        }
                    }
                } else {
                    dismissRecognizingProgress()
                }
            }
        }
        // Every request code, handled or not, is also passed to the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun startDetailContactActivity(data: Intent) {
        val detailContact = Intent(this, DetailContactActivity::class.java)
        // The edit screen's result extras are copied across. A missing contactid becomes 0, and
        // hideUpload is always false.
        detailContact.putExtra("contactid", data.getIntExtra("contactid", 0))
        detailContact.putExtra("contactsynced", data.getBooleanExtra("contactsynced", false))
        detailContact.putExtra("contactsaved", data.getBooleanExtra("contactsaved", false))
        detailContact.putExtra("freshcontact", data.getBooleanExtra("freshcontact", false))
        detailContact.putExtra("savedservice", data.getStringExtra("savedservice"))
        detailContact.putExtra("noServiceAlert", data.getBooleanExtra("noServiceAlert", false))
        detailContact.putExtra("serviceSelectedAlert", data.getBooleanExtra("serviceSelectedAlert", false))
        detailContact.putExtra("hideUpload", false)
        startActivityForResult(detailContact, REQUEST_CODE_DETAIL_CONTACT_ACTIVITY)
        slideFromLeft()
    }

    fun getFilePath(uri: Uri) : String? {
        // Tries several strategies and keeps the first one that yields a path. Any exception
        // leaves the path null, and resolveFilePath then falls back to copying the content.
        var path: String? = null
        var targetUri = uri
        try {
            var selection: String? = null
            var selectionArgs: Array<String>? = null
            if (DocumentsContract.isDocumentUri(applicationContext, targetUri)) {

                if (isExternalStorageDocument(targetUri)) {
                    val docId = DocumentsContract.getDocumentId(targetUri)
                    // For example, "primary:DCIM/a.jpg" maps to the external storage directory
                    // plus "/DCIM/a.jpg". Other volumes leave the path null and go on to the
                    // content query.
                    val split = docId.split(":").toTypedArray()

                    if(split.size >= 2) {
                        val type = split[0]

                        if (type.equals("primary", ignoreCase = true)) {
                            path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                        }
                    }
                } else if (isDownloadsDocument(targetUri)) {

                    // The document id is read as a number and appended to the public downloads
                    // URI. A non-numeric id throws, and the outer catch then returns null.
                    val id = DocumentsContract.getDocumentId(targetUri)
                    targetUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id)
                    )

                } else if (isMediaDocument(targetUri)) {
                    val docId = DocumentsContract.getDocumentId(targetUri)
                    // For example, "image:42" points the query at the images table with _id=42.
                    // Types other than image, video and audio keep the document URI.
                    val split = docId.split(":").toTypedArray()
                    val type = split[0]
                    if ("image" == type) {
                        targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else if ("video" == type) {
                        targetUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else if ("audio" == type) {
                        targetUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }

                    if(split.size >= 2) {
                        selection = "_id=?"
                        selectionArgs = arrayOf(split[1])
                    }
                }
            }
            if (path == null && "content".equals(targetUri.scheme, ignoreCase = true)) {
                val projection = arrayOf( MediaStore.Images.Media.DATA )
                var cursor: Cursor? = null
                try {
                    cursor = contentResolver.query(targetUri, projection, selection, selectionArgs, null)
                    // Reads the DATA column of the first row. A missing column, an empty cursor or
                    // a query failure leaves the path null, and the cursor is closed either way.
                    val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(column_index)
                    }
                } catch (ex: Exception) {
                    path = null
                } finally {
                    cursor?.close()
                }
            } else if (path == null && "file".equals(targetUri.scheme, ignoreCase = true)) {
                // A file URI already carries the filesystem path.
                path = targetUri.path
            }
        } catch (err: Exception) {
            path = null
        }
        // The possibly rewritten targetUri is passed on, so the fallback copy reads from that URI.
        return resolveFilePath(path, targetUri)
    }

    fun openContactActivity() {
        val contact = Intent(this, NewContactListActivity::class.java)
        startActivityForResult(contact, CONTACTLIST_ACTIVITY_CODE)
        slideFromRight()
    }

    fun isExternalStorageDocument(uri: Uri): Boolean {
        // Each of these helpers identifies a document provider by matching the URI authority
        // exactly.
        return "com.android.externalstorage.documents" == uri.authority
    }


    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The storage request code re-runs the privacy alert and initViews whatever the grant
        // results are.
        if (requestCode == REQUEST_STORAGE) {
            showPrivacyAlertDialog()
            initViews()
        }
    }
}
