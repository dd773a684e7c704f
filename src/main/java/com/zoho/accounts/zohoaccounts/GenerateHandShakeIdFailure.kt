/*
 * Maps the header_error entry to an error code and fails the callback with it.
 */
package com.zoho.accounts.zohoaccounts

import java.util.HashMap

internal fun generateHandShakeIdFailure(
    callBack: HandShakeHandler?,
    header: HashMap<String, String>
) {
    callBack?.onFailure(Util.getErrorCode(header["header_error"]))
}
