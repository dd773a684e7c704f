package com.zoho.scanner.model

import java.io.Serializable

/** A department and job title read from a card. */
class Job @JvmOverloads constructor(company_id: String? = null, title: String? = null) : Serializable {
    var department: String = company_id.orEmpty()
    var jobTitle: String = title.orEmpty()
}
