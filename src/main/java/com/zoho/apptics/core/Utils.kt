/*
 * Gathers device, app and network facts for the SDK's reports, and provides the encryption,
 * signing and storage helpers it relies on. Most project and credential getters only read a
 * property of one data processor held at the bottom of the file. That object is built on the first
 * such call and shared by all later ones. Device facts come straight from Android system services
 * and Build fields, and memory sizes pass through formatMem to become readable strings. The RSA,
 * HMAC and JWT helpers take their keys from the same processor, through getRsa and getApiToken.
 */
package com.zoho.apptics.core

import android.app.ActivityManager
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.DisplayMetrics

import androidx.core.content.edit
import androidx.core.os.ConfigurationCompat
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.device.DeviceOrientations
import com.zoho.apptics.core.device.DeviceType

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.security.Keys

import java.io.ByteArrayOutputStream
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.spec.X509EncodedKeySpec
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import java.util.zip.GZIPOutputStream

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Reads the project id from the shared data processor; the first call to any getter of this kind
 * creates that processor.
 */
internal fun getProjectId() = appticsDataProcessor.appticsProjectId

internal fun getPid(context: Context) : String{
    return appticsDataProcessor.appticsPlatformId
}

internal fun getApId(context: Context): String{
    return appticsDataProcessor.appticsApid
}

internal fun getZsoId(): String{

    return appticsDataProcessor.appticsPortalId
}

internal fun getApiToken(context: Context) : String{
    return appticsDataProcessor.appticsZak
}

internal fun getBaseUrl(context: Context) : String{
    return appticsDataProcessor.appticsBaseUrl
}

internal fun getShowLog() : Boolean{
    // String.toBoolean ignores case and gives true only for "true", so any other stored text,
    // empty included, gives false.
    return appticsDataProcessor.appticsShowLogs.toBoolean()
}

internal fun getAnonymityType(context: Context) : Int {
    // toInt throws NumberFormatException when the stored value is not a plain integer.
    return appticsDataProcessor.appticsAnonymityType.toInt()
}

internal fun getMapId(context: Context) : String{
    return appticsDataProcessor.appticsMapId
}

/**
 * Null when no "randomId" entry has been stored in the given preferences.
 */
internal fun getRandomUUID(preferences: SharedPreferences) : String? = preferences.getString("randomId", null)

/**
 * Gets the current time.
 */
internal fun getCurrentTime(): Long {
    return System.currentTimeMillis()
}

/**
 * Gets the device model of the current device.
 */
internal fun getDeviceModel(): String {
    val manufacturer = Build.MANUFACTURER
    val model: String = Build.MODEL
    // Avoids repeating the manufacturer: with manufacturer "M", model "M 10" is returned as is,
    // while model "X" becomes "M X". The check is case-sensitive.
    return if (model.startsWith(manufacturer)) model else "$manufacturer $model"
}

/**
 * Gets the Android OS version.
 */
internal fun getOsVersion(): String {
    // This is the numeric API level as a string, such as "30", not the release name.
    return Build.VERSION.SDK_INT.toString()
}

/**
 * Provides the default tracking state.
 */
internal fun getDefaultTrackingState(context: Context): Int{
    // Parsed with the same toInt rule, so a non-numeric stored value throws.
    return appticsDataProcessor.appticsDefaultState.toInt()

}

/**
 * Gets the service provider (Network Operator Name).
 */
internal fun getServiceProvider(context: Context): String {
    val telephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Falls back to an empty string when the operator name is null.
    return telephonyManager.networkOperatorName?.trim() ?: ""
}

/**
 * Gets the total RAM available to the device.
 */
internal fun getTotalRAM(context: Context): String {
    val activityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(memoryInfo)
    // totalMem is in bytes, and formatMem scales it to a unit.
    return formatMem(memoryInfo.totalMem.toDouble())
}

/**
 * Gets the total ROM available to the device.
 */
internal fun getTotalROM(): String {
    // StatFs on the data directory gives the full size of that partition, not its free space.
    val dataDir = Environment.getDataDirectory().path
    val statFs = StatFs(dataDir)
    return formatMem(statFs.totalBytes.toDouble())
}

/**
 * Gets the current local time zone.
 */
internal fun getTimeZone(context: Context): String {
    return TimeZone.getDefault().id
}

/**
 * Gets precise screen dimensions and density.
 */
internal fun getDisplayMetrics(context: Context): DisplayMetrics {
    return context.resources.displayMetrics
}

/**
 * Gets the current screen orientation.
 */
internal fun getOrientation(context: Context): DeviceOrientations {
    // Every orientation other than portrait, undefined included, is reported as landscape.
    return if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        DeviceOrientations.PORTRAIT
    } else {
        DeviceOrientations.LANDSCAPE
    }
}

