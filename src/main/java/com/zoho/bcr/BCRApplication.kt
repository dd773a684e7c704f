/*
 * Sets up the app process at launch and keeps process-wide state for the rest of the app. onCreate
 * registers a connectivity receiver and stores the instance in companion fields. It then installs
 * the crash handler and the foreground listener, starts sync, resets the app-lock flags and runs a
 * contact check that happens only once per install. When the device is online it runs the
 * permission check, and the receiver repeats that check whenever the network comes up while the
 * scanner-init preference is still false.
 */
package com.zoho.bcr

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.preference.PreferenceManager

import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.multidex.MultiDexApplication

import com.j256.ormlite.android.apptools.OpenHelperManager
import com.zoho.android.cardscanner.R
import com.zoho.apptics.common.Apptics
import com.zoho.bcr.applock.AppLockPreferences
import com.zoho.bcr.applock.ForegroundKt
import com.zoho.bcr.helpers.BCRDataTemplate
import com.zoho.bcr.helpers.DatabaseHelper
import com.zoho.bcr.ssologin.utils.IAMOAuth2Manager
import com.zoho.bcr.ssologin.utils.PrefUtil
import com.zoho.bcr.util.CustomizedExceptionHandler
import com.zoho.bcr.util.PreferenceUtils
import com.zoho.bcr.util.SettingsUtil
import com.zoho.cardscanner.sync.CardScanSyncSDK
import com.zoho.zlog.Log

import java.util.Objects

