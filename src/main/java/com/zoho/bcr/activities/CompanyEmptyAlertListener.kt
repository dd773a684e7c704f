/*
 * Alert listener whose yes and no callbacks both do nothing.
 */
package com.zoho.bcr.activities

import com.zoho.bcr.widget.BCRAlert

class CompanyEmptyAlertListener : BCRAlert.AlertListener {

    override fun onYes() {
    }

    override fun onNo() {
    }

}
