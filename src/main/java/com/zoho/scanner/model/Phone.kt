package com.zoho.scanner.model

import java.io.Serializable

/** A phone number read from a card; type 1 home, 2 mobile, 3 work, 4 fax, 5 other. */
class Phone @JvmOverloads constructor(var type: Int = 5, number: String? = null) : Serializable {
    var phone: String = number.orEmpty()
}
