/*
 * Lists the available contact services with a code, message and status. Unlike most models here,
 * its fields are declared non-nullable.
 */
package com.zoho.cardscanner.sync.api.models

data class ParseContactServiceResponse(val code:String,
                                       val message:String,
                                       val services: List<String>,
                                       val status: String)