/**
 * Gets the current network status: -1 when not connected, 0 otherwise.
 * Requires ACCESS_NETWORK_STATE permission.
 */
internal fun getNetworkStatus(context: Context): Int {
    // If the service lookup throws, the catch leaves this at 0, the same value a connected network
    // gives.
    var result = 0
    try {
        val connectivityService =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityService.activeNetworkInfo
        // An active, connected network gives 0; no active network or a disconnected one gives -1.
        result = if (activeNetwork != null && activeNetwork.isConnected) {
            activeNetwork.type
            0
        } else {
            -1
        }
    } catch (e: Exception) {
    }
    return result
}
/**
 * Checks if the device is currently connected to a network.
 */
internal fun isConnected(context: Context): Boolean {
    try {
        val connectivityService =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityService.activeNetworkInfo
        // Any exception here, for example a missing permission, falls through to false.
        return activeNetwork != null && activeNetwork.isConnected
    } catch (e: Exception) {
    }
    return false
}
/**
 * Gets the current language and country locale.
 */
internal fun getDeviceLocale(context: Context): String {
    val locales = ConfigurationCompat.getLocales(context.resources.configuration)
    // Locale.toString gives forms such as "en_US"; the bare "en" appears only when the locale list
    // is empty.
    return if (locales.isEmpty) "en" else locales[0].toString()
}

/**
 * Helper function to format memory size in human-readable string.
 */
private fun formatMem(size: Double): String {
    // US symbols keep '.' as the decimal separator whatever the device locale. The "#.##" pattern
    // shows at most two decimals and drops trailing zeros.
    val format = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
    format.decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
    format.applyPattern("#.##")
    // Each step divides by 1024 and stops at the first unit whose next step would fall below 1.
    // For example, 3221225472 bytes gives 3145728 KB, then 3072 MB, then 3 GB, and TB is 0.003, so
    // the result is "3 GB".
    val kiloByte = size / 1024
    if (kiloByte < 1) {
        return "${format.format(size)} B"
    }
    val megaByte = kiloByte / 1024
    if (megaByte < 1) {
        return "${format.format(kiloByte)} KB"
    }
    val gigaByte = megaByte / 1024
    if (gigaByte < 1) {
        return "${format.format(megaByte)} MB"
    }
    // Sizes of 1 TB or more always stay in TB, so 2048 GB gives "2 TB".
    val teraByte = gigaByte / 1024
    return if (teraByte < 1) {
        "${format.format(gigaByte)} GB"
    } else {
        "${format.format(teraByte)} TB"
    }
}

/**
 * Helper to check network type (2G, 3G, 4G, 5G).
 */
internal fun getEdgeStatus(context: Context): String {
    // Returned for Wi-Fi or other non-mobile networks, for no connection and for any exception.
    val successful = "Unknown"
    try {
        val connectivityService =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityService.activeNetworkInfo
        if (null != networkInfo && networkInfo.isConnected) {
            // Only mobile connections are sorted into a generation by their subtype.
            if (ConnectivityManager.TYPE_MOBILE == networkInfo.type) {
                return when (networkInfo.subtype) {
                    TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GPRS -> "2G"
                    TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS -> "3G"
                    // IWLAN is counted as 4G here, next to LTE.
                    TelephonyManager.NETWORK_TYPE_IWLAN, TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                    TelephonyManager.NETWORK_TYPE_UNKNOWN -> "Unknown"
                    TelephonyManager.NETWORK_TYPE_NR -> "5G"
                    else -> "Unknown"
                }
            }
        }
    } catch (e: Exception) {
    }
    return successful
}

/**
 * Gets the status of the device's battery.
 */
internal fun getBatteryLevel(context: Context): Int {
    val batteryIntent =
        context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    // With a null receiver, registerReceiver registers nothing and returns the last sticky battery
    // intent, or null if there is none.
    val level = batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: 0
    val scale = batteryIntent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: 0
    // Scales the raw level to a percentage, e.g. level 45 on scale 50 gives 90. A null intent
    // gives 0.
    return if (batteryIntent == null) 0 else level * 100 / scale
}

/**
 * Provides the framework id.
 */
internal fun getFrameworkId(context: Context) : String{
    return appticsDataProcessor.appticsFrameworkId
}

/**
 * Gets the version code of app.
 */
internal fun getAppVersionCode(context: Context): String {
    // Looks up this app's own package info and turns its integer version code into a decimal
    // string.
    return context.packageManager.getPackageInfo(context.packageName, 0)
        .versionCode.toString() + ""
}

/**
 * Gets the version name of app.
 */
internal fun getAppVersionName(context: Context): String {
    val version =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    // "-" is returned when the package declares no version name.
    return version ?: "-"
}

/**
 * Provides the aaid.
 */
internal fun getAaId(context: Context): String{
    return appticsDataProcessor.appticsAaid
}
/**
 * Provides app release version id.
 */
