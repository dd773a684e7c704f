package com.zoho.accounts.zohoaccounts

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * The account chooser that the privacy policy dialog opens once the policy is accepted, shown with the
 * activity's fragment manager: it hands over to the SDK's account chooser (AccountsChooserDialog) with the
 * caller's token callback, and closes.
 */
class AccountChooserBottomSheetDialog : DialogFragment() {
    private var tokenCallback: IAMTokenCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showsDialog = false
    }

    override fun onStart() {
        super.onStart()
        tokenCallback?.let { IAMOAuth2SDK.getInstance(requireContext()).presentAccountChooser(requireActivity(), it) }
        dismiss()
    }

    companion object {
        fun newInstance(activity: FragmentActivity, tokenCallback: IAMTokenCallback?) =
            AccountChooserBottomSheetDialog().also { it.tokenCallback = tokenCallback }
    }
}
