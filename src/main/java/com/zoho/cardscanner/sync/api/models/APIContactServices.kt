/*
 * String constants naming three contact services: CRM, Books and Invoice.
 */
package com.zoho.cardscanner.sync.api.models

class APIContactServices {
    companion object{
        const val ZOHO_CRM = "zohocrm"
        const val ZOHO_BOOKS = "zohobooks"
        const val ZOHO_INVOICE = "zohoinvoice"
    }
}
