/*
 * Shows a loading screen while a business card photo is turned into a contact, then returns the
 * card image paths to the calling screen. onCreate reads the image paths and flags from the
 * intent, starts the timed status text and the reveal overlay animation, and queues extraction on
 * a single background thread. When the device is online, logged in and the service is flagged
 * available, a server AI request and on-device SDK recognition run side by side under a
 * ParallelRecognitionCoordinator, and a session id makes late callbacks from a cancelled run do
 * nothing. Otherwise only the SDK runs, from a gallery URI or from the image files. A recognized
 * contact waits in pendingSuccessContact until the reveal animation has finished; a failure opens
 * an error alert whose result is passed back unchanged.
 */
package com.zoho.bcr.activities

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.zoho.android.cardscanner.R
import com.zoho.android.cardscanner.databinding.ActivityBusinessCardExtractionBinding
import com.zoho.bcr.abbyy.RecognitionService
import com.zoho.bcr.analytics.Analytics
import com.zoho.bcr.camera.BusinessCardParserForAIOutput
import com.zoho.bcr.camera.CardRevealOverlayAnimator
import com.zoho.bcr.camera.MultiLanguageTextRecognizer
import com.zoho.bcr.camera.ParallelRecognitionCoordinator
import com.zoho.bcr.camera.RecognitionImageUtils
import com.zoho.bcr.ssologin.utils.AccountUtil
import com.zoho.bcr.util.PreferenceUtils
import com.zoho.bcr.util.RandomUtil
import com.zoho.bcr.util.StorageUtils
import com.zoho.cardscanner.sync.CardScanSyncSDK
import com.zoho.cardscanner.sync.api.listeners.APIBusinessCardDetailsListener
import com.zoho.cardscanner.sync.api.models.APIBusinessCardDetailsResponse
import com.zoho.scanner.listeners.RecognitionCallBack
import com.zoho.scanner.model.BCRContact
import com.zoho.scanner.zocr.RecognitionIntent
import com.zoho.scanner.zocr.RecognitionManager
import com.zoho.scanner.zocr.RecognitionResult
import com.zoho.scanner.zocr.ZohoScanEngine
import com.zoho.zlog.Log
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

    /**
     * Loading status extraction UI; runs parallel AI/SDK recognition; reveal animation before card-display.
     */
    class BusinessCardExtractionActivity : BaseActivity() {
        private lateinit var binding: ActivityBusinessCardExtractionBinding
        /**
         * Set in onCreate; every recognition call goes through ?. so nothing starts, and no
         * callback arrives, while this is null.
         */
        private var recognitionManager: RecognitionManager? = null
        /**
         * Created before extraction is queued, so handleRecognitionSuccess can always ask it
         * whether the reveal is complete; cancelled on failure and in onDestroy.
         */
        private var revealAnimator: CardRevealOverlayAnimator? = null
        /**
         * Main-looper handler, so the delayed status runnables touch views on the UI thread.
         */
        private val statusHandler = Handler(Looper.getMainLooper())
        /**
         * One background thread, so bitmap decoding and the start of recognition stay off the UI
         * thread; shutdownNow in onDestroy interrupts it.
         */
        private val recognitionExecutor: ExecutorService = Executors.newSingleThreadExecutor()
        /**
         * Makes proceedToResult set the result and finish at most once, even if both the reveal
         * callback and handleRecognitionSuccess reach it.
         */
        private var isNavigationStarted = false
        /**
         * True only between onStart and onStop; it gates both the session check and whether the
         * failure alert can be launched.
         */
        private var isActivityActive = false
        /**
         * Required input; an empty value cancels the screen in onCreate before any work starts.
         */
        private var originalImagePath: String = ""
        /**
         * May be replaced by updatePreviewImagePath while recognition runs; whatever it holds when
         * a result arrives becomes the contact's imgPath.
         */
        private var previewImagePath: String = ""
        private var isOnlineRecognition = false
        private var cardRequestType: String? = null
        private var galleryUri: Uri? = null
        /**
         * Volatile because recognition callbacks on other threads read it, while it is replaced
         * under the activity's lock and cleared on the UI thread.
         */
        @Volatile
        private var parallelCoordinator: ParallelRecognitionCoordinator? = null
        /**
         * Only ever incremented; each parallel callback keeps the id it started with and does
         * nothing once this has moved on.
         */
        @Volatile
        private var parallelSessionId = 0L
        /**
         * Filled by handleRecognitionSuccess and taken exactly once by onRevealAnimationComplete;
         * cleared when recognition fails.
         */
        private var pendingSuccessContact: BCRContact? = null

        /**
         * Kept as fields so onDestroy can remove these same instances from statusHandler.
         */
        private val showProcessingStatusRunnable = Runnable { showProcessingStatus() }
        private val showLoadingStatusRunnable = Runnable { showLoadingStatus() }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            binding = ActivityBusinessCardExtractionBinding.inflate(layoutInflater)
            setContentView(binding.root)

            originalImagePath = intent.getStringExtra(EXTRA_ORIGINAL_IMAGE_PATH) ?: ""
            previewImagePath = intent.getStringExtra(EXTRA_PREVIEW_IMAGE_PATH) ?: ""
            isOnlineRecognition = intent.getBooleanExtra(EXTRA_IS_ONLINE, false)
            cardRequestType = intent.getStringExtra(EXTRA_CARD_REQUEST_TYPE)
            intent.getStringExtra(EXTRA_GALLERY_URI)?.let { galleryUri = Uri.parse(it) }

            // With no source image nothing can be recognized, so the screen ends with
            // RESULT_CANCELED before the engine, the timer or the animation are set up.
            if (originalImagePath.isEmpty()) {
                finishWithCancel()
                return
            }

            recognitionManager = ZohoScanEngine.getInstance().getRecognitionManager(this)
            // Order matters: the animator must exist before the background work can report a
            // success that checks revealAnimator.isComplete().
            startStatusMessageTimer()
            startRevealAnimation()
            beginExtractionWork()
        }

        override fun onStart() {
            super.onStart()
            isActivityActive = true
        }

        override fun onStop() {
            super.onStop()
            isActivityActive = false
        }

        /**
         * Cancelling the parallel run bumps the session id, so callbacks still in flight find a
         * stale id and neither navigate nor open the alert.
         */
        override fun onDestroy() {
            statusHandler.removeCallbacks(showProcessingStatusRunnable)
            statusHandler.removeCallbacks(showLoadingStatusRunnable)
            revealAnimator?.cancel()
            revealAnimator = null
            cancelParallelRecognition()
            recognitionExecutor.shutdownNow()
            super.onDestroy()
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // The alert's choice (a manual-mode switch, or none) goes on to the camera screen as
            // this screen's result; retrying is not handled here.
            if (requestCode == REQUEST_CODE_RECOGNITION_ERROR) {
                setResult(resultCode, data)
                finish()
            }
        }

        private fun startRevealAnimation() {
            // The completion callback delivers a contact that arrived while the overlay was still
            // animating.
            revealAnimator = CardRevealOverlayAnimator(binding.revealOverlay, onRevealComplete = {
                onRevealAnimationComplete()
            }).apply { start() }
        }

        private fun beginExtractionWork() {
            recognitionExecutor.execute {
                runExtractionWork()
            }
        }

        /**
         * Runs on recognitionExecutor. The on-screen image prefers the preview over the original
         * and is set only if the screen is not finishing. After that, recognition is chosen in
         * order: AI plus SDK together, then gallery SDK, then file SDK.
         */
        private fun runExtractionWork() {
            val displayPath = if (previewImagePath.isNotEmpty()) previewImagePath else originalImagePath
            val displayBitmap = RecognitionImageUtils.decodeSampledBitmap(displayPath)
            runOnUiThread {
                if (!isFinishing && displayBitmap != null) {
                    binding.cardImage.setImageBitmap(displayBitmap)
                }
            }

            if (canUseOnlineAiRecognition()) {
                startParallelRecognition()
            } else if (galleryUri != null) {
                startOfflineRecognitionFromGallery()
            } else {
                startOfflineRecognition()
            }
        }

        private fun startParallelRecognition() {
            // cancelParallelRecognition already increments the id and ++ increments it again, so
            // from 0 the old session becomes 1 and the new one is 2. Creating and starting the
            // coordinator under the same lock keeps a concurrent cancel from slipping in between.
            val sessionId = synchronized(this) {
                cancelParallelRecognition()
                val id = ++parallelSessionId
                parallelCoordinator = ParallelRecognitionCoordinator(
                    onProceed = { contact, source -> postParallelSuccess(id, contact, source) },
                    onFailure = { postParallelFailure(id) },
                    isActive = { isSessionActive(id) }
                ).also { it.start() }
                id
            }

            // Both tracks are started one after another from this thread; the coordinator alone
            // decides which result goes forward or when both count as failed.
            requestAiRecognition { success, contact ->
                onAiTrackCompleted(sessionId, success, contact)
            }
            startSdkTrackForParallel(sessionId)
        }

        /**
         * Handed to the coordinator as isActive; it is false once the screen stops, starts
         * finishing or a newer session has begun.
         */
        private fun isSessionActive(sessionId: Long): Boolean {
            return isActivityActive && !isFinishing && sessionId == parallelSessionId
        }

        /**
         * Locks on the activity instance, the same monitor as synchronized(this) in
         * startParallelRecognition, so a cancel and a start cannot interleave.
         */
        @Synchronized
        private fun cancelParallelRecognition() {
            parallelCoordinator?.cancel()
            parallelCoordinator = null
            parallelSessionId++
        }

        private fun startOfflineRecognition() {
            // The preview is tried first and the original only if the preview path is empty or
            // does not decode.
            val recognitionBitmap = getBitmapFromPath(previewImagePath) ?: getBitmapFromPath(originalImagePath)
            if (recognitionBitmap != null) {
                MultiLanguageTextRecognizer.recognizeTextFromImage(
                    this,
                    recognitionBitmap,
                    { bitmapInput, previewBitmap ->
                        updatePreviewImagePath(previewBitmap)
                        recognizeBitmap(bitmapInput)
                    },
                    { _ ->
                        // Fall back to the SDK using the original image
                        val originalBitmap = getBitmapFromPath(originalImagePath)
                        if (originalBitmap != null) {
                            recognizeBitmap(originalBitmap)
                        } else {
                            recognizeFromPath()
                        }
                    }
                )
            } else {
                recognizeFromPath()
            }
        }

        /**
         * On a text-recognizer error the SDK falls back to reading originalImagePath, not the
         * gallery URI.
         */
        private fun startOfflineRecognitionFromGallery() {
            val uri = galleryUri
            if (uri == null) {
                startOfflineRecognition()
                return
            }
            MultiLanguageTextRecognizer.recognizeTextFromUri(
                this,
                uri,
                { bitmapInput, previewBitmap ->
                    updatePreviewImagePath(previewBitmap)
                    recognizeBitmap(bitmapInput)
                },
                { _ -> recognizeFromPath() }
            )
        }

        /**
         * All three checks must pass for the AI track; each value is logged so the chosen path can
         * be traced.
         */
        private fun canUseOnlineAiRecognition(): Boolean {
            val isOnline = isOnline()
            val isLoggedIn = AccountUtil(this).isLoggedIn("zoho")
            val serviceAvailable = PreferenceUtils.getServiceAvailablePreference(this)
            
            Log.d("PreferenceCheck", "IS_ONLINE : $isOnline")
            Log.d("PreferenceCheck", "IS_LOGGED_IN : $isLoggedIn")
            Log.d("PreferenceCheck", "IS_SERVICE_AVAILABLE : $serviceAvailable")
            
            return isOnline && isLoggedIn && serviceAvailable
        }

        /**
         * Same decoding as startOfflineRecognition, but results go to the coordinator under
         * sessionId. On a recognizer error it goes straight to path recognition, with no retry on
         * the original bitmap.
         */
        private fun startSdkTrackForParallel(sessionId: Long) {
            val recognitionBitmap = getBitmapFromPath(previewImagePath) ?: getBitmapFromPath(originalImagePath)
            if (recognitionBitmap != null) {
                MultiLanguageTextRecognizer.recognizeTextFromImage(
                    this,
                    recognitionBitmap,
                    { bitmapInput, previewBitmap ->
                        onParallelPreviewSaved(sessionId, bitmapInput, previewBitmap)
                    },
                    { exception -> onParallelPathError(sessionId, exception) }
                )
            } else {
                recognizeFromPathParallel(sessionId)
            }
        }

        private fun onParallelPreviewSaved(sessionId: Long, bitmapInput: Bitmap, previewBitmap: Bitmap) {
            // A stale session neither saves a preview nor starts SDK recognition.
            if (sessionId != parallelSessionId) return
            updatePreviewImagePath(previewBitmap)
            recognizeBitmapParallel(bitmapInput, sessionId)
        }

        private fun onParallelPathError(sessionId: Long, exception: Exception) {
            if (sessionId != parallelSessionId) return
            recognizeFromPathParallel(sessionId)
        }

        /**
         * Counts as success only when the flag is true and a contact came back; with no
         * coordinator the run has already been resolved, so the result is dropped.
         */
        private fun onAiTrackCompleted(sessionId: Long, success: Boolean, contact: BCRContact?) {
            if (sessionId != parallelSessionId) return
            val coordinator = parallelCoordinator ?: return
            if (success && contact != null) {
                Log.d(TAG_RECOGNITION, "AI track completed: SUCCESS")
                coordinator.onAiSuccess(contact)
            } else {
                Log.d(TAG_RECOGNITION, "AI track completed: FAILURE")
                coordinator.onAiFailure()
            }
        }

        /** Delivers the pending recognition result, if any, once the reveal animation has finished. */
        private fun onRevealAnimationComplete() {
            val contact = pendingSuccessContact ?: return
            // Cleared before navigating so a second call, from the animator or from
            // handleRecognitionSuccess, finds nothing to deliver.
            pendingSuccessContact = null
            proceedToResult(contact)
        }

        /**
         * Posted to the UI thread; the session is checked again there because a cancel may have
         * run in between. Clearing the coordinator makes the slower track's later callback return
         * early.
         */
        private fun postParallelSuccess(sessionId: Long, contact: BCRContact, source: ParallelRecognitionCoordinator.RecognitionSource) {
            runOnUiThread {
                if (sessionId != parallelSessionId) return@runOnUiThread
                parallelCoordinator = null
                handleRecognitionSuccess(contact, source)
            }
        }

        /**
         * Same hop and session check as success; the alert opens only for the current session.
         */
        private fun postParallelFailure(sessionId: Long) {
            runOnUiThread {
                if (sessionId != parallelSessionId) return@runOnUiThread
                parallelCoordinator = null
                showRecognitionFailureAlert()
            }
        }

        /**
         * Null or empty paths give null without decoding, which lets callers chain sources with
         * ?:.
         */
        private fun getBitmapFromPath(path: String?): Bitmap? {
            if (path.isNullOrEmpty()) return null
            return RecognitionImageUtils.decodeForOcr(path)
        }

        /**
         * If currentStoringPath is null, preferredStorageLocation is read on a new StorageUtils
         * and then currentStoringPath is read again; the location value itself is discarded. The
         * directory is joined with the file name with no separator, and the random suffix gives
         * each call its own file.
         */
        private fun updatePreviewImagePath(previewBitmap: Bitmap) {
            val storingPath = StorageUtils.currentStoringPath
                ?: StorageUtils(this).preferredStorageLocation.let { StorageUtils.currentStoringPath }
            previewImagePath = "${storingPath}card_preview_${RandomUtil.randomstring()}.jpg"
            RecognitionImageUtils.saveJpeg(previewBitmap, previewImagePath)
        }

        /**
         * Single-track SDK recognition. A success result is cast to BCRContact and given the
         * current preview path, and the result is handled on the UI thread; the bitmap is recycled
         * only after the callback.
         */
        private fun recognizeBitmap(recognitionBitmap: Bitmap) {
            val recognitionIntent = RecognitionIntent(recognitionBitmap, 0, applicationContext)
            recognitionIntent.setAction(CARD_SCAN_RECEIVER_ACTION)
            recognitionIntent.setLanguages(PreferenceUtils.getRecognitionLanguageKeys(this))
            recognitionManager?.recognizeBusinessCard(recognitionIntent, object : RecognitionCallBack {
                override fun onRecognitionCompleted(result: RecognitionResult?) {
                    if (result != null && result.isSuccess) {
                        val businessCardResult = result.result as BCRContact
                        businessCardResult.imgPath = previewImagePath
                        runOnUiThread {
                            handleRecognitionSuccess(businessCardResult, null)
                        }
                    } else {
                        runOnUiThread { showRecognitionFailureAlert() }
                    }
                    recognitionBitmap.recycle()
                }
            })
        }

        /**
         * Parallel version of recognizeBitmap: the bitmap is recycled on every exit, and results
         * from a stale or already resolved session are dropped before the coordinator is told.
         */
        private fun recognizeBitmapParallel(recognitionBitmap: Bitmap, sessionId: Long) {
            val recognitionIntent = RecognitionIntent(recognitionBitmap, 0, applicationContext)
            recognitionIntent.setAction(CARD_SCAN_RECEIVER_ACTION)
            recognitionIntent.setLanguages(PreferenceUtils.getRecognitionLanguageKeys(this))
            recognitionManager?.recognizeBusinessCard(recognitionIntent, object : RecognitionCallBack {
                override fun onRecognitionCompleted(result: RecognitionResult?) {
                    if (sessionId != parallelSessionId) {
                        recognitionBitmap.recycle()
                        return
                    }
                    val coordinator = parallelCoordinator
                    if (coordinator == null) {
                        recognitionBitmap.recycle()
                        return
                    }
                    if (result != null && result.isSuccess) {
                        val businessCardResult = result.result as BCRContact
                        businessCardResult.imgPath = previewImagePath
                        Log.d(TAG_RECOGNITION, "SDK track completed: SUCCESS (bitmap input)")
                        coordinator.onSdkSuccess(businessCardResult)
                    } else {
                        Log.d(TAG_RECOGNITION, "SDK track completed: FAILURE (bitmap input)")
                        coordinator.onSdkFailure()
                    }
                    recognitionBitmap.recycle()
                }
            })
        }

        /**
         * Uses the original file path, so no bitmap needs recycling; used when no bitmap could be
         * decoded or text recognition failed.
         */
        private fun recognizeFromPath() {
            val recognitionIntent = RecognitionIntent(originalImagePath, 0, applicationContext)
            recognitionIntent.setAction(CARD_SCAN_RECEIVER_ACTION)
            recognitionIntent.setLanguages(PreferenceUtils.getRecognitionLanguageKeys(this))
            recognitionManager?.recognizeBusinessCard(recognitionIntent, object : RecognitionCallBack {
                override fun onRecognitionCompleted(result: RecognitionResult?) {
                    if (result != null && result.isSuccess) {
                        val businessCardResult = result.result as BCRContact
                        businessCardResult.imgPath = previewImagePath
                        runOnUiThread { handleRecognitionSuccess(businessCardResult, null) }
                    } else {
                        runOnUiThread { showRecognitionFailureAlert() }
                    }
                }
            })
        }

        private fun recognizeFromPathParallel(sessionId: Long) {
            val recognitionIntent = RecognitionIntent(originalImagePath, 0, applicationContext)
            recognitionIntent.setAction(CARD_SCAN_RECEIVER_ACTION)
            recognitionIntent.setLanguages(PreferenceUtils.getRecognitionLanguageKeys(this))
            recognitionManager?.recognizeBusinessCard(recognitionIntent, object : RecognitionCallBack {
                override fun onRecognitionCompleted(result: RecognitionResult?) {
                    if (sessionId != parallelSessionId) return
                    val coordinator = parallelCoordinator ?: return
                    if (result != null && result.isSuccess) {
                        val businessCardResult = result.result as BCRContact
                        businessCardResult.imgPath = previewImagePath
                        Log.d(TAG_RECOGNITION, "SDK track completed: SUCCESS (path input)")
                        coordinator.onSdkSuccess(businessCardResult)
                    } else {
                        Log.d(TAG_RECOGNITION, "SDK track completed: FAILURE (path input)")
                        coordinator.onSdkFailure()
                    }
                }
            })
        }

        /**
         * Uploads the original image as the multipart part "attachment" with the recognition
         * language as a plain-text part. The success path reports through the parser's callback
         * and passes previewImagePath as it is when the response arrives. The failure code and
         * message are ignored, and so is upload progress.
         */
        private fun requestAiRecognition(onResult: (success: Boolean, contact: BCRContact?) -> Unit) {
            val imageFile = File(originalImagePath)
            val filePart = prepareFilePart("attachment", imageFile)
            val langPart = PreferenceUtils.getRecognitionLanguage(this)
                .toRequestBody("text/plain".toMediaTypeOrNull())

            CardScanSyncSDK.getInstance(this).getBusinessCardDetails(
                filePart,
                langPart,
                object : APIBusinessCardDetailsListener {
                    override fun onSuccess(response: APIBusinessCardDetailsResponse) {
                        BusinessCardParserForAIOutput.parseCard(
                            this@BusinessCardExtractionActivity,
                            response,
                            previewImagePath,
                            { contact -> onResult(true, contact) }
                        )
                    }

                    override fun onFailure(code: Int, message: String?) {
                        onResult(false, null)
                    }

                    override fun onProgress(bytesWritten: Long, totalSize: Long, finished: Boolean) {}
                }
            )
        }

        /**
         * Always runs on the UI thread, since every caller posts here. The contact is stored in
         * RecognitionService.businessCardResult for the next screen, and imgPath is overwritten
         * with the latest preview path. If the reveal has already finished, it proceeds now;
         * otherwise the animator's completion callback picks up pendingSuccessContact.
         */
        private fun handleRecognitionSuccess(
            businessCardResult: BCRContact,
            source: ParallelRecognitionCoordinator.RecognitionSource?,
        ) {
            source?.let {
                Log.d(TAG_RECOGNITION, "Navigating with recognition data from: ${if (it == ParallelRecognitionCoordinator.RecognitionSource.AI) "AI" else "SDK"}")
            }
            RecognitionService.businessCardResult = businessCardResult
            businessCardResult.imgPath = previewImagePath
            pendingSuccessContact = businessCardResult
            if (revealAnimator?.isComplete() == true) {
                onRevealAnimationComplete()
            }
        }

        /**
         * Drops any waiting contact and stops the animation so a late reveal callback cannot
         * navigate. The alert opens only while the screen is visible; in the background the screen
         * finishes with RESULT_CANCELED instead.
         */
        private fun showRecognitionFailureAlert() {
            pendingSuccessContact = null
            revealAnimator?.cancel()
            Analytics.logEvent("HomeScreen", "RECOGNITION_FAILED", "ERROR", "POPUP")
            if (isActivityActive) {
                val alertIntent = Intent(this, RecognitionErrorAlertActivity::class.java).apply {
                    putExtra("image_path", originalImagePath)
                }
                startActivityForResult(alertIntent, REQUEST_CODE_RECOGNITION_ERROR)
            } else {
                finishWithCancel()
            }
        }

        /**
         * The suffix check ignores case, so "card.JPG" sends image/jpeg, "card.png" sends
         * image/png, and "card.webp" falls back to application/octet-stream.
         */
        private fun prepareFilePart(partName: String, file: File): MultipartBody.Part {
            val mediaType = when {
                file.name.endsWith("png", true) -> "image/png".toMediaTypeOrNull()
                file.name.endsWith("jpg", true) || file.name.endsWith("jpeg", true) -> "image/jpeg".toMediaTypeOrNull()
                else -> "application/octet-stream".toMediaTypeOrNull()
            }
            val requestFile = file.asRequestBody(mediaType)
            return MultipartBody.Part.createFormData(partName, file.name, requestFile)
        }

        private fun proceedToResult(businessCardResult: BCRContact) {
            // Runs once: a second success, or a call while finishing, returns without changing the
            // result.
            if (isNavigationStarted || isFinishing) return
            isNavigationStarted = true
            // The request type is compared ignoring case, so "backcard" also triggers
            // putMediumRatingScore.
            if (!TextUtils.isEmpty(cardRequestType) && cardRequestType.equals("BackCard", true)) {
                putMediumRatingScore()
            }
            setResult(
                RESULT_OK,
                Intent().apply {
                    // The card path is the contact's imgPath, which handleRecognitionSuccess set
                    // to the preview path.
                    putExtra("result_card_path", businessCardResult.imgPath)
                    putExtra("result_original_path", originalImagePath)
                }
            )
            finish()
        }

        private fun finishWithCancel() {
            setResult(RESULT_CANCELED)
            finish()
        }

        /**
         * "Extracting" shows at once, "processing" at 3 s and "loading" at 6 s; both delays are
         * measured from this call, not one after the other.
         */
        private fun startStatusMessageTimer() {
            binding.statusText.setText(R.string.extracting)
            statusHandler.postDelayed(showProcessingStatusRunnable, PROCESSING_STATUS_DELAY_MS)
            statusHandler.postDelayed(showLoadingStatusRunnable, LOADING_STATUS_DELAY_MS)
        }

        private fun showProcessingStatus() {
            binding.statusText.setText(R.string.processing)
        }

        private fun showLoadingStatus() {
            binding.statusText.setText(R.string.loading)
        }

        companion object {
            private const val TAG_RECOGNITION = "RECOGNITION_LOG"
            private const val CARD_SCAN_RECEIVER_ACTION = "com.zoho.scanner.card.receiver.ZCardScanReceiver"
            /**
             * Matched in onActivityResult to forward the error alert's result.
             */
            private const val REQUEST_CODE_RECOGNITION_ERROR = 778
            /**
             * Public keys the caller uses to fill the launching intent; only the original image
             * path is required.
             */
            const val EXTRA_ORIGINAL_IMAGE_PATH = "extra_original_image_path"
            const val EXTRA_PREVIEW_IMAGE_PATH = "extra_preview_image_path"
            const val EXTRA_IS_ONLINE = "extra_is_online"
            const val EXTRA_CARD_REQUEST_TYPE = "extra_card_request_type"
            const val EXTRA_GALLERY_URI = "extra_gallery_uri"
            private const val PROCESSING_STATUS_DELAY_MS = 3_000L
            private const val LOADING_STATUS_DELAY_MS = 6_000L
        }
    }