public class BCRApplication : MultiDexApplication(), ForegroundKt.Listener {
    /**
     * Created on the first getHelper call and reused after that; it is null until then.
     */
    private var helper: DatabaseHelper? = null
    /**
     * Receives connectivity broadcasts once registerReceivers runs; unregisterReceivers sets it to
     * null, so a second unregister does nothing.
     */
    private var mConnReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val networkInfo = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
            if (networkInfo != null) {
                val isConnected = networkInfo.isConnectedOrConnecting
                // Only re-runs the check while the scanner-init preference is false, so once that
                // preference is set, network changes are ignored.
                if(isConnected && !PreferenceUtils.getScannerInitPreference(context)){
                    checkPermissionAndInitScanEngine()
                }
            }
        }
    }

    /**
     * Read from the app-lock preferences on every access rather than cached, so it reflects the
     * flag that onCreate may set.
     */
    override val appLockSessionExpired: Boolean
        get() = AppLockPreferences.getInstance(this).isAppLockSessionExpired

    override fun onCreate() {
        Log.v(TAG, "onCreate()")
        // Registered before super.onCreate and before logging setup, so connectivity broadcasts
        // can arrive from the very start of the process.
        registerReceivers()
        super.onCreate()
        com.zoho.zlog.Log.setup(applicationContext)
        // These back the companion's instance and context; code reading them before this point
        // gets null, and isAustralia would throw.
        bcrApp = this
        context = this
        IAMOAuth2Manager.initWithInitialScopes(this)
        // Uncaught exceptions from any thread go to this handler, which is given the path of the
        // app's private files directory.
        Thread.setDefaultUncaughtExceptionHandler(CustomizedExceptionHandler(Objects.requireNonNull(applicationContext.filesDir.absolutePath)))
        // Lets onBecameForeground and onBecameBackground forward to the companion listener;
        // registration is skipped if get returns null.
        ForegroundKt.get(this)?.addListener(this)

        // Apptics init START
        Apptics.resetOnDCSwitch = true
        Apptics.init(this)
        // Apptics init END

        initSync()

        // On each launch with app lock on, the session is marked expired and the from-app event
        // flag is cleared, so appLockSessionExpired reports true until something else resets it.
        if (AppLockPreferences.getInstance(this).isAppLockEnable) {
            AppLockPreferences.getInstance(this).setAppLockSessionExpired(true) /* Set as session expired on app launch */
            AppLockPreferences.getInstance(this).setEventFromApp(false)
        }

        // Because the migration check below runs only once, after that first time this flag stays
        // false on every later launch.
        PrefUtil.resetContactManagerContactPresent(this)  //resetting the Contact Manager Contact Present flag
        checkForContactManagerMigration() //checking whether there are contacts having Contact Manager source

        val networkService = SettingsUtil(applicationContext)
        networkService.setTrackingStatus()

        val crashReports = networkService.isCrashReportEnabled
        if (crashReports) {
            initCrittercism()
        }

        // Passing true re-reads the preference defaults on every launch, but values that are
        // already stored are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true)

        RecognitionContext.createInstance(this)

        // Runs the same check as the receiver, but here it ignores the scanner-init preference.
        if(isOnline()){
            checkPermissionAndInitScanEngine()
        }
    }

    fun initSync() {
        // For Android 13 on a device whose model is "Model X", this gives
        // "CardScanner/3.8.7(Android 13, Model X)".
        val userAgent = "CardScanner/3.8.7(Android ${Build.VERSION.RELEASE}, ${Build.MODEL})"
        CardScanSyncSDK.getInstance(this).init(BCRDataTemplate::class.java, userAgent)
    }

    override fun onTerminate() {
        Log.v(TAG, "onTerminate()")
        // Android does not call onTerminate on production devices, so there the receiver is
        // normally released only when the process dies.
        unregisterReceivers()
        super.onTerminate()
    }


    /**
     * Sets the present flag when the service type is 3, or when any Contacts row has
     * contactManager equal to 1. It never clears the flag.
     */
    private fun checkForContactManagerInContacts() {
        val settings = SettingsUtil(this)
        // For service type 3 the flag is set without reading the database
        if (settings.serviceType == 3) {
            PrefUtil.setContactManagerContactPresent(this, true);
            return;
        }

        try {
            // Opens the helper's database file directly by its name. Any failure while opening or
            // querying is caught below and only logged, leaving the flag unchanged.
            val contactDb: SQLiteDatabase = openOrCreateDatabase(getHelper()?.databaseName, Context.MODE_PRIVATE, null)
            // use closes both the cursor and the database, even if the loop throws.
            contactDb.use { contactDb.rawQuery("SELECT contactManager FROM Contacts", null).use { cursor: Cursor ->
            if (cursor.moveToFirst()) {
                // The loop keeps scanning after a match; setting the flag again has no further
                // effect.
                do {
                    val isContactManagerContact: Int = cursor.getInt(cursor.getColumnIndexOrThrow("contactManager"))
                    if (isContactManagerContact == 1) {
                        PrefUtil.setContactManagerContactPresent(this, true)
                    }
                } while (cursor.moveToNext())
            }
            } }
        } catch (e: Exception) {
            Log.d("DBException", "Exception msg - ${e.message}");
        }

    }

    /**
     * The checked flag is written even on a fresh install or after a failed scan, so the scan runs
     * at most once per install.
     */
    private fun checkForContactManagerMigration() {
        if (!PrefUtil.isContactManagerMigrationChecked(this)) {
            if (!isFirstInstall()) {
                checkForContactManagerInContacts()
            }
            PrefUtil.setContactManagerMigrationChecked(this)
        }
    }

    /**
     * A fresh install has equal install and update times, while an updated app has a later
     * lastUpdateTime. If the package lookup fails, this answers true, which skips the contact
     * scan.
     */
    private fun isFirstInstall(): Boolean {
        return try {
            val firstInstallTime: Long = packageManager.getPackageInfo(packageName, 0).firstInstallTime
            val lastUpdateTime: Long = packageManager.getPackageInfo(packageName, 0).lastUpdateTime
            firstInstallTime == lastUpdateTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            true
        }
    }

    private fun registerReceivers() {
        Log.d("SyncManager", "registerReceivers ${this@BCRApplication.mConnReceiver}")
        // From API 33 on, the receiver is registered as not exported, so only broadcasts from the
        // system or this app reach it; older versions use the two-argument overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this@BCRApplication.registerReceiver(this@BCRApplication.mConnReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), RECEIVER_NOT_EXPORTED)
        }
        else {
            this@BCRApplication.registerReceiver(this@BCRApplication.mConnReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    private fun unregisterReceivers() {
        Log.d("SyncManager", "unregisterReceivers ${this@BCRApplication.mConnReceiver}")
        try {
            // Unregistering twice would throw, so the field is cleared after the first call, and
            // any exception is only printed.
            this@BCRApplication.mConnReceiver?.apply {
                this@BCRApplication.unregisterReceiver(this)
                this@BCRApplication.mConnReceiver = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBecameForeground(activity: Activity) {
        // Forwards to whichever listener the companion holds, and does nothing when none has been
        // set.
        foregroundListener?.onBecameForeground(activity)
    }

    override fun onBecameBackground(activity: Activity) {
        foregroundListener?.onBecameBackground(activity)
    }

    /**
     * Crash reporting hook; currently does nothing.
     */
    private fun initCrittercism() {
    }

    private fun checkPermissionAndInitScanEngine() {
        checkStoragePermissions()
    }

    /**
     * True only when read storage, write storage and phone state are all granted; a single denial
     * makes it false.
     */
    private fun checkStoragePermissions(): Boolean {
        val readResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val phoneStatusResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        return readResult == PackageManager.PERMISSION_GRANTED &&
                phoneStatusResult == PackageManager.PERMISSION_GRANTED &&
                writeResult == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Gets the helper from OpenHelperManager on the first call and returns the cached reference on
     * later calls.
     */
    fun getHelper(): DatabaseHelper? {
        if (helper == null) {
            helper = OpenHelperManager.getHelper(this, DatabaseHelper::class.java)
        }
        return helper
    }

    // This method has been added to check if the app has Internet connection
    fun isOnline(): Boolean {
        // activeNetworkInfo is null when there is no default network, which gives false; a network
        // that is still connecting counts as online.
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        return info != null && info.isConnectedOrConnecting
    }

    companion object {
        val GOOGLEANALYTICS_APPID = "UA-00000000-0"

        private const val TAG = "CardScanner"

        /**
         * Holds the application object, which lives as long as the process.
         */
        @SuppressLint("StaticFieldLeak")
        private var bcrApp: BCRApplication? = null

        @SuppressLint("StaticFieldLeak")
        var context: Context? = null
            private set
        private var mForegroundListener: ForegroundKt.Listener? = null
        val initialScopes =
            "ZohoCRM.modules.leads.ALL,ZohoCRM.modules.contacts.ALL,ZohoCRM.users.ALL,ZohoCRM.org.all,ZohoCRM.settings.emails.ALL,ZohoCRM.send_mail.contacts.CREATE,ZohoCRM.send_mail.leads.CREATE,ZohoCRM.templates.email.ALL,ZohoCRM.modules.all,ZohoCRM.settings.all,ZohoContacts.contactapi.CREATE,ZohoContacts.contactapi.UPDATE,ZohoContacts.photoapi.CREATE,MobileSync.mobilesync.ALL,ZohoBigin.org.all,ZohoBigin.modules.all"
        val initialAUScopes =
            "ZohoCRM.org.all,ZohoCRM.modules.all,ZohoCRM.settings.all,ZohoCRM.send_mail.contacts.CREATE,ZohoCRM.send_mail.leads.CREATE,ZohoCRM.templates.email.ALL,ZohoCRM.settings.emails.ALL,ZohoContacts.contactapi.UPDATE,ZohoContacts.photoapi.CREATE,MobileSync.mobilesync.ALL,ZohoCRM.users.ALL"
        val crmPlatformScopes =
            "ZohoCRM.modules.leads.ALL,ZohoCRM.modules.contacts.ALL,ZohoCRM.users.ALL,ZohoCRM.org.all,ZohoCRM.settings.emails.ALL,ZohoCRM.send_mail.contacts.CREATE,ZohoCRM.send_mail.leads.CREATE,ZohoCRM.templates.email.ALL,ZohoCRM.modules.all,ZohoCRM.settings.all,MobileSync.mobilesync.ALL"

        private var isSubscriptionAvailable = false
        private var isOneTimeAvailable = false

        val instance: BCRApplication?
            get() = bcrApp

        /**
         * Only the first assignment made while the field is null takes effect. Later assignments
         * are ignored, so the listener cannot be replaced.
         */
        var foregroundListener: ForegroundKt.Listener?
            get() = mForegroundListener
            set(listener) {
                if (mForegroundListener == null) {
                    mForegroundListener = listener
                }
            }

        val isAustralia: Boolean
            get() {
                // Needs the context set by onCreate, since the !! throws otherwise. en_AU matches,
                // both through the "au" substring check, which ignores case, and through the
                // country comparison.
                val locale = ConfigurationCompat.getLocales(context!!.resources.configuration)[0]
                return locale.toString().contains("au", true) || locale?.country.equals("au", true);
            }

        /**
         * Both flags start false; this becomes true once either setter below reports availability.
         */
        val isPurchaseAvailable: Boolean
            get() = isSubscriptionAvailable || isOneTimeAvailable
        fun setIsSubsAvailable(available: Boolean) {
            isSubscriptionAvailable = available
        }

        fun setIsOTAvailable(available: Boolean) {
            Companion.isOneTimeAvailable = available
        }
    }
}
