/*
 * Wraps one parsed QR contact, which is null unless one is supplied.
 */
package com.zoho.cardscanner.sync.api.models

data class APIParseQRResponse(var contact: ParsedQrContact? = null)
