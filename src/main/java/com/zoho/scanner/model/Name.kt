package com.zoho.scanner.model

import java.io.Serializable

/** A person's name read from a card. Parts that were not read stay empty. */
class Name @JvmOverloads constructor(first: String? = null, last: String? = null, display: String? = null) : Serializable {
    var fname: String = first.orEmpty()
    var lname: String = last.orEmpty()
    var mname: String = display.orEmpty()
    var nickName: String = ""
    var title: String = ""
    var degree: String = ""
}
