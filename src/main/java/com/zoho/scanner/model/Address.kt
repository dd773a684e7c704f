package com.zoho.scanner.model

import java.io.Serializable

/** A postal address read from a card, in parts and as the full text. */
class Address @JvmOverloads constructor(
    city: String? = null,
    country: String? = null,
    state: String? = null,
    street: String? = null,
    zip: String? = null,
    extended: String? = null,
    var type: Int = 3
) : Serializable {
    var city: String = city.orEmpty()
    var country: String = country.orEmpty()
    var state: String = state.orEmpty()
    var street: String = street.orEmpty()
    var zipCode: String = zip.orEmpty()
    var fullAddress: String = extended.orEmpty()
}
