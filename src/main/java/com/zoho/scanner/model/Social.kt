package com.zoho.scanner.model

import java.io.Serializable

/** A social network id read from a card; site 1 is Twitter, 2 any other network. */
class Social @JvmOverloads constructor(type: Int = 2, url: String? = null) : Serializable {
    var site: Int = type
    var uid: String = url.orEmpty()
}
