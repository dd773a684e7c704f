/*
 * Response wrapper holding a code, status, message and an array of CRM users, all null by default.
 */
package com.zoho.cardscanner.sync.api.models

import com.zoho.cardscanner.sync.api.models.crm.user.APICrmUser

class APICrmUserResponse(var code:Int? = null, var status:String? = null, var message:String? = null, var users: Array<APICrmUser>? = null) {

}
