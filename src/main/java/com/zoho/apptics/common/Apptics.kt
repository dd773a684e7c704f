/*
 * Starts the Apptics modules and uploads their pending data. The public init loads each known
 * module by class name through reflection, registers its lifecycle listeners with AppticsModule
 * and adds it to modulesRegistry. It then calls initModule on every registered module. When
 * resetOnDCSwitch is set and the stored base DC no longer matches, it first resets the stored data
 * on a coroutine. flush later walks the same registry and runs each module's upload concurrently
 * on the IO dispatcher.
 */
package com.zoho.apptics.common

import android.app.Activity
import android.app.Application

import com.zoho.apptics.DebugLogger
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.getBaseUrl
import com.zoho.apptics.core.getCurrentTime
import com.zoho.apptics.core.di.AppticsCoreGraph

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Registers the available Apptics modules and flushes their pending data.
 */
object Apptics {

  /**
   * When set, Apptics data is reset if the stored base DC differs from the current one.
   */
  @JvmStatic
  var resetOnDCSwitch: Boolean = false

  /**
   * Whether user preferences are kept when Apptics is reset.
   */
  @JvmStatic
  var retainUserPreferenceOnReset: Boolean = false
    private set

  /**
   * Device name used for debugging.
   */
  @JvmStatic
  var debugDeviceName: String? = null
    private set

  /**
   * Modules register in the enum's declaration order, and all registration finishes before any
   * initModule call, so the registry is complete when modules initialize.
   */
  private fun init(application: Application, activity: Activity?) {
    AppticsCoreGraph.appContext = application
    for (modules in AppticsModule.Modules.values()) {
      when (modules) {
        AppticsModule.Modules.ANALYTICS -> {
          registerModuleWithName("com.zoho.apptics.analytics.AnalyticsModuleImpl", true)
        }
        AppticsModule.Modules.LOGGER -> {
          registerModuleWithName("com.zoho.apptics.logger.AppticsLoggerModuleImpl", true)
        }
        AppticsModule.Modules.QUARTZ -> {
          registerModuleWithName("com.zoho.apptics.feedback.screenRecord.QuartzModuleImpl", true)
        }
        AppticsModule.Modules.IN_APP_FEEDBACK -> {
          registerModuleWithName("com.zoho.apptics.feedback.AppticsFeedbackModuleImpl", true)
        }
        AppticsModule.Modules.IN_APP_UPDATE -> {
          registerModuleWithName("com.zoho.apptics.appupdates.AppUpdateModuleImpl", true)
        }
        AppticsModule.Modules.PUSH_NOTIFICATION -> {
          registerModuleWithName("com.zoho.apptics.pns.AppticsPushNotification", true)
        }
        AppticsModule.Modules.IN_APP_RATING -> {
          registerModuleWithName("com.zoho.apptics.rateus.AppticsInAppRatings", true)
        }
        AppticsModule.Modules.CROSS_PROMOTION -> {
          registerModuleWithName("com.zoho.apptics.crosspromotion.AppticsCrossPromotion", true)
        }
        AppticsModule.Modules.CRASH_TRACKER -> {
          registerModuleWithName("com.zoho.apptics.crash.AppticsCrashTracker", true)
        }
        AppticsModule.Modules.REMOTE_CONFIG -> {
          registerModuleWithName("com.zoho.apptics.remoteconfig.RemoteConfigModuleImpl", true)
        }

        else -> {}
      }
    }

    if (resetOnDCSwitch) {
      val appticsPreference = AppticsCoreGraph.corePreference
      val baseDc = appticsPreference.getString("base_dc", null)
      // A missing stored DC counts as a switch, so the first run with resetOnDCSwitch set takes
      // the reset path.
      if (baseDc == null || baseDc != getBaseUrl(AppticsCoreGraph.appContext)) {
        // This path runs on a main-thread coroutine, so init returns before the reset and module
        // initialization happen. Only this path resets sessionStartTime and fetches module updates
        // after the modules initialize.
        CoroutineScope(Dispatchers.Main).launch {
          AppticsCoreGraph.resetManager.resetIfDCSwitched()
          for (module in AppticsModule.modulesRegistry) {
            module.initModule(activity)
          }
          AppticsModule.sessionStartTime = getCurrentTime()
          AppticsCoreGraph.appticsModuleUpdates.fetchAndDispatchUpdates()
        }
      } else {
        for (module in AppticsModule.modulesRegistry) {
          module.initModule(activity)
        }
      }
    } else {
      for (module in AppticsModule.modulesRegistry) {
        module.initModule(activity)
      }
    }
  }

