/*
 * Holds three screen-recording settings and turns them into, and back from, a JSON string that
 * uses matching keys.
 */
package com.zoho.apptics.core.quartz

import org.json.JSONObject

data class ZAQData(
    private val workspaceName : String,
    private val deptName : String,
    private val transformUrl : String,
) {
    fun toJsonString(): String{
        val jsonObj = JSONObject()
        jsonObj.put("workspaceName", workspaceName)
        jsonObj.put("deptName", deptName)
        jsonObj.put("transformUrl", transformUrl)
        return jsonObj.toString()
    }

    companion object{
        fun fromJson(stringTObtain: String): ZAQData?{
            // A missing key or malformed text throws inside runCatching, so the caller gets null
            // instead of an exception.
            return runCatching {
                val jsonObj = JSONObject(stringTObtain)
                ZAQData(
                    jsonObj.getString("workspaceName"),
                    jsonObj.getString("deptName"),
                    jsonObj.getString("transformUrl")
                )
            }.getOrNull()
        }
    }

    /**
     * Declared outside the constructor, so equals, copy and the JSON form ignore it, and every
     * fromJson result starts at true.
     */
    var singleAppRecordingState = true
}
