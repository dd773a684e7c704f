package com.zoho.accounts.zohoaccounts

/**
 * A data centre of the accounts server: its accounts URL and country code.
 */
class ZIAMDC private constructor(val url: String, val countryCode: String) {
    companion object {
        val COM = ZIAMDC("https://accounts.zoho.com", "us")
        val CN = ZIAMDC("https://accounts.zoho.com.cn", "cn")
    }
}
