/*
 * String constants naming the two CRM record kinds: lead and contact.
 */
package com.zoho.cardscanner.sync.api.models

class APIContactCRMServiceType {
    companion object{
        const val  CRM_LEAD = "CRMLead"
        const val  CRM_Contact = "CRMContact"
    }
}
