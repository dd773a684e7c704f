/*
 * Handles the result of a feedback upload. In every case it first dismisses the progress dialog if
 * it is still showing. On success it closes the activity and shows a success toast. Otherwise it
 * shows a failure toast and the activity's failure dialog.
 */
package com.zoho.bcr.feedback

import android.content.Context
import android.widget.Toast

import com.zoho.android.cardscanner.R
import com.zoho.bcr.widget.ProgressDialog
import com.zoho.zlog.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class FeedbackSendCallback(private val progressDialog: ProgressDialog, private val activity: ZFeedbackActivity) : Callback<Any> {
    override fun onFailure(call: Call<Any>, t: Throwable) {
        Log.logException(Exception(t))

        if (progressDialog.isShowing)
            progressDialog.dismiss()

        Toast.makeText(activity, activity.getString(R.string.failed_to_send_feedback), Toast.LENGTH_LONG).show()
        activity.showFeedbackFailureDialog()
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {

        if (progressDialog.isShowing) progressDialog.dismiss()

        // Only an exact 200 counts as success; another 2xx code such as 204 takes the failure
        // path.
        if (response.isSuccessful && response.code() == 200) {
            activity.finish()
            Toast.makeText(activity, activity.getString(R.string.feedback_sent_success), Toast.LENGTH_LONG).show()
            return
        }
        Toast.makeText(activity, activity.getString(R.string.failed_to_send_feedback), Toast.LENGTH_LONG).show()
        activity.showFeedbackFailureDialog()
    }
}