internal fun getAppReleaseVersionId(context: Context): String{
    return appticsDataProcessor.appticsAppReleaseVersionId
}

internal fun getAppVersionId(context: Context): String{
    return appticsDataProcessor.appticsAppVersionId
}

/**
 * Gets the current device type.
 */
internal fun getDeviceType(context: Context): DeviceType {

    // The checks run in a fixed priority: Chrome runtime, then foldable, then TV, then screen
    // size. A large-screen Chromebook therefore reports CHROMEBOOK, not TAB.
    val packageManager = context.packageManager
    if (isChromeRuntime(packageManager)) {
        return  DeviceType.CHROMEBOOK
    }

    // The hinge-angle feature constant exists only from API 30 (R), hence the version guard.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (context.packageManager.hasSystemFeature(android.content.pm.PackageManager.FEATURE_SENSOR_HINGE_ANGLE)) {
            return DeviceType.FOLDABLE
        }
    }

    val isTV =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    if (isTV) {
        return DeviceType.TV
    }

    // The mask keeps only the screen-size bits. Large and xlarge both count as a tablet, and every
    // smaller size counts as a phone.
    val isTablet =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE
    val isPlainTablet =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE
    if (isTablet || isPlainTablet) {
        return DeviceType.TAB
    } else {
        return DeviceType.PHONE
    }
}

/**
 * Encrypts a string using RSA with the provided public RSA key.
 */
internal fun rsaEncrypt(context: Context, data: String): String {
    // toByteArray uses UTF-8, the Kotlin default.
    val bytesData = data.toByteArray()
    // The key from getRsa is Base64-decoded and parsed as an X.509 public key spec, then used with
    // OAEP padding.
    val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding")
    cipher.init(
        Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
            X509EncodedKeySpec(Base64.decode(getRsa(context), Base64.DEFAULT))
        )
    )
    // The output uses the URL-safe alphabet with no line breaks; '=' padding is kept.
    return Base64.encodeToString(cipher.doFinal(bytesData), Base64.URL_SAFE or Base64.NO_WRAP)
}

/**
 * Decrypts a base64-encoded string using RSA with the provided public RSA key.
 */
internal fun rsaDecrypt(context: Context, encryptedString: String): String? {
    var decryptedData: String? = null
    try {
        // Set up with the same public key from getRsa that rsaEncrypt uses.
        val cipher = Cipher.getInstance("RSA/ECB/OAEPPadding")
        cipher.init(
            Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                X509EncodedKeySpec(Base64.decode(getRsa(context),Base64.DEFAULT))
            )
        )
        // Only on API 26 (O) is the input decoded with the default alphabet; every other level
        // decodes URL-safe, no-wrap text, the form rsaEncrypt produces.
        val encodingType = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) Base64.DEFAULT else Base64.URL_SAFE or Base64.NO_WRAP
        val encryptedBytes = Base64.decode(encryptedString, encodingType)
        decryptedData = String(cipher.doFinal(encryptedBytes))
    }catch (e: Exception){
        // Any failure is logged, and the function then returns null.
        DebugLogger.error("Utils-rsaDecrypt", e)
    }
    return decryptedData
}

private fun isChromeRuntime(manager: PackageManager): Boolean {
    // Either of the two ARC feature strings marks a Chrome OS runtime.
    return manager.hasSystemFeature("org.chromium.arc") || manager.hasSystemFeature("org.chromium.arc.device_management")
}

/**
 * Provides RSA key.
 */
internal fun getRsa(context: Context) : String {
    return appticsDataProcessor.appticsRsaKey
}

/**
 * Signs the data with HMAC-SHA256 using the API token as key.
 */
@Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
internal fun signHMACSHA256(context: Context, data: String): ByteArray {
    // The HMAC key is the API token from the processor; requireNonNull throws if it is null.
    val key = getApiToken(context)
    val mac = Mac.getInstance("HmacSHA256")
    val secretKeySpec = SecretKeySpec(Objects.requireNonNull(key).toByteArray(Charsets.UTF_8), "HmacSHA256")
    mac.init(secretKeySpec)
    return mac.doFinal(data.toByteArray(Charsets.UTF_8))
}

/**
 * Gives base-64 url encoded string using No padding and No wrap.
 */
private fun encode(bytes: ByteArray?): String {
    // '=' padding is removed, as the base64url parts of a JWT expect.
    return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}

/**
 * Gives JWT signed string using HMAC-SHA256 algorithm
 */
