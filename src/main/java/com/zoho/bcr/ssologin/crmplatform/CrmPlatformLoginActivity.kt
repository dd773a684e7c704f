/*
 * Signs a user in to a CRM platform portal chosen by domain. Typing a domain makes the proceed
 * button appear, and tapping it shows the shared progress dialog and looks up the portal.
 * handlePortalResponse branches on the response code. On success it sets up IAMClientSDK for that
 * portal and shows its login screen. After a token arrives it saves the portal id and URL, fetches
 * user data and passes the token and an identifier to the static logInListener. The loginHandler
 * passed along saves an email found in the display name and finishes the activity with RESULT_OK.
 */
package com.zoho.bcr.ssologin.crmplatform

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.zoho.accounts.clientframework.IAMClientSDK
import com.zoho.accounts.clientframework.IAMErrorCodes
import com.zoho.accounts.clientframework.IAMToken
import com.zoho.accounts.clientframework.IAMTokenCallback
import com.zoho.accounts.zohoaccounts.IAMConfig
import com.zoho.android.cardscanner.R
import com.zoho.android.cardscanner.databinding.ActivityCrmPlatformLoginBinding
import com.zoho.bcr.BCRApplication
import com.zoho.bcr.ssologin.utils.AccountUtil
import com.zoho.bcr.ssologin.utils.LogInListener
import com.zoho.bcr.ssologin.utils.PrefUtil
import com.zoho.bcr.util.SettingsUtil
import com.zoho.bcr.widget.BCRTextView
import com.zoho.bcr.widget.ProgressDialog
import com.zoho.cardscanner.sync.CardScanSyncSDK
import com.zoho.cardscanner.sync.api.listeners.APICrmPlatformPortalListener
import com.zoho.cardscanner.sync.api.listeners.APIResponseListener
import com.zoho.cardscanner.sync.api.models.APIResponse
import com.zoho.cardscanner.sync.api.models.crmplatform.CrmPlatformPortalResponse
import com.zoho.zlog.Log

class CrmPlatformLoginActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var mBinding: ActivityCrmPlatformLoginBinding

    /**
     * Backing field for progressDialog; stays null until the getter first runs.
     */
    private var pd: ProgressDialog? = null
    val settingsUtil by lazy { createSettingsUtil(this) }

    /**
     * The handler finishes the activity with RESULT_OK even when displayName is null or has no
     * email-shaped text. In that case no email is saved.
     */
    private val loginHandler: AccountUtil.LoginHandler = object : AccountUtil.LoginHandler {
        override fun onSuccess(displayName: String?) {
            if (displayName != null) {
                val matcher = Patterns.EMAIL_ADDRESS.matcher(displayName)
                // find() takes the first email-shaped substring anywhere in displayName, so the
                // display name does not have to be only an address.
                if (matcher.find()) {
                    PrefUtil.saveUserEmail(this@CrmPlatformLoginActivity, matcher.group(), "crmplatform")
                }
            }

            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * The first read creates the themed dialog, and later reads return that same instance. This
     * lets show and dismiss, called from different callbacks, act on one dialog.
     */
    private val progressDialog: ProgressDialog
        get() {
            if (pd == null) {
                pd = ProgressDialog(this, R.style.AppProgressDialogTheme)
            }
            return pd!!
        }
    companion object {
        /**
         * Static and shared by every instance; when it is null, the token step still runs but no
         * login is handed on.
         */
        var logInListener: LogInListener? = null

        private fun createSettingsUtil(crmPlatformLoginActivity: CrmPlatformLoginActivity): SettingsUtil {
            return SettingsUtil(crmPlatformLoginActivity)
        }

        /**
         * Lives in the companion, so it reaches the activity only through the parameter passed by
         * onClick.
         */
        private fun handlePortalResponse(
            crmPlatformLoginActivity: CrmPlatformLoginActivity,
            portalResponse: CrmPlatformPortalResponse
        ) {
            // Closes the dialog from the domain lookup; onTokenFetchInitiated shows it again once
            // the login screen starts fetching a token.
            crmPlatformLoginActivity.progressDialog.dismiss()

            when (portalResponse.code) {
                "SUCCESS" -> {
                    // The portal's app_url and zaid from the response take the place of fixed
                    // values, so each domain signs in against its own portal.
                    IAMClientSDK.getInstance(crmPlatformLoginActivity).init(
                        portalResponse.data.app_url,
                        crmPlatformLoginActivity.getString(R.string.portal_redirect_url),
                        crmPlatformLoginActivity.getString(R.string.liveportal_client_id),
                        portalResponse.data.zaid.toString(),
                        BCRApplication.crmPlatformScopes,
                        ""
                    )

                    val builder = IAMConfig.Builder.getBuilder()
                    builder.skipSendingScopes(true)

                    IAMClientSDK.getInstance(crmPlatformLoginActivity)
                        .presentLoginScreen(crmPlatformLoginActivity, object : IAMTokenCallback {
                        override fun onTokenFetchInitiated() {
                            crmPlatformLoginActivity.progressDialog.show()
                        }

                        // Portal id and URL are saved before the user-data call, so they stay
                        // saved even if that call fails. token?.token!! throws when the token or
                        // its value is null.
                        override fun onTokenFetchComplete(token: IAMToken?) {
                            crmPlatformLoginActivity.settingsUtil.savePortalIdForCRMPlatform(
                                portalResponse.data.zaid.toString())
                            crmPlatformLoginActivity.settingsUtil.savePortalUrlForCRMPlatform(
                                portalResponse.data.app_url)
                            CardScanSyncSDK.getInstance(crmPlatformLoginActivity)
                                .getCrmPlatformUserData(token?.token!!, portalResponse.data.app_url,
                                    object : APIResponseListener {
                                        override fun onProgress(position: Long, total: Long, isShareDocx: Boolean) {}

                                        // The identifier is the email from the response when one
                                        // came back; otherwise it is the zaid as a string.
                                        override fun onSuccess(apiResponse: APIResponse?) {
                                            if (apiResponse != null) {
                                                logInListener?.onLogIn(
                                                    token!!.token, apiResponse.email, crmPlatformLoginActivity.loginHandler,
                                                    crmPlatformLoginActivity)
                                            } else {
                                                logInListener?.onLogIn(
                                                    token!!.token, portalResponse.data.zaid.toString(),
                                                    crmPlatformLoginActivity.loginHandler, crmPlatformLoginActivity)
                                            }
                                            crmPlatformLoginActivity.progressDialog.dismiss()
                                        }

                                        // On failure the zaid is the identifier, and the token
                                        // value is passed as nullable rather than asserted.
                                        override fun onFailure(errorCode: Int, errorMsg: String?) {
                                            logInListener?.onLogIn(
                                                token?.token, portalResponse.data.zaid.toString(),
                                                crmPlatformLoginActivity.loginHandler, crmPlatformLoginActivity)
                                            crmPlatformLoginActivity.progressDialog.dismiss()
                                        }
                                    })
                        }

                        // Only the dialog is closed; the user stays on the domain screen with no
                        // message.
                        override fun onTokenFetchFailed(iamErrorCodes: IAMErrorCodes) {
                            crmPlatformLoginActivity.progressDialog.dismiss()
                        }
                    }, null)
                }
                "INVALID_DOMAIN_OR_APP_NOT_PRESENT" -> {
                    // Shows the server's message as an inline error on the domain field instead of
                    // a toast.
                    crmPlatformLoginActivity.mBinding.domainTxt.error = portalResponse.message
                }
                else -> Toast.makeText(
                    crmPlatformLoginActivity,
                    crmPlatformLoginActivity.getString(R.string.something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * The onSuccess lambda runs only for a non-null response. onFailure closes the dialog and only
     * logs the status and message.
     */
    private fun getDomainData(domain: String, onSuccess: (CrmPlatformPortalResponse) -> Unit) {
        CardScanSyncSDK.getInstance(this).getCrmPlatformPortalDetails(domain,
            object : APICrmPlatformPortalListener {
                override fun onProgress(currentBytes: Long, totalBytes: Long, isDownloading: Boolean) {}

                override fun onSuccess(crmPlatformPortalResponse: CrmPlatformPortalResponse?) {
                    Log.d("FetchDomain", "onSuccess")
                    crmPlatformPortalResponse?.let {
                        onSuccess(it)
                    }
                }

                override fun onFailure(status: Int, errorMsg: String?) {
                    progressDialog.dismiss()
                    Log.d("FetchDomain", "onFailure $status $errorMsg")
                }
            }
        )
    }

    /**
     * Sets a black status bar and a custom action bar view with the title, and hides the search
     * button. supportActionBar!! requires a theme that provides an action bar.
     */
    private fun prepareActionBar() {
        // The window must draw system bar backgrounds for the statusBarColor set next to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.black)

        supportActionBar!!.run {
            setDisplayShowTitleEnabled(false)
            setDisplayShowHomeEnabled(true)
            setDisplayShowCustomEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setBackgroundDrawable(resources.getDrawable(R.color.actionbarbg_color))
            setIcon(android.R.color.transparent)
            val v = layoutInflater.inflate(R.layout.custom_choice_list_action_bar, null)
            setCustomView(v, ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.RIGHT))

            v?.let {
                val title = getString(R.string.crm_platform_capt)
                if (!TextUtils.isEmpty(title)) {
                    (it.findViewById<View>(R.id.action_view_title) as BCRTextView).text = title
                }
                it.findViewById<View>(R.id.search_btn)!!.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        // Only the proceed button is handled; clicks from any other view id are ignored.
        when (v?.id) {
            mBinding.domainProceedBtn.id -> {
                // The domain goes out exactly as typed, with no trimming or validation; a null
                // text skips the lookup.
                mBinding.domainTxt.text?.let {
                    progressDialog.show()
                    getDomainData(it.toString()) { response ->
                        handlePortalResponse(this, response)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityCrmPlatformLoginBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        prepareActionBar()

        mBinding.domainTxt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Keeps the proceed button visible only while the field has at least one character, so
            // an empty domain cannot be submitted.
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    mBinding.domainProceedBtn.visibility = View.GONE
                } else {
                    mBinding.domainProceedBtn.visibility = View.VISIBLE
                }
            }
        })

        mBinding.domainProceedBtn.setOnClickListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Sends the action bar's up arrow to the back dispatcher, so it acts like the system back
        // button.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
