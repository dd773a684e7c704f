/*
 * A Room entity that stores one user record, keyed by a generated row id, together with mutable
 * tracking fields. Equality and hashing use only userId, appVersionId and isCurrent. Two rows that
 * differ only in rowId, in the Apptics or org ids, or in the tracking flags therefore compare
 * equal and hash alike.
 */
package com.zoho.apptics.core.user

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class AppticsUserInfo(
    val userId: String,
    val appVersionId: String,
    var isCurrent: Boolean
) {
    /**
     * The value 0 leaves the id unset, so Room assigns the next row id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var rowId = 0
    var userProperties: String? = null
    var appticsUserId = ""
    var orgId = ""
    var appticsOrgId = ""
    var isCustomerTracked = true
    var fromOldSDK = false
    override fun toString(): String {
        return "AppticsUserInfo(userId=$userId, appVersionId=$appVersionId, isCurrent=$isCurrent)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppticsUserInfo) return false

        if (userId != other.userId) return false
        if (appVersionId != other.appVersionId) return false
        if (isCurrent != other.isCurrent) return false

        return true
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + appVersionId.hashCode()
        result = 31 * result + if (isCurrent) 1 else 0
        return result
    }
}
