/*
 * Shows a bottom sheet that sells one one-time product and a monthly and a yearly subscription,
 * fills in their store prices, starts the matching billing flow through PaidUtils, restores
 * earlier purchases and opens the privacy and terms pages. Every outcome of a billing or restore
 * flow is passed to the callback given through setCallback, and then the sheet closes itself.
 * isAutoDismissed lets onDismiss tell those closes apart from the user closing the sheet. In the
 * purchase flows, the AppLockPreferences event flag is set to true before billing starts and back
 * to false when a result arrives.
 */
package com.zoho.bcr.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zoho.android.billing.SkuDetail
import com.zoho.android.cardscanner.R
import com.zoho.android.cardscanner.databinding.FragmentIAPBinding
import com.zoho.bcr.BCRApplication
import com.zoho.bcr.activities.WebViewActivity
import com.zoho.bcr.analytics.Analytics
import com.zoho.bcr.applock.AppLockPreferences
import com.zoho.bcr.iap.PaidUtilCallback
import com.zoho.bcr.iap.PaidUtilCallbackImpl
import com.zoho.bcr.iap.PaidUtils
import com.zoho.bcr.util.SettingsUtil
import com.zoho.bcr.widget.ProgressDialog

/**
 * One listener handles every tappable view in the sheet, and onClick picks the action by view id.
 */
class IAPFragment : BottomSheetDialogFragment(), View.OnClickListener {

    private lateinit var mBinding: FragmentIAPBinding
    /**
     * Set only through setCallback. Every use goes through ?., so if no callback is set, results
     * and the no-purchase notice are dropped without error.
     */
    private var paidUtilCallback : PaidUtilCallback? = null
    /**
     * Created on first use by getProgressDialog and kept, so show and dismiss always act on the
     * same instance.
     */
    private var progressDialog : ProgressDialog? = null
    /**
     * Assigned true just before each billing or restore result calls dismiss(). onDismiss reads it
     * to skip the no-purchase notice, because the caller has already been told the real result.
     */
    private var isAutoDismissed : Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // setStyle is called before super.onCreateDialog, so the frameless style and the
        // BottomSheetDialog theme are in place when the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomSheetDialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container, since the dialog hosts the returned root.
        // mBinding is lateinit and must be set here before onViewCreated runs initViews.
        mBinding = FragmentIAPBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    /**
     * Logs the close event on every dismissal, including the ones that follow a purchase result.
     */
    override fun onDismiss(dialog: DialogInterface) {
        Analytics.logEvent(IAPFragment::class.java.simpleName, "IN_APP_PURCHASE", "PURCHASE_VIEW_CLOSED", "")
        if(!isAutoDismissed){
            if(arguments != null && arguments!!.containsKey("toDoOperation")) {
                (arguments?:Bundle()).putBoolean("show_alert_for_no_purchase_done", true)
                paidUtilCallback?.onPurchaseSuccess(arguments)
            }
        }
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews touches the binding's views, so it runs here, after onCreateView has set
        // mBinding.
        initViews()
    }

