/*
 * Room entity that stores one auth token record per mappedDeviceId, its primary key, along with
 * the fetch time and an anonymous flag. Three more fields are set after construction. Equality,
 * hashing and the string form use only the four constructor values.
 */
package com.zoho.apptics.core.jwt

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
internal class AppticsJwtInfo(
    @PrimaryKey val mappedDeviceId: String,
    var authToken: String,
    var fetchedTimeInMillis: Long,
    var isAnonymous: Boolean
) {
    /**
     * This field and the two below are not in the constructor, so equals, hashCode and toString
     * ignore them.
     */
    var anonymousIdTime: Long = 0L
    var mappedIdForRefresh: String = ""
    var mappedUserIds: ArrayList<String> = arrayListOf()


    /**
     * Two records with the same four constructor values are equal even when anonymousIdTime,
     * mappedIdForRefresh or mappedUserIds differ.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is AppticsJwtInfo) return false

        if (this.mappedDeviceId != other.mappedDeviceId) return false
        if (this.authToken != other.authToken) return false
        if (this.fetchedTimeInMillis != other.fetchedTimeInMillis) return false
        if (this.isAnonymous != other.isAnonymous) return false
        return true
    }

    /**
     * This uses the same four fields as equals, so equal records always get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = mappedDeviceId.hashCode()
        result = 31 * result + authToken.hashCode()
        result = 31 * result + fetchedTimeInMillis.hashCode()
        result = 31 * result + (if (isAnonymous) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "AppticsJwtInfo(mappedDeviceId=$mappedDeviceId, authToken=$authToken, fetchedTimeInMillis=$fetchedTimeInMillis, isAnonymous=$isAnonymous)"
    }


}
