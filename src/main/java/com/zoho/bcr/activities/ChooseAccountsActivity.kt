/*
 * Shows a paged list of CRM accounts fetched through the sync SDK and returns the tapped account's
 * name to the caller as the "accountName" extra with RESULT_OK. onCreate requests the first page.
 * Each successful response appends to both lists, shows or hides the load-more button from the
 * response's paging info, and rebuilds the list adapter from every name gathered so far. The
 * load-more button asks for the page after the last one that loaded, while pull-to-refresh clears
 * both lists and starts again from page 1. The progress dialog is shown before each request and
 * dismissed in every callback that reports an outcome.
 */
package com.zoho.bcr.activities

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView

import androidx.appcompat.app.ActionBar

import com.zoho.android.cardscanner.R
import com.zoho.android.cardscanner.databinding.ActivityChooseAccountsBinding
import com.zoho.bcr.adapters.SingleChoiceAdapter
import com.zoho.bcr.widget.BCRTextView
import com.zoho.bcr.widget.ProgressDialog
import com.zoho.cardscanner.sync.CardScanSyncSDK
import com.zoho.cardscanner.sync.api.listeners.APIAccountsListener
import com.zoho.cardscanner.sync.api.models.crm.accounts.APIAccounts
import com.zoho.cardscanner.sync.api.models.crm.accounts.APIAccountsResponse
import com.zoho.zlog.Log

class ChooseAccountsActivity : ActionBarContactsActivity(), AdapterView.OnItemClickListener, View.OnClickListener {

    private lateinit var mBinding: ActivityChooseAccountsBinding
    /**
     * Holds the last page that loaded; only onSuccess assigns it, so after a failed request the
     * next load-more asks for the same page number again.
     */
    private var page = 1
    /**
     * Starts at 10 and changes only in reloadAccounts, which can raise it to 100.
     */
    private var perPage = 10
    private val accountsList = ArrayList<APIAccounts>()
    /**
     * Holds only non-null names, in response order; this list backs the adapter and is indexed by
     * click position, so its indices can differ from accountsList when an account has no name.
     */
    private val accountsNameList = ArrayList<String>()
    /**
     * Built non-cancelable so the user cannot dismiss it while a request is in flight.
     */
    private var progressDialog: ProgressDialog? = null
    private var adapter: SingleChoiceAdapter? = null

