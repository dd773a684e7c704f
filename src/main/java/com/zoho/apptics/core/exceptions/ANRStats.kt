package com.zoho.apptics.core.exceptions

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A stored ANR report of a device and user. */
@Entity
class ANRStats(val deviceRowId: Int, val userRowId: Int, val timeStamp: Long) {
    @PrimaryKey(autoGenerate = true)
    var rowId = 0
    var anrJson: String? = null
    var syncFailedCounter = 0
    var sessionStartTime = 0L
    var retryCount = 0
    var firstAttemptTimestamp = 0L
    var lastAttemptTimestamp = 0L
}
