/*
 * Fetches a notification payload for a user and stores it with an expiry time, and posts feedback
 * on a notification. fetchAndStoreData gets a new auth header and sends a GET on IO. It then hands
 * the response to storePayloadData on the main thread, which writes the JSON through the DBHelper
 * shared by the companion. getInstance must run before any store, because it sets that helper and
 * the store step dereferences it with !!. sendFeedbackForNotification sends a POST and only logs
 * when the reply has a status.
 */
package com.zoho.accounts.zohoaccounts

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.zoho.accounts.zohoaccounts.networking.IAMNetworkResponse
import com.zoho.accounts.zohoaccounts.networking.NetworkingUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MicsHandler : CoroutineScope {

    private val job = Job()

    /**
     * Coroutines launched through this scope run on the IO dispatcher under this handler's single
     * job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    companion object {

        private var dbHelper: DBHelper? = null
        private var micsHandler: MicsHandler? = null

        fun getInstance(context: Context):MicsHandler
        {
            // The handler and DBHelper are created only on the first call; the context passed in
            // later calls is not used.
            if(micsHandler == null)
            {
                micsHandler = MicsHandler()
                setDbHelper(DBHelper.getInstance(context))
            }
            return micsHandler!!
        }

        fun setDbHelper(dbHelper: DBHelper?){
            this.dbHelper = dbHelper
        }
    }

    internal fun showRecordNotificationToApp(response: IAMNetworkResponse) {
        if(response.isSuccess && response.response.has("status")){
            Log.d("Record Notification Success")
        }
    }

    internal fun storePayloadData(userData: UserData, response: IAMNetworkResponse, callback: IAMTokenCallback?){
        val json = response.response
        if(response.isSuccess && json.has("NotificationDetails")){
            try {
                // A value of "300" gives an expiry of now + 300000 ms. A missing or non-numeric
                // value makes toInt throw, and that is reported through the callback as a failure.
                val expireInSeconds = json.optString("AboutToExpireIn").toInt()
                val expiryTime = System.currentTimeMillis()+(expireInSeconds * 1000L)
                storePayloadInDB(json.toString(),expiryTime,userData)
            }catch (exp : Exception){
                val err = Util.getErrorCode(exp).also { it.trace = Throwable(exp) }
                callback?.onTokenFetchFailed(err)
            }
        }else {
            // A failed response and a successful one without "NotificationDetails" both report
            // no_pending_notification.
            callback?.onTokenFetchFailed(IAMErrorCodes.no_pending_notification)
        }
    }

    private fun storePayloadInDB(jsonString: String,expireTime : Long,userData: UserData) =
        dbHelper!!.storePayloadInDB(jsonString,expireTime,userData)

    internal fun fetchAndStoreData(
        context: AppCompatActivity,
        userData: UserData,
        url: String,
        callback: IAMTokenCallback?
    ) {
        launch {
            val header = withContext(Dispatchers.IO){
                IAMOAuth2SDKImpl.getInstance(context).getNewHeader(userData)
            }
            // With an invalid header, no request is sent and the error read from "header_error"
            // goes to the callback on the main thread.
            if (!Util.isValidHeader(header)) {
                withContext(Dispatchers.Main) {
                    callback?.onTokenFetchFailed(Util.getErrorCode(header["header_error"]))
                }
                return@launch
            }
            val resObj = withContext(Dispatchers.IO) {
                NetworkingUtil.getInstance(context)?.get(url, header)

            }
            withContext(Dispatchers.Main) {
                // A null networking instance or null response stores nothing and never calls the
                // callback.
                resObj?.let {
                    storePayloadData(userData, it, callback)
                }
            }
        }
    }

    fun sendFeedbackForNotification(context : Context, feedback : String, promotionID : String, userData: UserData){
        val oauthSdk = IAMOAuth2SDKImpl.getInstance(context)
        val queryParam = HashMap<String, String>()
        queryParam["feedback"] = feedback
        queryParam["promotionid"] = promotionID
        val url = URLUtils.getMicsNotificationURL(context,userData,queryParam)
        // This runs on GlobalScope, not this handler's job. An invalid header here ends the work
        // silently.
        GlobalScope.launch {
            withContext(Dispatchers.IO){
                val header = oauthSdk.getNewHeader(userData)
                if(Util.isValidHeader(header)){
                    val iamNetworking = NetworkingUtil.getInstance(context)
                    val resObj = iamNetworking?.post(url,header)
                    withContext(Dispatchers.Main){
                        resObj?.let {
                            showRecordNotificationToApp(it)
                        }
                    }
                }
            }
        }
    }
}