    /**
     * Overriding finish makes every exit path, including a result or a cancel, play the slide
     * transition.
     */
    override fun finish() {
        slideToRight()
        super.finish()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        mBinding = ActivityChooseAccountsBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = resources.getColor(R.color.black)
        }
        progressDialog = ProgressDialog(this, R.style.AppProgressDialogTheme).apply {
            setCancelable(false)
        }
        prepareActionBar()
        mBinding.swipeRefreshContainer.setOnRefreshListener {
            reloadAccounts()
        }
        mBinding.moreAccBtn.setOnClickListener { loadNextPage(it) }
        // The first request asks for page 1 with 10 per page.
        getAccountsFromCRM(page, perPage)
    }

    private fun toggleVisibilityForProgressBar(state: Boolean) {
        if (state) {
            progressDialog?.show()
        } else {
            progressDialog?.dismiss()
        }
    }


    /**
     * A new adapter is built from the full accumulated name list on every call, so appended pages
     * show up without updating the old adapter. When the list is empty, only the caption is shown
     * and the earlier adapter is left as it was.
     */
    private fun loadListView() {
        if (accountsList.isEmpty()) {
            mBinding.noAccCapt.visibility = View.VISIBLE
            mBinding.noAccCapt.text = "No Accounts found"
        } else {
            mBinding.noAccCapt.visibility = View.GONE
            adapter =
                SingleChoiceAdapter(this@ChooseAccountsActivity, accountsNameList, R.layout.choice_list_item, -1)
            mBinding.accountsListView.onItemClickListener = this
            mBinding.accountsListView.adapter = adapter
        }
    }

    private fun getAccountsFromCRM(page: Int, perPage: Int) {
        toggleVisibilityForProgressBar(true)
        CardScanSyncSDK.getInstance(this).getAccountsForCRM(
            page,
            perPage,
            object : APIAccountsListener {
                override fun onSuccess(intermediateResponse: APIAccountsResponse?) {
                    // Assigned only here, so page advances only once a request succeeds.
                    this@ChooseAccountsActivity.page = page
                    intermediateResponse?.let { accountsResponse ->
                        accountsResponse.accounts?.let {
                            accountsList.addAll(it)
                        }

                        accountsResponse.accounts?.forEach { account ->
                            account.account_name?.let {
                                accountsNameList.add(it)
                            }
                        }

                        // A missing page_info or a false more_records both hide the button, which
                        // ends paging.
                        if (accountsResponse.page_info?.more_records == true) {
                            mBinding.moreAccBtn.visibility = View.VISIBLE
                        } else {
                            mBinding.moreAccBtn.visibility = View.GONE
                        }
                        toggleVisibilityForProgressBar(false)
                        loadListView()

                    } ?: let {
                        Log.d("ChooseAccount", "accountsResponse is null")
                        toggleVisibilityForProgressBar(false)
                        loadListView()
                    }

                    // Stops the swipe spinner for both swipe-triggered and button-triggered loads.
                    if (mBinding.swipeRefreshContainer.isRefreshing)
                        mBinding.swipeRefreshContainer.isRefreshing = false

                }

                override fun onFailure(errorCode: Int, errorDescription: String?) {
                    if (mBinding.swipeRefreshContainer.isRefreshing)
                        mBinding.swipeRefreshContainer.isRefreshing = false
                    toggleVisibilityForProgressBar(false)
                    // On failure the list is redrawn from what has already accumulated, so earlier
                    // pages stay visible.
                    loadListView()
                    Log.d("ChooseAccount", "onFailure  errorCode ; " + errorCode + "  message : " + errorDescription)
                }

                override fun onProgress(current: Long, max: Long, isSync: Boolean) {

                }
            })

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A tapped name is returned to the caller. If the name list is empty, the screen cancels and
     * closes instead.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (accountsNameList.isNotEmpty() && accountsNameList.size >= position) {
            val accountName = accountsNameList[position]
            setAccountsDetails(accountName)
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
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
                val title = getString(R.string.accounts_capt)
                if (!TextUtils.isEmpty(title)) {
                    val actionbar_title = it.findViewById<View>(R.id.action_view_title) as BCRTextView
                    actionbar_title.text = title
                }
                val search_btn = it.findViewById<View>(R.id.search_btn)
                search_btn.visibility = View.GONE
            }
        }
    }

    private fun reloadAccounts() {
        // Widens perPage so that one request reloads roughly what was loaded before. For example,
        // page 11 × 10 = 110 > 100 gives page 1 with 100 per page. Page 3 × 10 = 30 gives page 1
        // with 10 per page, so only the first 10 come back.
        if (page * perPage > 100) {
            page = 1
            perPage = 100
        } else
            page = 1
        // Both lists are cleared first because onSuccess appends rather than replaces.
        accountsList.clear()
        accountsNameList.clear()
        getAccountsFromCRM(page, perPage)
    }

    /**
     * Asks for the page after the last successful one at the current perPage; on success the
     * results are appended to the existing lists.
     */
    private fun loadNextPage(view: View) {
        getAccountsFromCRM(page + 1, perPage)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            android.R.id.home -> {
                android.util.Log.d("ChooseAccountsActivity", "back button clicked")
                setResult(Activity.RESULT_CANCELED)
                onBackPressed()
            }
        }
    }

    /**
     * The launching intent is reused as the result data, so any extras it already carried go back
     * along with accountName.
     */
    private fun setAccountsDetails(name: String) {
        intent.putExtra("accountName", name)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


}
