/*
 * Reads feature flags and the build type from string resources through Utils, and holds the static
 * shake-for-feedback disable listener.
 */
package com.zoho.zanalytics;

class ConfigLoaders {

    static ShakeForFeedbackOnDisableListener shakeForFeedbackOnDisableListener;

    /**
     * A missing resource counts as enabled; "true" gives true, and any other text, including
     * "false", gives false.
     */
    static boolean getStatus(String resourceName) {
        String status = Utils.getStringResource(resourceName);
        if (status == null) {
            return true;// default value;
        } else if (status.equals("true")) {
            return true;
        } else if (status.equals("false")) {
            return false;
        }

        return false;
    }

    static String getBuildType(){
        return Utils.getStringResource("zanal_config_build_type");
    }
    static ShakeForFeedbackOnDisableListener getShakeForFeedbackOnDisableListener(){
        return shakeForFeedbackOnDisableListener;
    }




}
