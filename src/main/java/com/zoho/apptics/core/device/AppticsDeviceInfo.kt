/*
 * Holds one stored device record as a Room entity, made of descriptive values passed to the
 * constructor plus mutable ids and flags filled in afterwards. getDeviceRegistrationBodyJson sends
 * the descriptive values out, updateDeviceWithDeviceRegisterResponse copies the returned ids back
 * onto the record, and asMetaJson then emits those ids but yields null until every id it checks is
 * set. Equality and hashing use only the constructor values, so the mutable state and rowId never
 * affect them.
 */
package com.zoho.apptics.core.device

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONException
import org.json.JSONObject

@Entity
internal class AppticsDeviceInfo(
        val uuid: String,
        val model: String,
        val deviceType: String,
        val appVersionName: String,
        val appVersionCode: String,
        val serviceProvider: String,
        val timeZone: String,
        val ram: String,
        val rom: String,
        val osVersion: String,
        val screenWidth: String,
        val screenHeight: String,
        val appticsAppVersionId: String,
        val appticsAppReleaseVersionId: String,
        val appticsPlatformId: String,
        val appticsFrameworkId: String,
        val appticsAaid: String,
        val appticsApid: String,
        val appticsMapId: String,
        val appticsRsaKey: String
) {

    /**
     * Room assigns the key on insert while it is 0; two records that differ only in rowId still
     * compare equal.
     */
    @PrimaryKey(autoGenerate = true)
    var rowId: Int = 0
    /**
     * Set true by updateDeviceWithDeviceRegisterResponse even when the response lacks ids, so true
     * does not mean asMetaJson will succeed.
     */
    var isValid: Boolean = false
    /**
     * The -1 and empty defaults below stay until a registration response fills them, and
     * asMetaJson returns null while they remain.
     */
    var deviceTypeId: Long = -1
    var timeZoneId: Long = -1
    var modelId: Long = -1
    var deviceId: String = ""
    var osVersionId: Long = -1
    /**
     * Overwritten only when updateDeviceWithDeviceRegisterResponse runs with saveAnonId true;
     * otherwise it keeps its earlier value.
     */
    var anonymousId: String = ""
    var isDirty: Boolean = true
    var isAnonDirty: Boolean = true
    var os: String = "android"
    var flagTime: Long = 0


    /**
     * Builds the registration request from descriptive constructor values only; uuid, app version
     * name and code, map id and RSA key are not sent.
     */
    @Throws(JSONException::class)
    fun getDeviceRegistrationBodyJson(): JSONObject {
        val body = JSONObject()

        body.put("appversionid", appticsAppVersionId)
        body.put("platformid", appticsPlatformId)
        body.put("aaid", appticsAaid)
        body.put("apid", appticsApid)
        body.put("frameworkid", appticsFrameworkId)
        body.put("devicetype", deviceType)
        body.put("model", model)
        body.put("osversion", osVersion)
        body.put("serviceprovider", serviceProvider)
        body.put("timezone", timeZone)
        body.put("ram", ram)
        body.put("rom", rom)
        body.put("screenwidth", screenWidth)
        body.put("screenheight", screenHeight)

        return body
    }

    /**
     * The return null inside apply is a non-local return from asMetaJson, since apply is inline,
     * so callers get null instead of a partial object; for example, a record whose modelId is
     * still -1 yields null.
     */
    fun asMetaJson(): JSONObject? {
        return JSONObject().apply {
            put("platformid", this@AppticsDeviceInfo.appticsPlatformId)
            put("devicetypeid", this@AppticsDeviceInfo.deviceTypeId)
            put("apid", this@AppticsDeviceInfo.appticsApid)
            put("aaid", this@AppticsDeviceInfo.appticsAaid)
            put("appversionid", this@AppticsDeviceInfo.appticsAppVersionId)
            put("appreleaseversionid", this@AppticsDeviceInfo.appticsAppReleaseVersionId)
            put("osversionid", this@AppticsDeviceInfo.osVersionId)
            put("modelid", this@AppticsDeviceInfo.modelId)
            put("frameworkid", this@AppticsDeviceInfo.appticsFrameworkId)
            put("timezoneid", this@AppticsDeviceInfo.timeZoneId)
            if (!validate(this)) return null
        }
    }

    /**
     * Fails when the serialized meta JSON exceeds MAX_LENGTH characters, or when the type, time
     * zone or model id is still -1, deviceId is empty, or osVersionId is still -1.
     */
    private fun validate(json: JSONObject): Boolean {
        // The length is checked on the full serialized text, so a 10001-character object fails
        // even when every id is set.
        if (json.toString().length > MAX_LENGTH) return false

        return deviceTypeId != -1L &&
                timeZoneId != -1L &&
                modelId != -1L &&
                deviceId.isNotEmpty() &&
                osVersionId != -1L
    }


    /**
     * Prints only constructor values; rowId and the ids and flags set later are left out.
     */
    override fun toString(): String =
            "AppticsDeviceInfo(uuid=$uuid, model=$model, deviceType=$deviceType" +
                    ", appVersionName=$appVersionName, appVersionCode=$appVersionCode, serviceProvider=$serviceProvider" +
                    ", timeZone=$timeZone, ram=$ram, rom=$rom" +
                    ", osVersion=$osVersion, screenWidth=$screenWidth, screenHeight=$screenHeight" +
                    ", appticsAppVersionId=$appticsAppVersionId, appticsAppReleaseVersionId=$appticsAppReleaseVersionId" +
                    ", appticsPlatformId=$appticsPlatformId, appticsFrameworkId=$appticsFrameworkId" +
                    ", appticsAaid=$appticsAaid, appticsApid=$appticsApid" +
                    ", appticsMapId=$appticsMapId, appticsRsaKey=$appticsRsaKey" +
                    ")"

    /**
     * Folds with the usual multiplier of 31 over the same twenty values that equals compares, so
     * equal records always hash alike.
     */
    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + appVersionName.hashCode()
        result = 31 * result + appVersionCode.hashCode()
        result = 31 * result + serviceProvider.hashCode()
        result = 31 * result + timeZone.hashCode()
        result = 31 * result + ram.hashCode()
        result = 31 * result + rom.hashCode()
        result = 31 * result + osVersion.hashCode()
        result = 31 * result + screenWidth.hashCode()
        result = 31 * result + screenHeight.hashCode()
        result = 31 * result + appticsAppVersionId.hashCode()
        result = 31 * result + appticsAppReleaseVersionId.hashCode()
        result = 31 * result + appticsPlatformId.hashCode()
        result = 31 * result + appticsFrameworkId.hashCode()
        result = 31 * result + appticsAaid.hashCode()
        result = 31 * result + appticsApid.hashCode()
        result = 31 * result + appticsMapId.hashCode()
        result = 31 * result + appticsRsaKey.hashCode()
        return result
    }

    /**
     * Compares only constructor values, so a registered record and an unregistered one built from
     * the same values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppticsDeviceInfo) return false

        if (uuid != other.uuid) return false
        if (model != other.model) return false
        if (deviceType != other.deviceType) return false
        if (appVersionName != other.appVersionName) return false
        if (appVersionCode != other.appVersionCode) return false
        if (serviceProvider != other.serviceProvider) return false
        if (timeZone != other.timeZone) return false
        if (ram != other.ram) return false
        if (rom != other.rom) return false
        if (osVersion != other.osVersion) return false
        if (screenWidth != other.screenWidth) return false
        if (screenHeight != other.screenHeight) return false
        if (appticsAppVersionId != other.appticsAppVersionId) return false
        if (appticsAppReleaseVersionId != other.appticsAppReleaseVersionId) return false
        if (appticsPlatformId != other.appticsPlatformId) return false
        if (appticsFrameworkId != other.appticsFrameworkId) return false
        if (appticsAaid != other.appticsAaid) return false
        if (appticsApid != other.appticsApid) return false
        if (appticsMapId != other.appticsMapId) return false
        if (appticsRsaKey != other.appticsRsaKey) return false

        return true
    }

    /**
     * Missing keys fall back to -1 for ids and to optString's empty default for deviceid, which
     * makes asMetaJson return null later, yet isValid is still set true.
     */
    fun updateDeviceWithDeviceRegisterResponse(json: JSONObject, saveAnonId: Boolean) {
        this.deviceId = json.optString("deviceid").orEmpty()
        this.osVersionId = json.optLong("osversionid", -1)
        this.timeZoneId = json.optLong("timezoneid", -1)
        this.modelId = json.optLong("modelid", -1)
        this.deviceTypeId = json.optLong("devicetypeid", -1)
        this.isValid = true
        if (saveAnonId) {
            this.anonymousId = json.optString("anonymousid").orEmpty()
        }

    }

    companion object {
        private const val MAX_LENGTH = 10000
    }

}
