/*
 * Shows a privacy-policy dialog whose accept button is enabled only while the checkbox is ticked.
 * Accepting stores a "privacy_policy" flag in preferences and then continues into the flow named
 * by callingMethod. Rejecting reports user_cancelled to the token callback. The companion
 * factories put the callbacks and the mode straight into instance fields rather than into the
 * argument Bundle. Every exit path ends in dismiss(), which runs onDismiss and notifies
 * privacyPolicyScreenCallback.
 */
package com.zoho.accounts.zohoaccounts

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

class PrivacyPolicyDialogFragment : DialogFragment() {
    private lateinit var checkBox: CheckBox
    private lateinit var agreeTerms: TextView
    /**
     * Picks the branch in onAcceptClicked: "privacy_screen", "login_screen", "account_chooser" or
     * "wechat_login_screen"; any other value, or null, goes to sign-up.
     */
    private var callingMethod: String? = null
    /**
     * Receives user_cancelled on reject; it must be non-null for the login and WeChat branches,
     * which dereference it with !!.
     */
    private var tokenCallback: IAMTokenCallback? = null
    private var privacyPolicyScreenCallback: PrivacyPolicyScreenCallback? = null
    private var params: Map<String,String>? = null
    /**
     * Only the wechatAppId factory sets this, and only the "wechat_login_screen" branch reads it.
     */
    private var wechatAppId: String? = null

    companion object{
        /**
         * The Bundle stays empty; the callback and mode live only in fields of this instance.
         */
        fun getInstance(callback: IAMTokenCallback?, callingMethod: String) : PrivacyPolicyDialogFragment{
            val args = Bundle()
            val fragment = PrivacyPolicyDialogFragment()
            fragment.tokenCallback = callback
            fragment.arguments = args
            fragment.callingMethod = callingMethod
            return fragment
        }

        /**
         * Puts params into the argument Bundle under "params" and leaves the params field null,
         * unlike the Map overload.
         */
        fun newInstance(callback: IAMTokenCallback?, params: HashMap<String,String>?,callingMethod: String) : PrivacyPolicyDialogFragment{
            val args = Bundle()
            args.putSerializable("params",params)
            val fragment = PrivacyPolicyDialogFragment()
            fragment.tokenCallback = callback
            fragment.arguments = args
            fragment.callingMethod = callingMethod
            return fragment
        }

        /**
         * Assigns params to the field directly and leaves the Bundle empty.
         */
        fun getInstance(callback: IAMTokenCallback?, params: Map<String, String>?,callingMethod: String) : PrivacyPolicyDialogFragment{
            val args = Bundle()
            val fragment = PrivacyPolicyDialogFragment()
            fragment.tokenCallback = callback
            fragment.arguments = args
            fragment.callingMethod = callingMethod
            fragment.params = params
            return fragment
        }

                   fun getInstance(callback: IAMTokenCallback?,callingMethod: String,wechatAppId:String?): PrivacyPolicyDialogFragment{
                       val args=Bundle()
                       val fragment=PrivacyPolicyDialogFragment()
                       fragment.tokenCallback=callback
                       fragment.arguments=args
                       fragment.callingMethod=callingMethod
                       fragment.wechatAppId=wechatAppId
                       return fragment
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.privacy_policy_bottom_sheet_dialog,
            container,
            false
        )
    }

    /**
     * Runs after every dismiss() in this class, so accept and reject are each followed by
     * onDismissed.
     */
    override fun onDismiss(dialog: DialogInterface) {
        privacyPolicyScreenCallback?.onDismissed()
        super.onDismiss(dialog)
    }

    override fun onPause() {
        super.onPause()
        // Closes the dialog whenever the host leaves the foreground, which also fires onDismiss.
        this.dismiss()
    }
    override fun onResume() {
        super.onResume()
        // A transparent window background lets only the inflated layout's own drawing show around
        // the content.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val acceptBtn = view.findViewById<Button>(R.id.accept)
        val rejectBtn = view.findViewById<Button>(R.id.reject)
        checkBox = view.findViewById(R.id.checkbox)
        agreeTerms = view.findViewById(R.id.acknowledgment_note)
        // The accept button's enabled state and colours follow the checkbox from here on.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked -> updateAcceptButtonState(acceptBtn, view, buttonView, isChecked) }
        acceptBtn.setOnClickListener{handleAcceptClick(acceptBtn, view)}
        rejectBtn.setOnClickListener{handleRejectClick(rejectBtn, view)}
        // Makes links inside the acknowledgment note respond to taps.
        agreeTerms.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Reads buttonView.isChecked rather than the isChecked argument; inside the listener both hold
     * the same value.
     */
    private fun updateAcceptButtonState(acceptBtn: Button, view: View, buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.isChecked) {
            acceptBtn.isEnabled = true
            acceptBtn.setTextColor(ContextCompat.getColor(view.context, R.color.sso_privacy_accept_checked_state))
            acceptBtn.background.setTint(ContextCompat.getColor(view.context, R.color.sso_privacy_policy_accept_background))
        }
        else{
            acceptBtn.isEnabled = false
            acceptBtn.setTextColor(ContextCompat.getColor(view.context, R.color.sso_privacy_accept_unchecked_state))
            acceptBtn.background.setTint(ContextCompat.getColor(view.context, R.color.sso_btn_disable_color))
        }
    }

    /**
     * The order is: screen callback onRejected, then onTokenFetchFailed(user_cancelled), then
     * dismiss, which triggers onDismissed.
     */
    private fun handleRejectClick(rejectBtn: Button, view: View) {
        privacyPolicyScreenCallback?.onRejected()
        tokenCallback?.onTokenFetchFailed(IAMErrorCodes.user_cancelled)
        this.dismiss()
    }

    private fun handleAcceptClick(acceptButton: Button, view: View) {
        onAcceptClicked()
    }

    private fun onAcceptClicked() {
        // The flag is written before any branch runs, so it stays set even if the next screen
        // fails to open.
        PreferenceHelper.setBooleanIntoStoredPref(this.requireContext(), "privacy_policy", true)
        when (callingMethod) {
            "privacy_screen" -> {
                // The "privacy_screen" path notifies privacyPolicyScreenCallback when it is set.
                privacyPolicyScreenCallback?.onAccepted()
                this.dismiss()
            }
            "login_screen" -> {
                // Throws if tokenCallback is null.
                IAMOAuth2SDK.getInstance(this.requireContext()).presentLoginScreen(this.requireActivity(), tokenCallback!!)
                this.dismiss()
            }
            "account_chooser" -> {
                val sheet = AccountChooserBottomSheetDialog.newInstance(this.requireActivity(), tokenCallback)
                // The account chooser is shown on the activity's fragment manager with an empty
                // tag before this dialog closes.
                sheet.show(this.requireActivity().supportFragmentManager, "")
                this.dismiss()
            }
            "wechat_login_screen" -> {
                IAMOAuth2SDK.getInstance(this.requireContext()).presentWeChatLogin(this.requireActivity(), wechatAppId, tokenCallback!!)
                this.dismiss()
            }
            // Any other (or missing) calling method continues with sign-up
            else -> {
                // Passes tokenCallback through as nullable, unlike the login and WeChat branches.
                IAMOAuth2SDKImpl.getInstance(this.requireContext())
                    .internalPresentSignUpScreen(this.requireActivity(),tokenCallback)
                this.dismiss()
            }
        }
    }

}
