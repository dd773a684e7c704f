/*
 * Collects user feedback (email, comment, optional device info, up to five image attachments and
 * an optional log file) and sends it to a feedback endpoint as a multipart request. If that send
 * fails, the user can fall back to the mail app. The attachment list is shared with an
 * AttachmentAdapter, which reports removals back through removeAttachment. A running byte total,
 * mTotalFileSize, is kept in step with that list so the size cap in onActivityResult stays
 * correct. onCreate must run initializeViews before anything reads mBinding, attachmentItems or
 * the device info text.
 */
package com.zoho.bcr.feedback

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.OpenableColumns
import android.text.InputType
import android.text.TextUtils
import android.util.Patterns
import android.view.ContextThemeWrapper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zoho.android.cardscanner.R
import com.zoho.android.cardscanner.databinding.ActivityZfeedbackBinding
import com.zoho.bcr.activities.BaseAppCompatActivity
import com.zoho.bcr.util.DisplayUtils
import com.zoho.bcr.util.PhotoPicker
import com.zoho.bcr.util.StorageUtils
import com.zoho.bcr.widget.ProgressDialog
import com.zoho.zlog.Log

import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.Objects

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

class ZFeedbackActivity : BaseAppCompatActivity(), View.OnClickListener, AttachmentAdapter.AttachmentListener {
    private lateinit var mBinding: ActivityZfeedbackBinding
    private var mImageUris: MutableList<Uri>? = null
    /**
     * Resolved lazily through Log.getLogUri by whichever of openLogFile, sendFeedbackViaAPI or
     * sendFeedbackViaEmail runs first, then reused by the others.
     */
    internal var mLogUri: Uri? = null
    /**
     * Sum in bytes of all attachments currently kept; it grows in onActivityResult and shrinks in
     * removeAttachment.
     */
    private var mTotalFileSize: Long = 0
    private var platform: String? = null
    /**
     * The adapter holds this same list instance, so every add or remove here must be followed by a
     * notify call on attachmentAdapter.
     */
    private var attachmentItems: MutableList<FeedbackAttachment> = arrayListOf()
    /**
     * When true, both send paths append the device and version text to the message; it starts true
     * and is toggled in onClick.
     */
    private var isAddInfo = true
    private var attachmentAdapter: AttachmentAdapter? = null

    /**
     * Wires click listeners, fills the device and version labels and attaches the adapter; this
     * must run before sending, since both send paths read those labels.
     */
    private fun initializeViews(){
        mBinding.viewLogBtn?.setOnClickListener(this)
        mBinding.addInfoCaption?.setOnClickListener(this)
        mBinding.closeBtn?.setOnClickListener(this)
        mBinding.addAttachments?.setOnClickListener(this)
        // Capitalises only the first letter of the manufacturer, so "xyz" with model "M1" becomes
        // "Xyz M1".
        val deviceName = Build.MANUFACTURER.substring(0, 1)
            .uppercase(Locale.getDefault()) + Build.MANUFACTURER.substring(1) + " " + Build.MODEL
        val osVersion = System.getProperty("os.version")
        // By operator precedence the release number is appended only in the else branch, so a
        // cyanogenmod kernel yields just that OS name, while others give e.g. the Android name
        // plus " 14".
        platform =
            if (osVersion!!.contains("cyanogenmod")) getString(R.string.cyanogenmod_os_name) else getString(
                R.string.android_os_name
            ) + " " + Build.VERSION.RELEASE
        mBinding.deviceNameTv?.text = String.format("%s, %s", deviceName, platform)
        mBinding.appVersionTv?.text = "3.8.7 (197)"
        // The list is replaced before the adapter is built, so the adapter and this class share
        // the new instance.
        attachmentItems = arrayListOf()
        FeedbackAttachment(isHint = true, null, null, 0L)
        attachmentAdapter = AttachmentAdapter(this,attachmentItems)
        attachmentAdapter!!.setAttachmentListener(this)
        if (DisplayUtils.isTablet(this)) {
            GridLayoutManager(this, 5)
        } else {
            GridLayoutManager(this, 4)
        }
        // A vertical list with dividers; the attachment view may be absent in some layouts, hence
        // the safe call.
        mBinding.attachmentList?.let { attachmentList ->
            attachmentList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            attachmentList.addItemDecoration(
                DividerItemDecoration(
                    this, DividerItemDecoration.VERTICAL
                )
            )
            attachmentList.adapter = attachmentAdapter
        }
        // Email keyboard with suggestions off, so no autocorrect alters the address that
        // validateEmail checks.
        mBinding.userEmail.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }

