/*
 * Turns a user-info JSON object into a UserData and passes it to an optional listener; the work
 * runs only when the instance is invoked as a no-argument function.
 */
package com.zoho.accounts.zohoaccounts

import org.json.JSONObject

internal class InsertUserDataAndReturn(private val userInfo : JSONObject, private val zuid : String, private val isSsoAccount : Boolean, private val location : String, private val baseUrl : String, private val userFetchListener : UserData.UserFetchListener?) :
    () -> Unit {

    override fun invoke() {
        // Missing keys give empty strings rather than null.
        val email = userInfo.optString("Email")
        val displayName = userInfo.optString("Display_Name")
        val firstName = userInfo.optString("First_Name")
        val lastName = userInfo.optString("Last_Name")
        val user = UserData(zuid, email, displayName, isSsoAccount, location, IAMConfig.getInstance().initScopes, baseUrl, true, "0", false, false, firstName, lastName)
        userFetchListener?.onSuccess(user)
    }

}
