/*
 * Builds request URL strings for the analytics service. Most getters join the base URL from
 * processBaseUrl, an endpoint path, and query parameters: identifier from the zanal_config_appid
 * string resource, mode from Singleton.engine.getAppMode(), and deviceid or userid when those are
 * non-null. Overloads without a UInfo resolve the base URL from the current one held by
 * UInfoProcessor. Getters that wrap their work in try return null on any exception, including an
 * unsupported build type thrown by processBaseUrl. Callers of those getters must therefore handle
 * null. dcMapping is the one getter that uses a fixed host instead of processBaseUrl.
 */
package com.zoho.zanalytics;

public class ApiBuilder {

    /**
     * Unlike most getters, it has no try block, so an exception from getBaseUrl propagates to the
     * caller.
     */
    static String getApisToTrackApi()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append("api/janalytic/apiconfig/get");
        return builder.toString();
    }

    static String getApiTrackApi() {
        return getApiTrackApi(null,null,null);
    }

    static String getApiTrackApi(String deviceId, String userId) {
        return getApiTrackApi(null,deviceId,userId);
    }

    /**
     * For example, deviceId "d1" with userId null yields base + path +
     * "identifier=<appid>&mode=<mode>&deviceid=d1". A null uInfo falls back to the current user's
     * base URL.
     */
    static String getApiTrackApi(UInfo uInfo, String deviceId, String userId) {
        StringBuilder builder = new StringBuilder();
        try {
            String baseUrl;
            if(uInfo == null) {
                baseUrl = getBaseUrl();
            }
            else
            {
                baseUrl = getBaseUrl(uInfo);
            }
            builder.append(baseUrl);
            builder.append("api/janalytic/v3/addapis?");
            builder.append("identifier=").append(Utils.getStringResource("zanal_config_appid"));
            builder.append("&mode=").append(Singleton.engine.getAppMode());
            if(deviceId!=null) {
                builder.append("&deviceid=").append(deviceId);
            }
            if(userId!=null) {
                builder.append("&userid=").append(userId);
            }

        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    static String getAttachmentApi(String id) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(getBaseUrl());
            // The path ends in "?&", so feedid follows an empty first parameter.
            builder.append("api/janalytic/v3/attachment?&feedid=").append(id);
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    static String getCrashApi() {
        return getCrashApi(null,null,null);
    }

    static String getCrashApi(String deviceId, String userId) {
        return getCrashApi(null,deviceId,userId);
    }

    /**
     * Builds the same query shape as getApiTrackApi, only for the crash endpoint.
     */
    static String getCrashApi(UInfo uInfo, String deviceId, String userId) {
        StringBuilder builder = new StringBuilder();
        try {
            String baseUrl;
            if(uInfo == null) {
                baseUrl = getBaseUrl();
            }
            else
            {
                baseUrl = getBaseUrl(uInfo);
            }
            builder.append(baseUrl);
            builder.append("api/janalytic/v3/addandroidcrash?");
            builder.append("identifier=").append(Utils.getStringResource("zanal_config_appid"));
            builder.append("&mode=").append(Singleton.engine.getAppMode());
            if(deviceId!=null) {
                builder.append("&deviceid=").append(deviceId);
            }
            if(userId!=null) {
                builder.append("&userid=").append(userId);
            }
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    static String getCriteriaForRateUs() {
        StringBuilder builder = new StringBuilder();
        try {
            // No optional parameters; the URL depends only on the app id and mode.
            builder.append(getBaseUrl()).append("api/janalytic/v3/rateus/getorcriteria?identifier=").append(Utils.getStringResource("zanal_config_appid")).append("&mode=").append(Singleton.engine.getAppMode());
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    static String getDeviceIdApi() {

        StringBuilder builder = new StringBuilder();
        try {
            builder.append(getBaseUrl()).append("api/janalytic/v3/regdevice?identifier=").append(Utils.getStringResource("zanal_config_appid")).append("&mode=").append(Singleton.engine.getAppMode());
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    /**
     * Passes uInfo straight to processBaseUrl. A null value still works, since getDCL does not
     * read it.
     */
    static String getDeviceIdApi(UInfo uInfo) {

        StringBuilder builder = new StringBuilder();
        try {
            builder.append(getBaseUrl(uInfo)).append("api/janalytic/v3/regdevice?identifier=").append(Utils.getStringResource("zanal_config_appid")).append("&mode=").append(Singleton.engine.getAppMode());
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    private static String getBaseUrl(UInfo uInfo) {
        return processBaseUrl(uInfo);
    }

    static String getEventApi() {
        return getEventApi(null,null,null);
    }

    static String getEventApi(String deviceId, String userId) {
        return getEventApi(null,deviceId,userId);
    }

    /**
     * Builds the same query shape as getApiTrackApi, here for events.
     */
    static String getEventApi(UInfo uInfo, String deviceId, String userId) {
        StringBuilder builder = new StringBuilder();
        try {
            String baseUrl;
            if(uInfo == null) {
                baseUrl = getBaseUrl();
            }
            else
            {
                baseUrl = getBaseUrl(uInfo);
            }
            builder.append(baseUrl);
            builder.append("api/janalytic/v3/addevents?");
            builder.append("identifier=").append(Utils.getStringResource("zanal_config_appid"));
            builder.append("&mode=").append(Singleton.engine.getAppMode());
            if(deviceId!=null) {
                builder.append("&deviceid=").append(deviceId);
            }
            if(userId!=null) {
                builder.append("&userid=").append(userId);
            }
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    static String getFeedbackApi() {
        return getFeedbackApi(null,null);
    }


    /**
     * Always uses the current user's base URL. Mode comes before identifier, and userid before
     * deviceid.
     */
    static String getFeedbackApi(String deviceId, String userId) {
        StringBuilder builder = new StringBuilder();
        try {
            String baseUrl;
            baseUrl = getBaseUrl();
            builder.append(baseUrl);
            builder.append("api/janalytic/v3/addfeedback?&mode=").append(Singleton.engine.getAppMode()).
                    append("&identifier=").append(Utils.getStringResource("zanal_config_appid"));
            if(userId!=null) {
                builder.append("&userid=").append(userId);
            }
            if(deviceId!=null) {
                builder.append("&deviceid=").append(deviceId);
            }
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    static String getFullConfig() {
        return getFullConfig(null);
    }

    /**
     * Always adds os=Android, plus deviceid when it is non-null.
     */
    static String getFullConfig(String deviceId) {
        StringBuilder builder = new StringBuilder();
        try {
            String baseUrl;
            baseUrl = getBaseUrl();
            builder.append(baseUrl);
            builder.append("api/janalytic/v3/remoteconfig/getapi?").
                    append("identifier=").append(Utils.getStringResource("zanal_config_appid")).
                    append("&mode=").append(Singleton.engine.getAppMode()).append("&os=Android");
            if(deviceId!=null) {
                builder.append("&deviceid=").append(deviceId);
            }
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    static String getNonFatalApi() {
        return getNonFatalApi(null,null,null);
    }

    static String getNonFatalApi(String deviceId, String userId) {
        return getNonFatalApi(null,deviceId,userId);
    }

    static String getNonFatalApi(UInfo uInfo, String deviceId, String userId) {
        StringBuilder builder = new StringBuilder();
        try {

            String baseUrl;
            if(uInfo == null) {
                baseUrl = getBaseUrl();
            }
            else
            {
                baseUrl = getBaseUrl(uInfo);
            }
            builder.append(baseUrl);
            builder.append("api/janalytic/v3/addandroidnonfatal?");
            builder.append("identifier=").append(Utils.getStringResource("zanal_config_appid"));
            builder.append("&mode=").append(Singleton.engine.getAppMode());
            if(deviceId!=null) {
                builder.append("&deviceid=").append(deviceId);
            }
            if(userId!=null) {
                builder.append("&userid=").append(userId);
            }
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    /**
     * The inner method already catches its own exceptions, so this outer try is a second guard.
     */
    static String getOptStatusApi(String optStatus) {
        try {
            return getOptStatusApi(null,null,optStatus);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * optStatus is appended unconditionally, so a null value appears as the text "null".
     */
    static String getOptStatusApi(String deviceId,String userId,String optStatus) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(getBaseUrl());
            builder.append("api/janalytic/v3/setoptinoptout?").
                    append("identifier=").append(Utils.getStringResource("zanal_config_appid")).
                    append("&mode=").append(Singleton.engine.getAppMode()).append("&optstatus=").append(optStatus);
            if(userId!=null) {
                builder.append("&userid=").append(userId);
            }
            if(deviceId!=null) {
                builder.append("&deviceid=").append(deviceId);
            }
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    static String getScreenApi() {
        return getScreenApi(null,null,null);
    }

    static String getScreenApi(String deviceId, String userId) {
        return getScreenApi(null,deviceId,userId);
    }

    /**
     * Builds the same query shape as getApiTrackApi, here for screens.
     */
    static String getScreenApi(UInfo uInfo, String deviceId, String userId) {
        StringBuilder builder = new StringBuilder();
        try {
            String baseUrl;
            if(uInfo == null) {
                baseUrl = getBaseUrl();
            }
            else
            {
                baseUrl = getBaseUrl(uInfo);
            }
            builder.append(baseUrl);
            builder.append("api/janalytic/v3/addscreens?");
            builder.append("identifier=").append(Utils.getStringResource("zanal_config_appid"));
            builder.append("&mode=").append(Singleton.engine.getAppMode());
            if(deviceId!=null) {
                builder.append("&deviceid=").append(deviceId);
            }
            if(userId!=null) {
                builder.append("&userid=").append(userId);
            }
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    static String getSessionApi() {
        return getSessionApi(null,null,null);
    }

    static String getSessionApi(String deviceId, String userId) {
        return getSessionApi(null,deviceId,userId);
    }

    /**
     * Builds the same query shape as getApiTrackApi, here for sessions.
     */
    static String getSessionApi(UInfo uInfo, String deviceId, String userId) {
        StringBuilder builder = new StringBuilder();
        try {

            String baseUrl;
            if(uInfo == null) {
                baseUrl = getBaseUrl();
            }
            else
            {
                baseUrl = getBaseUrl(uInfo);
            }
            builder.append(baseUrl);
            builder.append("api/janalytic/v3/addsessions?");
            builder.append("identifier=").append(Utils.getStringResource("zanal_config_appid"));
            builder.append("&mode=").append(Singleton.engine.getAppMode());
            if(deviceId!=null) {
                builder.append("&deviceid=").append(deviceId);
            }
            if(userId!=null) {
                builder.append("&userid=").append(userId);
            }
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    static String getUpdateDeviceApi() {

        StringBuilder builder = new StringBuilder();
        try {
            // Has no optional parameters, so device and user are not part of this URL.
            builder.append(getBaseUrl()).append("api/janalytic/v3/updatedevice?identifier=").
                    append(Utils.getStringResource("zanal_config_appid")).append("&mode=").
                    append(Singleton.engine.getAppMode());
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    static String getUserRegApi() {
        return getUserRegApi(null);
    }

    static String getUserRegApi(String deviceId) {
        StringBuilder builder = new StringBuilder();
        try {
            // deviceid is added only when non-null.
            builder.append(getBaseUrl()).append("api/janalytic/v3/reguser?identifier=").append(Utils.getStringResource("zanal_config_appid")).append("&mode=").append(Singleton.engine.getAppMode());
            if(deviceId!=null) {
                builder.append("&deviceid=").append(deviceId);
            }
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    static String getUserUnRegApi(String deviceId, String userId) {
        StringBuilder builder = new StringBuilder();
        try {
            // deviceid and userid are appended unconditionally, so a null appears as "null".
            builder.append(getBaseUrl()).append("api/janalytic/v3/unreguser?deviceid=").append(deviceId).append("&userid=").append(userId).append("&identifier=").append(Utils.getStringResource("zanal_config_appid")).append("&mode=").append(Singleton.engine.getAppMode());
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    static String dcMapping(String deviceId, String dc) {
        StringBuilder builder = new StringBuilder();
        try {
            // Uses a fixed host instead of processBaseUrl, so the build type does not affect this
            // URL.
            builder.append("https://jproxy.analytics.example/api/janalytic/v3/mapdcdeviceid?dc=").
                    append(dc).append("&mode=").append(Singleton.engine.getAppMode()).
                    append("&identifier=").append(Utils.getStringResource("zanal_config_appid"));
            if(deviceId!=null) {
                builder.append("&deviceid=").append(deviceId);
            }
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }

    /**
     * All four numbers are appended as decimal text. Exceptions return null, as in the other
     * getters.
     */
    static String sendRateUsStats(int source,int actionId,int impression,long criteriaId){
        StringBuilder builder = new StringBuilder();
        try {
            builder.append(getBaseUrl()).append("api/janalytic/v3/rateus/new/popup/action?identifier=")
                    .append(Utils.getStringResource("zanal_config_appid"))
                    .append("&mode=").append(Singleton.engine.getAppMode())
                    .append("&source=").append(source)
                    .append("&action=").append(actionId).append("&impression=")
                    .append(impression).append("&criteriaid=")
                    .append(criteriaId);
        } catch (Exception e) {
            return null;
        }
        return builder.toString();
    }
    /**
     * Public and unguarded, so an IllegalStateException from processBaseUrl reaches the caller.
     */
    public static String getBaseUrl()
    {
        return processBaseUrl(UInfoProcessor.getUInfo());
    }
    /**
     * Maps build type to host: "pre" gives prejproxy. with the release domain, "local" gives
     * jproxy. with the dev domain, "localv2" gives jproxyv2. with the dev domain, and "live" gives
     * jproxy. with the release domain. Matching ignores case. Any other value throws. A null build
     * type makes the first equalsIgnoreCase throw; the catch then keeps the initial jproxy. prefix
     * with the release domain, so the result matches "live".
     */
    public static String processBaseUrl(UInfo uInfo)
    {
        String buildType = "";
        String domain = "";
        String prefix = "jproxy.";
        String dcl = "";
        buildType = ConfigLoaders.getBuildType();
        dcl = ApiBuilder.getDCL(uInfo);
        // Defaults to the dev domain; only the "pre" and "live" branches switch to the release
        // domain.
        domain = ApiBuilder.getBD(dcl,true);
        try {
            if (buildType.equalsIgnoreCase("pre"))
            {
                prefix = "prejproxy.";
                domain  = ApiBuilder.getBD(dcl,false);

            }
            else if(buildType.equalsIgnoreCase("local"))
            {
                prefix = "jproxy.";
            }
            else if(buildType.equalsIgnoreCase("localv2"))
            {
                prefix = "jproxyv2.";
            }
            else if(buildType.equalsIgnoreCase("live"))
            {
                prefix = "jproxy.";
                domain  = ApiBuilder.getBD(dcl,false);

            }
            else
            {
                prefix = null;
                domain = null;
            }
        } catch (Exception e) {
            domain = "analytics.example/";
        }
        if (prefix == null || domain == null) {
            throw new IllegalStateException("Unsupported build type: " + buildType);
        }
        return "https://"+prefix+domain;

    }
    /**
     * dcl is not read, so the result depends only on local: true gives the dev domain, false gives
     * the release domain.
     */
    private static String getBD(String dcl, boolean local)
    {
        String devDomain = "localanalytics.example/";
        String releaseDomain = "analytics.example/";
        if(local)
        {
            return devDomain;
        }
        return releaseDomain;
    }

    /**
     * Returns a fixed region code whatever uInfo holds, so null is accepted.
     */
    public static String getDCL(UInfo uInfo)
    {
        return "US";
    }
}