    /**
     * Request code 1041 is the one onActivityResult matches to accept the picked images.
     */
    private fun openGalleryIntent() {
        startActivityForResult(
            PhotoPicker.createImagePickerIntent(true, 5),
            1041
        )
    }

    /**
     * Does nothing when no log file exists; otherwise it opens the log through a FileProvider
     * content URI, so the viewer app gets temporary read access instead of a raw file path.
     */
    private fun openLogFile() {
        if (mLogUri == null) {
            mLogUri = Log.getLogUri(this, true)
        }
        if (!TextUtils.isEmpty(mLogUri?.path) && File(mLogUri!!.path).exists()) {
            val fileUri = FileProvider.getUriForFile(this, "com.zoho.android.cardscanner.provider",
                File(Objects.requireNonNull(mLogUri!!.path)))
            val logIntent = Intent(Intent.ACTION_VIEW)
            logIntent.setDataAndType(fileUri, "text/html")
            logIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(
                Intent.createChooser(
                    logIntent,
                    getString(R.string.text_open_link_browser_choose)
                )
            )
        }
    }

    /**
     * Builds a map of multipart parts: one JSON part with subject, content and sender, one part
     * per image, and the log file if it was chosen. Then sends the map on a Retrofit call, showing
     * a progress dialog until the callback finishes the screen or offers the email fallback.
     */
    private fun sendFeedbackViaAPI() {
        if (!isOnline) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show()
            return
        }
        val fromEmail = mBinding.userEmail?.text.toString()
        var message = mBinding.userComment?.text.toString()
        // Produces, for example, "comment\n\n\nXyz M1, Android 14\n<version>" with three
        // blank-line separators before the info block.
        if (isAddInfo) {
            val deviceInfo = mBinding.deviceNameTv?.text
            val appVersion = mBinding.appVersionTv?.text
            message += "\n\n\n$deviceInfo\n$appVersion"
        }
        val jsonObject = JSONObject()
        try {
            val subject = "CardScanner-Android Feedback"
            jsonObject.put("subject", subject)
            jsonObject.put("content", message)
            jsonObject.put("sender", fromEmail)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The JSON is sent as its own text part named "JSONString", not as a request body, because
        // the endpoint is multipart.
        val jsonString = jsonObject.toString()
        val requestBody = jsonString.toRequestBody(
            "text/json; charset=utf-8".toMediaTypeOrNull(),
        )
        // Keys become part names; a HashMap means two entries with the same key keep only the last
        // body.
        val params =
            hashMapOf("JSONString" to requestBody)
        if (attachmentItems.size > 0) {
            val utils = StorageUtils(this)
            attachmentItems.forEach { attachment ->
                if (!attachment.isHint && attachment.imageUri != null) {
                    val uri = attachment.imageUri!!
                    // URIs that StorageUtils cannot map to a file path are skipped silently
                    // instead of failing the whole send.
                    val path = utils.getFilePath(uri) ?: return@forEach
                    val file_name = path.substring(path.lastIndexOf("/") + 1)
                    val file = File(path)
                    val bfile = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
                    // Retrofit writes the key into Content-Disposition as name="<key>", so the
                    // embedded quote ends the name and adds a filename attribute carrying the full
                    // path.
                    params["attachment\"; filename=\"$path"] = bfile
                }
            }
        }
        // The dialog and callbacks run on the main thread; only client building and the log-file
        // check run on IO.
        CoroutineScope(Dispatchers.Main).launch {
            val mProgressDialog = ProgressDialog(this@ZFeedbackActivity, R.style.AppProgressDialogTheme)
            mProgressDialog.show()
            // The checkbox is read here on the main thread, before the work switches to IO.
            val sendLogs = mBinding.attachLogBtn?.isChecked == true
            // Adds the log part to the same params map inside the IO block; await() completes
            // before enqueue, so the request includes it.
            val feedbackEndPoint = async(Dispatchers.IO) {
                val builder = OkHttpClient.Builder()
                val okHttpClient = builder.build()
                val retrofit = Retrofit.Builder()
                    .baseUrl(AppProperties.ANDROID_SCANNERKEY_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build()
                if (sendLogs) {
                    if (mLogUri == null) {
                        mLogUri = Log.getLogUri(this@ZFeedbackActivity, true)
                    }
                    if (mLogUri != null && File(mLogUri!!.path).exists()) {
                        val file = File(mLogUri!!.path)
                        val fileBody = file.asRequestBody("text/plain".toMediaTypeOrNull())
                        params["attachment\"; filename=\"" + mLogUri!!.path] = fileBody
                    }
                }
                retrofit.create(FeedBackEndPoint::class.java)
            }.await()
            // Retrofit on Android delivers these callbacks on the main thread, so dismissing the
            // dialog and finishing the activity here is allowed.
            feedbackEndPoint.sendFeedback(params).enqueue(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                    mProgressDialog.dismiss()
                    if (response.isSuccessful) {
                        this@ZFeedbackActivity.finish()
                    } else {
                        this@ZFeedbackActivity.showFeedbackFailureDialog()
                    }
                }

                override fun onFailure(call: Call<Any?>, t: Throwable) {
                    mProgressDialog.dismiss()
                    this@ZFeedbackActivity.showFeedbackFailureDialog()
                }
            })
        }
    }

    /**
     * Fallback path: builds a mail intent with the same message text and attachments, so an
     * installed mail app sends it instead of the API.
     */
    private fun sendFeedbackViaEmail() {
        val urisToSend: MutableList<Uri> = ArrayList()
        var message = ""
        if (mLogUri == null) {
            mLogUri = Log.getLogUri(this, true)
        }
        message = mBinding.userComment?.text.toString()
        var intent: Intent
        if (mLogUri != null) {
            // The log is attached only when a log URI exists and the box is ticked; it goes
            // through FileProvider, while image URIs are passed as the picker returned them.
            val conditionOne = mBinding.attachLogBtn?.isChecked!!
            if (conditionOne) {
                urisToSend.add(
                    FileProvider.getUriForFile(
                        this, "com.zoho.android.cardscanner.provider",
                        File(Objects.requireNonNull(mLogUri!!.path))
                    )
                )
            }
        }
        if (attachmentItems.size > 0) {
            attachmentItems.forEach { attachment ->
                if (!attachment.isHint) {
                    val uri = attachment.imageUri
                    uri?.let { uriToSend -> urisToSend.add(uriToSend) }
                }
            }
        }
        if (isAddInfo) {
            val deviceInfo = mBinding.deviceNameTv?.text
            val appVersion = mBinding.appVersionTv?.text
            message += "\n\n\n$deviceInfo\n$appVersion"
        }
        // One attachment or none uses ACTION_SEND; two or more need ACTION_SEND_MULTIPLE with a
        // list extra.
        intent = if (urisToSend.size > 1) {
            Intent(Intent.ACTION_SEND_MULTIPLE)
        } else {
            Intent(Intent.ACTION_SEND)
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "CardScanner-Android Feedback")
        intent.putExtra(Intent.EXTRA_TEXT, message)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@feedback.example"))
        // The rfc822 type limits the chooser to apps that handle email.
        intent.type = "message/rfc822"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (urisToSend.isNotEmpty()) {
            // EXTRA_STREAM must be a single Uri for ACTION_SEND but an ArrayList for
            // ACTION_SEND_MULTIPLE; urisToSend was created as an ArrayList, so the cast holds.
            if (urisToSend.size == 1) intent.putExtra(Intent.EXTRA_STREAM, urisToSend[0]) else intent.putExtra(
                Intent.EXTRA_STREAM, urisToSend as ArrayList<out Parcelable?>
            )
        }
        // With no app that can handle the mail intent, the exception is logged, a message is shown
        // and nothing is sent.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(this, R.string.feedback_failed, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Installs the feedback toolbar only if no action bar exists yet, with an up arrow, no
     * elevation and the feedback title.
     */
    private fun setActionBar() {
        if (supportActionBar == null) {
            val feedbackToolbar = findViewById<Toolbar>(R.id.feedbackToolbar)
            setSupportActionBar(feedbackToolbar)
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.elevation = 0f
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowHomeEnabled(true)
                actionBar.title = getString(R.string.feedback_capt)
                val childCount = feedbackToolbar.childCount
                if (childCount >= 0) {
                    var i = 0
                    while (true) {
                        if (feedbackToolbar.getChildAt(i) is TextView) {
                            break
                        }
                        if (i == childCount) {
                            break
                        }
                        i += 1
                    }
                }
            }
        }
    }

    /**
     * Shown when the API call fails or returns a non-2xx status; "contact support" tries the mail
     * path and then closes the screen, while cancel only closes the dialog and keeps the form.
     */
    internal fun showFeedbackFailureDialog() {
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogTheme))
        builder.setMessage(R.string.feedback_failed)
        builder.setTitle(R.string.feedback_capt)
        builder.setPositiveButton(
            R.string.contact_support
        ) { _: DialogInterface?, _: Int ->
            sendFeedbackViaEmail()
            finish()
        }
        builder.setNegativeButton(R.string.cancel_capt
        ) { _: DialogInterface?, _: Int -> }
        val dialog = builder.create()
        // Button colours are set in the show listener because getButton returns the buttons only
        // once the dialog is shown.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.secondary_orange_color
                )
            )
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.delete_btn_bg_color
                )
            )
        }
        dialog.show()
    }

    /**
     * Tints a menu icon in place; nothing happens for items with no icon.
     */
    private fun tintMenuItemIcon(
        @ColorInt color: Int,
        item: MenuItem
    ) {
        val drawable = item.icon
        if (drawable != null) {
            val wrapped = DrawableCompat.wrap(drawable)
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable.mutate()
            DrawableCompat.setTint(wrapped, color)
            item.icon = drawable
        }
    }

    /**
     * Returns true when the address is invalid (empty, or not matching Patterns.EMAIL_ADDRESS),
     * after setting an error on the field; false means it can be sent.
     */
    private fun validateEmail(): Boolean {
        return when {
            TextUtils.isEmpty(mBinding.userEmail?.text.toString()) -> {
                mBinding.userEmail?.error = getString(R.string.empty_email_error)
                true
            }
            !Patterns.EMAIL_ADDRESS.matcher(mBinding.userEmail?.text.toString()).matches() -> {
                mBinding.userEmail?.error = getString(R.string.invalid_email_error)
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Prefers the provider's OpenableColumns.SIZE; the cursor is closed by use whether or not a
     * size is found.
     */
    private fun getUriSize(uri: Uri): Long {
        contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0)
        }
        // Throws if the resolver returns no stream; callers catch the exception and keep their
        // previous size value.
        return contentResolver.openInputStream(uri)!!.use { it.available().toLong() }
    }

    /**
     * The exit animation is applied after super.finish(): slide down on tablets, slide right on
     * phones.
     */
    override fun finish() {
        super.finish()
        if (DisplayUtils.isTablet(this)) slideToBottom() else slideToRight()
    }

    // Opens the image picker to add attachments
    fun insertAttachment(){
        openGalleryIntent()
    }

    /**
     * Accepts picked images one at a time until the running total would go above 10 MB (integer
     * megabytes) or the list would reach five. The accepted ones are then added to the top of the
     * list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_CANCELED) {
            // Result from the gallery picker
            if (requestCode == 1041) {
                var itemsadded = false
                var imageFile: File?
                var fileSize = 0L
                // Multi-select results arrive in clipData; a single pick arrives only in
                // data.data.
                if (data != null && data.clipData != null) {
                    val clipData = data.clipData
                    mImageUris = ArrayList()
                    val itemCount = clipData!!.itemCount
                    for (i in 0 until itemCount) {
                        val item = clipData.getItemAt(i)
                        try {
                            // The size is read from the provider, with the stream's `available()`
                            // as a fallback.
                            fileSize = getUriSize(item.uri)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        mTotalFileSize += fileSize.toLong()
                        // Integer division, so a total of 10.9 MB counts as 10 and passes, while
                        // 11 MB fails; with 3 kept items, a pick of 4 accepts two and stops at the
                        // third.
                        if (mTotalFileSize / (1024 * 1024) <= 10 && attachmentItems.size + mImageUris!!.size < 5) {
                            mImageUris!!.add(item.uri)
                        } else if (attachmentItems.size + mImageUris!!.size >= 5) {
                            mTotalFileSize -= fileSize
                            Toast.makeText(this, R.string.feedback_item_count_exceeded, Toast.LENGTH_LONG).show()
                            break
                        } else {
                            mTotalFileSize -= fileSize
                            Toast.makeText(this, R.string.attachment_size_exceeded, Toast.LENGTH_LONG).show()
                            break
                        }
                    }
                } else if (data?.data != null) {
                    try {
                        fileSize = getUriSize(data.data!!)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        fileSize = 0L
                    }
                    // mImageUris holds only the URIs accepted from the current pick, while
                    // mTotalFileSize holds the size of all attachments kept so far.
                    mImageUris = ArrayList()
                    mTotalFileSize += fileSize.toLong()
                    if (mTotalFileSize / (1024 * 1024) <= 10 && attachmentItems.size + mImageUris!!.size < 5) {
                        mImageUris!!.add(data.data!!)
                    } else if (attachmentItems.size + mImageUris!!.size >= 5) {
                        mTotalFileSize -= fileSize
                        Toast.makeText(this, R.string.feedback_item_count_exceeded, Toast.LENGTH_LONG).show()
                    } else {
                        mTotalFileSize -= fileSize
                        Toast.makeText(this, R.string.attachment_size_exceeded, Toast.LENGTH_LONG).show()
                    }
                }
                // Sizes are queried again here so each FeedbackAttachment carries the byte count
                // that removeAttachment subtracts later.
                if (mImageUris != null && !mImageUris!!.isEmpty()) {
                    for (imageUri in mImageUris!!) {
                        imageFile = File(imageUri.path)
                        try {
                            fileSize = getUriSize(imageUri)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        val imageFileSize = fileSize.toLong()
                        val attachment =
                            FeedbackAttachment(false, imageUri, imageFile, imageFileSize)
                        // Inserting at index 0 puts the newest picks at the top of the list.
                        attachmentItems!!.add(0, attachment)
                        itemsadded = true
                    }
                }
                // A full refresh is used because several rows may have been inserted at the front.
                if (itemsadded) {
                    attachmentAdapter?.notifyDataSetChanged()
                }

            }

        }
    }

    /**
     * The close and add-info buttons toggle isAddInfo together with the info panel, so what is
     * shown matches what gets appended to the message.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId == R.id.viewLogBtn) {
            openLogFile()
        } else if (viewId == R.id.addInfoCaption) {
            isAddInfo = true
            mBinding.infoContainer?.visibility = View.VISIBLE
            mBinding.addInfoCaption.visibility = View.GONE
        } else if (viewId == R.id.closeBtn) {
            isAddInfo = false
            mBinding.infoContainer?.visibility = View.GONE
            mBinding.addInfoCaption.visibility = View.VISIBLE
        } else if (viewId == R.id.add_attachments) {
            insertAttachment()
        }
    }

    /**
     * The binding must be inflated before initializeViews, which reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityZfeedbackBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        initializeViews()
        setActionBar()
    }

    /**
     * Only the send item is tinted; the menu is always shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.feedback_menu, menu)
        val color = ContextCompat.getColor(this, R.color.secondary_orange_color)
        val item = menu.findItem(R.id.feedback_sent)
        tintMenuItemIcon(color, item)
        return true
    }

    /**
     * Home acts as back. Send runs the email check first, then the empty-comment check, and only
     * then calls the API.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) { // if back is pressed
            onBackPressed()
        } else if (id == R.id.feedback_sent) { // if send is pressed
            // validateEmail returns true on an invalid address, so this stops the send with the
            // field error left showing.
            if (validateEmail()) {
                return true
            }
            // A comment of only whitespace counts as empty and gets an alert instead of a send.
            if (TextUtils.isEmpty(mBinding.userComment?.text.toString().trim())) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.feedback_empty_alert).setTitle(R.string.feedback_capt)
                builder.setPositiveButton(R.string.ok_capt) { _: DialogInterface?, _: Int -> }
                val dialog = builder.create()
                dialog.setOnShowListener {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.secondary_orange_color
                        )
                    )
                }
                dialog.show()
            } else {
                sendFeedbackViaAPI()
            }
        }
        // Send events are also passed to super, whose return value becomes the result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called by the adapter; the size is subtracted before removal, and a null size counts as 0.
     */
    override fun removeAttachment(position: Int) {
        mTotalFileSize -= attachmentItems[position].fileSize ?: 0L
        attachmentItems.removeAt(position)
        attachmentAdapter?.notifyItemRemoved(position)
    }

    companion object

    /**
     * One attachment row; rows with isHint set are skipped by both send paths.
     */
    data class FeedbackAttachment(val isHint: Boolean, val imageUri: Uri?, val file: File?, val fileSize: Long?)
    /**
     * Each map entry becomes one multipart part of a POST to feedback/cardscanner, relative to the
     * Retrofit base URL.
     */
    interface FeedBackEndPoint{
        @Multipart
        @POST("feedback/cardscanner")
        fun sendFeedback(@PartMap partMap: HashMap<String, RequestBody>): Call<Any?>
    }
}
