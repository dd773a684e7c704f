package com.zoho.scanner.model

import java.io.Serializable

/** An e-mail address read from a card; type 1 home, 2 work, 3 other. */
class Email @JvmOverloads constructor(email: String? = null, var type: Int = 3) : Serializable {
    var email: String = email.orEmpty()
}
