package com.zoho.scanner.model

import java.io.Serializable

/** A web address read from a card. */
class Website @JvmOverloads constructor(url: String? = null, var type: Int = 3) : Serializable {
    var site: String = url.orEmpty()
}