  /**
   * Reads the static INSTANCE field of a Kotlin object. If the class is absent, has no such field
   * or is not an AppticsModule, the exception is logged and that module is left out of the
   * registry.
   */
  private fun registerModuleWithName(className: String, hasInstance: Boolean) {
    try {
      val clazz = Class.forName(className)
      val instance = clazz.getDeclaredField("INSTANCE")[null]
      val appticsModuleOb = instance as AppticsModule
      val moduleAppLifeCycle = appticsModuleOb.moduleAppLifeCycle
      if (moduleAppLifeCycle != null) {
        AppticsModule.addAppLifecyleListener(moduleAppLifeCycle)
      }
      val moduleActivityLifeCycle = appticsModuleOb.moduleActivityLifeCycle
      if (moduleActivityLifeCycle != null) {
        AppticsModule.addActivityLifecycleListener(moduleActivityLifeCycle)
      }
      val moduleFragmentLifeCycle = appticsModuleOb.moduleFragmentLifeCycle
      if (moduleFragmentLifeCycle != null) {
        AppticsModule.addFragmentLifeCycleListener(moduleFragmentLifeCycle)
      }
      // Added last, so a module that throws at any step above never reaches the registry.
      AppticsModule.modulesRegistry.add(appticsModuleOb)
    } catch (e: Exception) {
      DebugLogger.error("Apptics", e)
    }
  }

  fun flush() {
    // Returns at once, because the uploads run in a fresh scope on the IO dispatcher and the
    // launched job is not returned to the caller.
    CoroutineScope(Dispatchers.IO).launch {
      val deferredList = mutableListOf<Deferred<Any?>>()

      for (module in AppticsModule.modulesRegistry) {
        // Flush analytics events
        if (module.moduleName == AppticsModule.Modules.ANALYTICS) {
          val deferred = async { AppticsCoreGraph.appticsEngagementManager.flush() }
          deferredList.add(deferred)
        }

        // Flush logs
        if (module.moduleName == AppticsModule.Modules.LOGGER) {
          val deferred = async { AppticsCoreGraph.remoteLogsManager.syncLogs() }
          deferredList.add(deferred)
        }

        // Flush crashes and non-fatals
        if (module.moduleName == AppticsModule.Modules.CRASH_TRACKER) {
          // Crashes sync before non-fatals within this one task, while the task runs alongside the
          // other modules' uploads.
          val deferred = async {
            val exceptionManager = AppticsCoreGraph.appticsExceptionManager
            exceptionManager.syncCrash()
            exceptionManager.syncNonFatal()
          }
          deferredList.add(deferred)
        }
      }

      // Flush device tracking state
      with(AppticsCoreGraph) {
        // Queued whichever modules are registered, so flush always syncs the device tracking
        // state.
        deferredList.add(async { appticsDeviceTrackingState.syncDeviceTrackingState() })
      }

      // Await all
      deferredList.forEach {
        // A failure in any async child cancels this coroutine and its siblings, since they share
        // its scope.
        it.await()
      }
    }
  }

  /**
   * Public entry point with no activity, so each module's initModule receives null.
   */
  fun init(application: Application) {
    init(application, null)
  }

}