    /**
     * Wires seven views to onClick, then asks the store for prices. Prices arrive through the
     * callback, so the labels are filled after this method returns.
     */
    private fun initViews() {
        with(mBinding) {
            iapClose.setOnClickListener(this@IAPFragment)
            iapRestore.setOnClickListener(this@IAPFragment)
            termsandcond.setOnClickListener(this@IAPFragment)
            privacypolicy.setOnClickListener(this@IAPFragment)
            checkForRestoreBtn()
            iapPricingLayout.setOnClickListener(this@IAPFragment)
            subsMonthlyLayout.setOnClickListener(this@IAPFragment)
            subsYearlyLayout.setOnClickListener(this@IAPFragment)
            var list = arrayListOf("com.zoho.cardscanner.cloudsync.monthly", "com.zoho.cardscanner.cloudsync.yearly")
            val paidUtils = PaidUtils()
            // Fills the three price labels once the store answers: the two asked for here and the
            // one-time Salesforce product that getPlansAndPrices adds. Each must come back in
            // skuDetailsList, since the first match of each is read with [0].
            paidUtils.getPlansAndPrices(requireActivity(), list, object : PaidUtilCallbackImpl(){
                override fun onGetSkuDetail(skuDetailsList: MutableList<SkuDetail>) {
                    // Products are matched by productId string. The store's priceText is shown
                    // unchanged, already formatted by the billing library.
                    var monthlySubsSkuDetailslist = skuDetailsList.filter { s -> s.productId == "com.zoho.cardscanner.cloudsync.monthly"}
                    var monthlySkuDetail = monthlySubsSkuDetailslist[0]
                    mBinding.subsMonthlyPricing.setText(monthlySkuDetail.priceText)
                    var yearlySubsSkuDetailslist = skuDetailsList.filter { s -> s.productId == "com.zoho.cardscanner.cloudsync.yearly"}
                    var yearlySkuDetail = yearlySubsSkuDetailslist[0]
                    mBinding.subsYearlyPricing.setText(yearlySkuDetail.priceText)
                    var salesforceSkuDetailslist = skuDetailsList.filter { s -> s.productId == "com.zoho.android.cardscanner.integrations.salesforce"}
                    var salesforceSkuDetail = salesforceSkuDetailslist[0]
                    mBinding.iapPricing.setText(salesforceSkuDetail.priceText)
                }

                // A failure while loading prices is ignored, and the labels keep what the layout
                // gives them.
                override fun onPurchaseFailure() {
                }

                override fun onPurchaseSuccess(extSubscription: Bundle?) {
                    checkForRestoreBtn()
                }
            })
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Closes without setting isAutoDismissed, so onDismiss may send the no-purchase
            // notice.
            R.id.iap_close -> {
                dismiss()
            }

            R.id.iap_pricing_layout -> {
                Analytics.logEvent(IAPFragment::class.java.simpleName, "IN_APP_PURCHASE", "PURCHASE_PROCEED_CLICKED", "")
                // Stays true while the store's billing flow is open. Both result branches below
                // set it back to false.
                AppLockPreferences(requireContext()).setEventFromApp(true)
                val paidUtils = PaidUtils()
                // The one-time product goes through initBilling, while the two subscriptions go
                // through initBillingForSubs. The fragment's arguments are forwarded with each
                // purchase.
                paidUtils.initBilling(requireActivity(), "com.zoho.android.cardscanner.integrations.salesforce", arguments, object : PaidUtilCallbackImpl(){
                    override fun onGetSkuDetail(skuDetailsList: MutableList<SkuDetail>) {
                    }

                    override fun onPurchaseFailure() {
                        AppLockPreferences(requireContext()).setEventFromApp(false)
                        paidUtilCallback?.onPurchaseFailure()
                        // Set before dismiss() so that onDismiss does not also report this case as
                        // a close without purchase.
                        isAutoDismissed = true
                        dismiss()
                    }

                    override fun onPurchaseSuccess(extSubscription: Bundle?) {
                        AppLockPreferences(requireContext()).setEventFromApp(false)
                        checkForRestoreBtn()
                        // Marks the one-time product as owned. The subscription branches set
                        // setIsSubsAvailable instead.
                        BCRApplication.setIsOTAvailable(true)
                        paidUtilCallback?.onPurchaseSuccess(extSubscription)
                        Analytics.logEvent(IAPFragment::class.java.simpleName, "IN_APP_PURCHASE", "PRODUCT_PURCHASED", "")

                        isAutoDismissed = true
                        dismiss()
                    }
                })
            }

            R.id.subs_monthly_layout -> {
                Analytics.logEvent(IAPFragment::class.java.simpleName, "IN_APP_PURCHASE", "PURCHASE_PROCEED_CLICKED", "")
                AppLockPreferences(requireContext()).setEventFromApp(true)
                val paidUtils = PaidUtils()
                // Same flow as the yearly branch; only the product id differs.
                paidUtils.initBillingForSubs(requireActivity(), "com.zoho.cardscanner.cloudsync.monthly", arguments, object : PaidUtilCallbackImpl(){
                    override fun onGetSkuDetail(skuDetailsList: MutableList<SkuDetail>) {
                    }

                    override fun onPurchaseFailure() {
                        AppLockPreferences(requireContext()).setEventFromApp(false)
                        paidUtilCallback?.onPurchaseFailure()
                        isAutoDismissed = true
                        dismiss()
                    }

                    override fun onPurchaseSuccess(extSubscription: Bundle?) {
                        AppLockPreferences(requireContext()).setEventFromApp(false)
                        checkForRestoreBtn()
                        // The flag is set before the caller's callback runs and the sheet closes,
                        // so both see the state updated.
                        BCRApplication.setIsSubsAvailable(true)
                        paidUtilCallback?.onPurchaseSuccess(extSubscription)
                        Analytics.logEvent(IAPFragment::class.java.simpleName, "IN_APP_PURCHASE", "PRODUCT_PURCHASED", "")

                        isAutoDismissed = true
                        dismiss()
                    }
                })
            }

            R.id.subs_yearly_layout -> {
                Analytics.logEvent(IAPFragment::class.java.simpleName, "IN_APP_PURCHASE", "PURCHASE_PROCEED_CLICKED", "")
                AppLockPreferences(requireContext()).setEventFromApp(true)
                val paidUtils = PaidUtils()
                // Yearly counterpart of the monthly branch: same calls, with the yearly product
                // id.
                paidUtils.initBillingForSubs(requireActivity(), "com.zoho.cardscanner.cloudsync.yearly", arguments, object : PaidUtilCallbackImpl(){
                    override fun onGetSkuDetail(skuDetailsList: MutableList<SkuDetail>) {
                    }

                    override fun onPurchaseFailure() {
                        AppLockPreferences(requireContext()).setEventFromApp(false)
                        paidUtilCallback?.onPurchaseFailure()
                        isAutoDismissed = true
                        dismiss()
                    }

                    override fun onPurchaseSuccess(extSubscription: Bundle?) {
                        AppLockPreferences(requireContext()).setEventFromApp(false)
                        checkForRestoreBtn()
                        BCRApplication.setIsSubsAvailable(true)
                        paidUtilCallback?.onPurchaseSuccess(extSubscription)
                        Analytics.logEvent(IAPFragment::class.java.simpleName, "IN_APP_PURCHASE", "PRODUCT_PURCHASED", "")

                        isAutoDismissed = true
                        dismiss()
                    }
                })
            }

            R.id.iap_restore -> {
                Analytics.logEvent(IAPFragment::class.java.simpleName, "IN_APP_PURCHASE", "RESTORE_PURCHASE_CLICKED", "")
                val paidUtils = PaidUtils()
                // The restore flow does not touch the app-lock event flag. Its onGetSkuDetail
                // shows the progress dialog, and each result removes it. All dialog work is posted
                // to the UI thread.
                paidUtils.restoreSubscriptions(requireActivity(), arguments, object : PaidUtilCallbackImpl(){
                    override fun onGetSkuDetail(skuDetailsList: MutableList<SkuDetail>) {
                        requireActivity().runOnUiThread { showProgressDialog(this@IAPFragment) }
                    }

                    override fun onPurchaseFailure() {
                        requireActivity().runOnUiThread { hideProgressDialog(this@IAPFragment) }
                        paidUtilCallback?.onPurchaseFailure()
                        isAutoDismissed = true
                        dismiss()
                    }

                    override fun onPurchaseSuccess(extSubscription: Bundle?) {
                        requireActivity().runOnUiThread { dismissProgressDialog(this@IAPFragment) }
                        checkForRestoreBtn()
                        // A successful restore sets only the subscription flag and logs no
                        // PRODUCT_PURCHASED event.
                        BCRApplication.setIsSubsAvailable(true)
                        paidUtilCallback?.onPurchaseSuccess(extSubscription)

                        isAutoDismissed = true
                        dismiss()
                    }
                })
            }

            R.id.privacypolicy -> {
                Analytics.logEvent(IAPFragment::class.java.simpleName, "IN_APP_PURCHASE", "PRIVACY_POLICY_CLICKED", "")

                // The boolean extra tells WebViewActivity which page to load. The sheet stays open
                // underneath.
                val intent = Intent(requireActivity(), WebViewActivity::class.java);
                intent.putExtra("privacyPolicy", true)
                startActivity(intent)
                // Called right after startActivity, because overridePendingTransition applies to
                // the activity transition just started.
                slideFromBottom()
            }

            R.id.termsandcond -> {
                Analytics.logEvent(IAPFragment::class.java.simpleName, "IN_APP_PURCHASE", "TERMS_AND_SERVICES_CLICKED", "")

                val intent = Intent(requireActivity(), WebViewActivity::class.java);
                intent.putExtra("termsOfService", true)
                startActivity(intent)
                slideFromBottom()
            }
        }
    }

