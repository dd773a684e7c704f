/*
 * Wires the core's managers through Kotlin lazy delegates, so each object is constructed on its
 * first read and that same instance is returned afterwards. Managers reach their dependencies
 * through other lazy properties, so reading one of them, such as syncManager, also builds the
 * chain it needs: preferences, database, network, JWT, device, user and auth protocol. Most of
 * these blocks read appContext, directly or through another property, so appContext must be
 * assigned before any of them is first read. The database key, the tracking state and several
 * managers share the single "apptics_core" preferences instance.
 */
package com.zoho.apptics.core.di

import android.content.Context
import android.content.SharedPreferences
import com.zoho.apptics.core.AppticsDBWrapper
import com.zoho.apptics.core.AppticsDBWrapperImpl
import com.zoho.apptics.core.DBKey
import com.zoho.apptics.core.DebugViewImpl
import com.zoho.apptics.core.ResetApptics
import com.zoho.apptics.core.ResetAppticsImpl
import com.zoho.apptics.core.device.AppticsDeviceManager
import com.zoho.apptics.core.device.AppticsDeviceManagerImpl
import com.zoho.apptics.core.device.AppticsDeviceTrackingState
import com.zoho.apptics.core.device.AppticsDeviceTrackingStateImpl
import com.zoho.apptics.core.engage.AppticsEngagementManagerImpl
import com.zoho.apptics.core.engage.EngagementManager
import com.zoho.apptics.core.exceptions.ANRManager
import com.zoho.apptics.core.exceptions.ANRManagerImpl
import com.zoho.apptics.core.exceptions.AppticsCrashCallback
import com.zoho.apptics.core.exceptions.AppticsUncaughtExceptionHandler
import com.zoho.apptics.core.exceptions.ExceptionManager
import com.zoho.apptics.core.exceptions.ExceptionManagerImpl
import com.zoho.apptics.core.featureFlags.FeatureFlags
import com.zoho.apptics.core.feedback.FeedbackManagerImpl
import com.zoho.apptics.core.feedback.IZAFeedbackManager
import com.zoho.apptics.core.getSharedPref
import com.zoho.apptics.core.jwt.AppticsJwtManager
import com.zoho.apptics.core.jwt.AppticsJwtManagerImpl
import com.zoho.apptics.core.jwt.FreshTokenGenerator
import com.zoho.apptics.core.jwt.TokenRefresher
import com.zoho.apptics.core.lifecycle.LifeCycleDispatcher
import com.zoho.apptics.core.migration.AppticsMigrationImpl
import com.zoho.apptics.core.moduleupdates.AppticsModuleUpdates
import com.zoho.apptics.core.moduleupdates.AppticsModuleUpdatesImpl
import com.zoho.apptics.core.network.AppticsAuthProtocol
import com.zoho.apptics.core.network.AppticsAuthProtocolImpl
import com.zoho.apptics.core.network.AppticsNetwork
import com.zoho.apptics.core.network.AppticsNetworkImpl
import com.zoho.apptics.core.quartz.ScreenRecordingEventBus
import com.zoho.apptics.core.remotelogging.RemoteLogsManager
import com.zoho.apptics.core.remotelogging.RemoteLogsManagerImpl
import com.zoho.apptics.core.sync.SyncManager
import com.zoho.apptics.core.sync.SyncManagerImpl
import com.zoho.apptics.core.user.AppticsUserManager
import com.zoho.apptics.core.user.AppticsUserManagerImpl
import com.zoho.apptics.pns.ZANotificationIdReceiver
import java.util.UUID

/**
 * The core's object graph: every manager is built once, on first use, from the application
 * context that Apptics.init (or the sync worker) sets.
 */
internal object AppticsCoreGraph {

    /**
     * Must be assigned before any property that depends on it is read, because reading it while
     * unset throws UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context

    /**
     * Lets callers test whether appContext has been assigned, because touching an unassigned
     * lateinit property throws instead of returning null.
     */
    fun isInitialized() = this::appContext.isInitialized

    /**
     * The single "apptics_core" preferences instance behind dbKey, the tracking state,
     * resetManager, the token helpers and several managers.
     */
    val corePreference: SharedPreferences by lazy { getSharedPref(appContext, "apptics_core") }

    /** The database key: a random value kept in the core preferences. */
    val dbKey: DBKey by lazy {
        object : DBKey {
            /**
             * Every call reads the stored "key". When it is absent, a new random UUID string is
             * saved with apply and returned, so later calls read back that same string.
             */
            override fun getKey(): String = corePreference.getString("key", null)
                ?: UUID.randomUUID().toString().also { corePreference.edit().putString("key", it).apply() }
        }
    }

    /**
     * The database and network wrappers stay private, and the managers receive them only as
     * constructor arguments.
     */
    private val appticsDB: AppticsDBWrapper by lazy { AppticsDBWrapperImpl(dbKey, appContext) }
    private val appticsNetwork: AppticsNetwork by lazy { AppticsNetworkImpl(appContext) }
    private val featureFlags by lazy { FeatureFlags() }

    /**
     * Also passed to TokenRefresher and the auth protocol, so the first read of the JWT manager
     * builds it if it does not exist yet.
     */
    val resetManager: ResetApptics by lazy { ResetAppticsImpl(appContext, appticsDB, corePreference) }

