/*
 * Defines the configuration strings the core needs: the server address, keys, and the ids the
 * server uses for this app. One implementation reads each value from the app's string resources.
 * It reads all fifteen values once, while the object is constructed, through the application
 * context held by AppticsCoreGraph. That context must therefore be set before an instance is made.
 * Every value is kept as a String, including flag-like entries such as the log switch and the
 * default state.
 */
package com.zoho.apptics.core

/** The Apptics configuration of the app: server, keys and the app's ids on the server. */
interface AppticsDataProcessor {
    val appticsBaseUrl: String
    val appticsZak: String
    val appticsRsaKey: String
    val appticsMapId: String
    val appticsApid: String
    val appticsAaid: String
    val appticsPlatformId: String
    val appticsFrameworkId: String
    val appticsAppVersionId: String
    val appticsAppReleaseVersionId: String
    val appticsProjectId: String
    val appticsPortalId: String
    val appticsShowLogs: String
    val appticsAnonymityType: String
    val appticsDefaultState: String
}

/** Reads the configuration from the app's resources (values/apptics_strings.xml). */
class AppticsResourceProcessor : AppticsDataProcessor {
    /**
     * Resources come from the application context, so the strings follow that context's
     * configuration.
     */
    private val resources = com.zoho.apptics.core.di.AppticsCoreGraph.appContext.resources

    /**
     * Each property is read only once, at construction, so a later resource change is not picked
     * up by an existing instance.
     */
    override val appticsBaseUrl: String = resources.getString(R.string.apptics_base_url)
    override val appticsZak: String = resources.getString(R.string.apptics_zak)
    override val appticsRsaKey: String = resources.getString(R.string.apptics_rsa_key)
    override val appticsMapId: String = resources.getString(R.string.apptics_map_id)
    override val appticsApid: String = resources.getString(R.string.apptics_apid)
    override val appticsAaid: String = resources.getString(R.string.apptics_aaid)
    override val appticsPlatformId: String = resources.getString(R.string.apptics_platform_id)
    override val appticsFrameworkId: String = resources.getString(R.string.apptics_framework_id)
    override val appticsAppVersionId: String = resources.getString(R.string.apptics_app_version_id)
    override val appticsAppReleaseVersionId: String = resources.getString(R.string.apptics_app_release_version_id)
    override val appticsProjectId: String = resources.getString(R.string.apptics_project_id)
    override val appticsPortalId: String = resources.getString(R.string.apptics_portal_id)
    override val appticsShowLogs: String = resources.getString(R.string.apptics_show_logs)
    override val appticsAnonymityType: String = resources.getString(R.string.apptics_anonymity_type)
    override val appticsDefaultState: String = resources.getString(R.string.apptics_default_state)
}
