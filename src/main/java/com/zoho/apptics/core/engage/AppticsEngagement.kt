package com.zoho.apptics.core.engage

import org.json.JSONObject

/** One tracked engagement (screen, session, event, ...), kept in memory until written as a batch. */
interface AppticsEngagement {
    fun asJSON(): JSONObject?
    fun size(): Int
    fun type(): AppticsEngagementType
}

/** Each engagement type with the key its list goes under in a batch. */
enum class AppticsEngagementType(val value: String) {
    SCREEN("screens"),
    SESSION("sessions"),
    API("apis"),
    EVENT("events"),
    APP_UPDATES_POPUP("popup"),
    RATE_US("rateus"),
    CROSS_PROMO("crosspromo"),
    RC("remoteconfig")
}

/** Types of custom event property values, with the name sent for each. */
enum class EventPropertyTypes(val dataType: String) {
    STRING("string"),
    NUMBER("number"),
    BOOLEAN("boolean"),
    OTHER("other")
}