    /**
     * Its first read builds the database, feature flags, network, preferences and resetManager,
     * because the token generator and refresher take all of them.
     */
    private val appticsJwtManager: AppticsJwtManager by lazy {
        AppticsJwtManagerImpl(
            appticsDB,
            FreshTokenGenerator(appContext, featureFlags, appticsNetwork, corePreference),
            TokenRefresher(appContext, appticsDB, featureFlags, appticsNetwork, corePreference, resetManager)
        )
    }

    /**
     * One instance is passed to the device, engagement, exception, ANR, feedback and remote log
     * managers and to syncManager, so all of them share one tracking-state object.
     */
    val appticsDeviceTrackingState: AppticsDeviceTrackingState by lazy {
        AppticsDeviceTrackingStateImpl(corePreference)
    }

    /**
     * The migration object is created here and is held only by the device manager.
     */
    val appticsDeviceManager: AppticsDeviceManager by lazy {
        AppticsDeviceManagerImpl(
            appContext, appticsNetwork, appticsDB, appticsJwtManager, appticsDeviceTrackingState,
            AppticsMigrationImpl(appContext), corePreference
        )
    }

    /**
     * Depends on the device manager, so its first read builds that manager and the JWT chain.
     */
    val appticsUserManager: AppticsUserManager by lazy {
        AppticsUserManagerImpl(appContext, appticsNetwork, appticsDB, appticsJwtManager, appticsDeviceManager)
    }

    /**
     * Builds on the network, JWT, device and user managers. The engagement, exception, ANR,
     * feedback, log and module-update managers all receive it, so the first read of any of them
     * builds this whole chain.
     */
    internal val appticsAuthProtocol: AppticsAuthProtocol by lazy {
        AppticsAuthProtocolImpl(appticsNetwork, appticsJwtManager, appticsDeviceManager, appticsUserManager, resetManager)
    }

    val appticsEngagementManager: EngagementManager by lazy {
        AppticsEngagementManagerImpl(
            appContext, appticsDB, appticsAuthProtocol, appticsDeviceManager, appticsUserManager,
            appticsDeviceTrackingState, corePreference
        )
    }

    /**
     * Receives the same arguments as the engagement manager above.
     */
    val appticsExceptionManager: ExceptionManager by lazy {
        ExceptionManagerImpl(
            appContext, appticsDB, appticsAuthProtocol, appticsDeviceManager, appticsUserManager,
            appticsDeviceTrackingState, corePreference
        )
    }

    /**
     * Same as the exception manager, but without the core preferences.
     */
    val appticsANRManager: ANRManager by lazy {
        ANRManagerImpl(appContext, appticsDB, appticsAuthProtocol, appticsDeviceManager, appticsUserManager,
            appticsDeviceTrackingState)
    }

    val appticsFeedbackManager: IZAFeedbackManager by lazy {
        FeedbackManagerImpl(appContext, appticsDB, appticsDeviceManager, appticsDeviceTrackingState,
            appticsUserManager, appticsAuthProtocol)
    }

    val remoteLogsManager: RemoteLogsManager by lazy {
        RemoteLogsManagerImpl(appContext, corePreference, appticsDeviceManager, appticsUserManager,
            appticsDeviceTrackingState, appticsAuthProtocol)
    }

    /**
     * A new ScreenRecordingEventBus is created here and is held only by module updates.
     */
    val appticsModuleUpdates: AppticsModuleUpdates by lazy {
        AppticsModuleUpdatesImpl(appContext, corePreference, appticsDeviceManager, appticsAuthProtocol,
            appticsUserManager, ScreenRecordingEventBus())
    }

    val appticsPushManager: ZANotificationIdReceiver by lazy { ZANotificationIdReceiver() }

    /**
     * Takes the exception, engagement, remote log, module update and push managers, so the first
     * sync builds all of them.
     */
    val syncManager: SyncManager by lazy {
        SyncManagerImpl(corePreference, appticsDeviceTrackingState, appticsExceptionManager,
            appticsEngagementManager, remoteLogsManager, appticsModuleUpdates, appticsPushManager)
    }

    /**
     * Reading this builds syncManager and the managers it holds, and creates a DebugViewImpl.
     */
    val appticsLifeCycleDispatcher: LifeCycleDispatcher by lazy {
        LifeCycleDispatcher(appContext, appticsEngagementManager, appticsModuleUpdates, syncManager, DebugViewImpl())
    }

    /** Built on first use, after the app's own handler is in place, so that it chains to it. */
    val appticsUncaughtExceptionHandler: AppticsUncaughtExceptionHandler by lazy {
        // The default handler is captured once, at the first read; a default handler installed
        // after that read is not the one passed in.
        AppticsUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler())
    }

    /** The core's own crash callback: engagements still held in memory are written to the database. */
    val crashListener: AppticsCrashCallback by lazy {
        object : AppticsCrashCallback {
            override suspend fun onAppCrash(thread: Thread, e: Throwable) {
                // Only the engagement manager is read here, so if it was not yet built, this call
                // constructs it and its dependencies.
                appticsEngagementManager.processInMemEngagements()
            }
        }
    }
}
