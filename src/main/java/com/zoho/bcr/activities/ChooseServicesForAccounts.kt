/*
 * Lets the user choose between CRM leads (service type 1) and CRM contacts (service type 2), and
 * returns the choice to the caller as the "defaultservicetype" extra. Tapping either row first
 * asks AccountUtil whether the user is logged in. If so, the type is sent back right away with
 * RESULT_OK. If not, a login is started through ZCardScannerLoginHelper and the SDK's cloud
 * parameters are refreshed instead of returning a result. The action bar is rebuilt each time the
 * screen resumes.
 */
package com.zoho.bcr.activities

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.ActionBar

import com.zoho.android.cardscanner.R
import com.zoho.android.cardscanner.databinding.ActivityChooseServicesForAccountsBinding
import com.zoho.bcr.helpers.ZCardScannerLoginHelper
import com.zoho.bcr.ssologin.utils.AccountUtil
import com.zoho.bcr.util.SettingsUtil
import com.zoho.bcr.widget.BCRTextView
import com.zoho.cardscanner.sync.CardScanSyncSDK

class ChooseServicesForAccounts : ActionBarContactsActivity(), View.OnClickListener {


    private lateinit var mBinding: ActivityChooseServicesForAccountsBinding
    /**
     * Assigned in onCreate, before either row gets its click listener, so onClick can rely on it.
     */
    private lateinit var accountUtil: AccountUtil
    private lateinit var settingsUtil: SettingsUtil

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        mBinding = ActivityChooseServicesForAccountsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        settingsUtil = SettingsUtil(this)
        accountUtil = AccountUtil(this)
        mBinding.zohocrmleadLayout.setOnClickListener(this)
        mBinding.zohocrmcontactLayout.setOnClickListener(this)

    }

    /**
     * Passes serviceType to loginDefaultServices together with fixed arguments, with this activity
     * serving as both of the helper's first two arguments. refresCloudParams is called as soon as
     * loginDefaultServices returns.
     */
    private fun login(serviceType: Int) {
        ZCardScannerLoginHelper(this, this).loginDefaultServices(
            true, "zoho",
            serviceType, false, "editcontact", this.accountUtil
        )
        CardScanSyncSDK.getInstance(applicationContext).refresCloudParams()
    }

    /**
     * The Up button sets RESULT_CANCELED explicitly before going back, so the caller sees a
     * cancel.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Overriding finish makes both a result and a cancel leave with the slide transition.
     */
    override fun finish() {
        slideToRight()
        super.finish()
    }

    /**
     * The action bar is prepared here rather than in onCreate, so it is set up again, with a newly
     * inflated custom view, on every resume.
     */
    override fun onResume() {
        super.onResume()
        prepareActionBar()
    }

    // Service type 1 is CRM leads, 2 is CRM contacts
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.zohocrmlead_layout -> {
                // A result is returned only for a logged-in user; otherwise this tap starts
                // login(1) and the activity stays open.
                if (!accountUtil.isLoggedIn("zoho")) {
                    login(1)
                } else {
                    sendResult(1)
                }
            }

            R.id.zohocrmcontact_layout -> {
                // Same check as the lead row, but with service type 2.
                if (!accountUtil.isLoggedIn("zoho")) {
                    login(2)
                } else {
                    sendResult(2)
                }
            }
        }
    }

    private fun prepareActionBar() {
        supportActionBar?.let { ab ->
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM or ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_SHOW_HOME)
            ab.setDisplayShowTitleEnabled(false)
            ab.setDisplayShowHomeEnabled(true)
            ab.setDisplayShowCustomEnabled(true)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setBackgroundDrawable(resources.getDrawable(R.color.actionbarbg_color))
            ab.setIcon(android.R.color.transparent)
            val inflater = layoutInflater
            val alertDialogView = inflater.inflate(R.layout.custom_choice_list_action_bar, null)
            val layoutParams = ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT
            )
            ab.setCustomView(alertDialogView, layoutParams)
            alertDialogView?.let {
                // The title comes from a string resource; when it is empty, the title view keeps
                // its layout text.
                val title = resources.getString(R.string.chooseservices)
                if (!TextUtils.isEmpty(title)) {
                    val actionbar_title = it.findViewById<View>(R.id.action_view_title) as BCRTextView
                    actionbar_title.text = title
                }
                // The search button in the shared action bar layout is hidden because this screen
                // has nothing to search.
                val search_btn = it.findViewById<View>(R.id.search_btn)
                search_btn.visibility = View.GONE
            }
        }
    }

    /**
     * Calls the inherited putLowRatingScore first, then puts the type into the launching intent
     * and returns that intent as the result, so its existing extras go back too.
     */
    private fun sendResult(selectedServiceType: Int) {
        putLowRatingScore()
        intent.putExtra("defaultservicetype", selectedServiceType)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
