/*
 * Picks the lookup field for a module API name: Accounts, Contacts, Leads and Campaigns have their
 * own, while null or any other name gives "Name".
 */
package com.zoho.cardscanner.sync.api

abstract class APIConstants {
    companion object {
        fun getLookupFieldsForModule(moduleApiName: String?): String {
            moduleApiName ?: return "Name"
            when (moduleApiName) {
                "Accounts" -> return "Account_Name"
                "Contacts", "Leads" -> return "Full_Name"
                "Campaigns" -> return "Campaign_Name"
            }
            return "Name"
        }
    }
}
