package com.zoho.scanner.model

import java.io.Serializable

/** A company name read from a card. */
class Company @JvmOverloads constructor(name: String? = null) : Serializable {
    var name: String = name.orEmpty()
}
