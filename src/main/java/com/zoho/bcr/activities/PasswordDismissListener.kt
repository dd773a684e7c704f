/*
 * Dialog button listener that only dismisses the dialog; a null dialog throws.
 */
package com.zoho.bcr.activities

import android.content.DialogInterface

object PasswordDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