    protected fun slideFromBottom() {
        requireActivity().overridePendingTransition(R.anim.slide_from_bottom, R.anim.stay)
    }

    private fun checkForRestoreBtn() {
        // Reads the stored purchase receipt; the value is not used further here.
        SettingsUtil(requireContext()).purchaseReceipt
    }

    /**
     * Holds a single callback, so a later call replaces the earlier one. It should be set before
     * any billing or restore result arrives.
     */
    fun setCallback(callback: PaidUtilCallback) {
        paidUtilCallback = callback
    }

    /**
     * Creates the dialog with the app's progress theme on the first call; later calls return the
     * same instance.
     */
    private fun getProgressDialog(): ProgressDialog? {
        if(progressDialog == null){
            progressDialog = ProgressDialog(requireContext(), R.style.AppProgressDialogTheme)
        }
        return progressDialog
    }

    /**
     * Dismisses only if the dialog is showing, so calling it when nothing was shown has no effect.
     */
    private fun hideProgressDialog(iapFrag : IAPFragment) {
        if(getProgressDialog() != null && getProgressDialog()!!.isShowing){
            getProgressDialog()!!.dismiss()
        }
    }

    /**
     * Shows the cached dialog, which is created here on first use.
     */
    private fun showProgressDialog(iapFrag : IAPFragment) {
        getProgressDialog()?.show()
    }

    /**
     * Behaves the same as hideProgressDialog: it dismisses only a dialog that is showing.
     */
    private fun dismissProgressDialog(iapFrag : IAPFragment) {
        if(getProgressDialog() != null && getProgressDialog()!!.isShowing){
            getProgressDialog()!!.dismiss()
        }
    }
}
