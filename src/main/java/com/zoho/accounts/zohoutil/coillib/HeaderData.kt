/*
 * Pairs a header key and value, both private properties.
 */
package com.zoho.accounts.zohoutil.coillib

data class HeaderData(private var headerKey : String, private var headerValue: String)
