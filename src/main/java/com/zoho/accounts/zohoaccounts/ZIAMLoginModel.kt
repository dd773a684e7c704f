package com.zoho.accounts.zohoaccounts

/**
 * A data centre offered at sign-in, with its own sign-up page (when any) and extra login parameters.
 */
class ZIAMLoginModel(val ziamdc: ZIAMDC, var signUPURL: String? = null, val loginParams: HashMap<String, String>? = null)