internal fun gzippedString(context: Context, str: String): String {
    // The payload is gzipped before encoding; finish flushes the compressed trailer, and use
    // closes the stream afterwards.
    val out = ByteArrayOutputStream()
    GZIPOutputStream(out).use { gzipOutputStream ->
        gzipOutputStream.write(str.toByteArray(Charsets.UTF_8))
        gzipOutputStream.finish()
    }
    // Builds a compact JWS by hand. A fixed HS256 header and the compressed payload are each
    // base64url-encoded. The HMAC is taken over "header.claims", and the three parts are joined
    // with dots.
    val decodedString = "{\"typ\":\"JWT\",\"alg\":\"HS256\"}"
    val headerJson: String = encode(decodedString.toByteArray(Charsets.UTF_8))
    val claims: String = encode(out.toByteArray())
    val token: String = encode(signHMACSHA256(context, "$headerJson.$claims"))
    val jwtToken =
        String.format("%s.%s.%s", headerJson, claims, token)
    out.close()
    return jwtToken
}

/**
 * Gives JWT signed string using HS256
 */
internal fun getJwtEncodedPayloadString(context: Context, data: String): String{
    // hmacShaKeyFor throws WeakKeyException when the token is shorter than 32 bytes, the HS256
    // minimum.
    val key = Keys.hmacShaKeyFor(getApiToken(context).toByteArray(Charsets.UTF_8))
    // The data goes in as the subject claim with a fixed issuer, signed with HS256 and returned in
    // compact form.
    val jwtString: String = Jwts.builder().setSubject(data).setIssuer("apptics").signWith(key, SignatureAlgorithm.HS256).compact()
    return jwtString
}

/**
 * Shared preferences
 */
internal fun getSharedPref(context: Context, name: String): SharedPreferences {

    // With encryption on, a separate "<name>-enc" file is used. On each call, any entries left in
    // the plain file are moved into it, so after the first call the plain file is normally empty.
    return if(AppticsModule.localDataEncryption){
        val masterKey =
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        val encryptedSharedPreferences =  EncryptedSharedPreferences.create(
            "$name-enc",
            masterKey,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

        val preferences = context.getSharedPreferences(
            name,
            Context.MODE_PRIVATE
        )
        // The copy must come before the clear; reversing them would erase the plain entries before
        // they reach the encrypted file.
        preferences.copyTo(encryptedSharedPreferences)
        preferences.edit { clear() }
        encryptedSharedPreferences
    } else {
        val preferences = context.getSharedPreferences(
            name,
            Context.MODE_PRIVATE
        )
        preferences
    }
}
private fun SharedPreferences.copyTo(target: SharedPreferences) {
    // Only null, String, Int, Boolean and Long values are copied, each in its own edit; other
    // types such as Float or string sets are not written. A null value passed to putString removes
    // that key in the target.
    all.forEach { (key, value) ->
        when (value) {
            null, is String -> target.edit { putString(key, value as String?) }
            is Int -> target.edit { putInt(key, value)}
            is Boolean -> target.edit { putBoolean(key, value)}
            is Long -> target.edit { putLong(key, value)}
        }
    }
}

/**
 * Gets debug view enabled or not.
 */
internal fun isDebugViewEnabled(context: Context): Boolean {
    val packageInfo =
        context.packageManager.getApplicationInfo(context.packageName, 2)
    // Only debuggable builds read the system property; any other build returns false at once.
    return if (packageInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
        try {
            // get SystemProperties
            val c = Class.forName("android.os.SystemProperties")

            // Calls the hidden SystemProperties.get(String) by reflection, which returns an empty
            // string when the property is unset.
            val get = c.getDeclaredMethod("get", String::class.java)
            val debugView = get.invoke(
                null,
                "debug.apptics.app"
            ) as String
            // Debug view is on only when the property's value equals this app's package name.
            debugView == context.packageName
        } catch (e: java.lang.Exception) {
            DebugLogger.error("Utils-isDebugViewEnabled", e)
            false
        }
    } else {
        return false
    }
}

/**
 * Runs the block on the database from getInstance(). SQLiteCantOpenDatabaseException and
 * IllegalStateException become null, and any other exception propagates, so a null result may also
 * be the block's own return value.
 */
internal suspend fun <T> AppticsDBWrapper.safeDbCall(function: suspend AppticsDB.() -> T): T? {
    return try {
        getInstance().function()
    }catch (e: SQLiteCantOpenDatabaseException){
        null
    }catch (e: IllegalStateException){
        // DO NOTHING
        null
    }

}

/**
 * The same call with the database both as the lambda's receiver and as its argument.
 */
internal suspend fun <T> safeDbCall(db: AppticsDBWrapper, function: suspend AppticsDB.(AppticsDB) -> T): T? =
    db.safeDbCall { function(this, this) }

/**
 * Created once by reflection through AppticsResourceProcessor's no-argument constructor and cast
 * to AppticsDataProcessor. By default lazy synchronizes, so concurrent first callers get the same
 * instance.
 */
private val appticsDataProcessor  by lazy {
    val appticsDataProcessor = AppticsResourceProcessor::class.java.newInstance()
    appticsDataProcessor as AppticsDataProcessor
}
