/*
 * Fetches the full remote configuration from the server with a POST request and hands the result
 * to the shared ZRemoteConfig. The request carries the API token as "zak" and the device id as
 * "uuid" headers. If the response succeeds and equals the stored copy, pending configurations
 * flagged as cached are dropped. Otherwise the response is persisted and becomes the new
 * localConfig. Either way getValueForConfigMap then resolves the remaining requests, and any
 * failure notifies every pending request through sendErrorStatus.
 */
package com.zoho.zanalytics;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

class ConfigFetchTask implements Runnable {
    ZRemoteConfig remoteConfig;

    @Override
    public void run() {
        try{
            DInfo jpId=DInfoProcessor.dInfoObj;
            String configURL;
            // A handset-specific URL is used only when device info exists and carries a jpId;
            // otherwise the generic config URL is used.
            configURL = ((jpId != null) && (jpId.getJpId() != null)) ? ApiBuilder.getFullConfig(jpId.getJpId()) : ApiBuilder.getFullConfig();
            HashMap<String,String> reqHeader=new HashMap<>();
            reqHeader.put("zak",Singleton.engine.getApiToken());
            reqHeader.put("uuid",Utils.getDeviceUdId());
            String networkConfigResponse = Singleton.engine.networkStack.performRequestWithHeader(configURL, "POST", null,reqHeader,Singleton.engine.overridedUserAgent);
            JSONObject config = new JSONObject(networkConfigResponse);
            // A missing "status" field defaults to 2000, so such a response is still treated as
            // success.
            if (networkConfigResponse != null && !networkConfigResponse.isEmpty() && config.optInt("status",2000) == 2000) {
                if (remoteConfig.localConfig.equalsIgnoreCase(networkConfigResponse)){
                    Iterator<ZRemoteConfig.Configuration> configurationIterator = remoteConfig.configurations.iterator();
                    while (configurationIterator.hasNext())
                    {
                        // Removing through the iterator rather than the list avoids a
                        // ConcurrentModificationException during the walk.
                        if(configurationIterator.next().isCached)
                            configurationIterator.remove();

                    }
                }
                else
                {
                    // The response is saved to preferences before the in-memory copy that
                    // parseConfigResponse reads is replaced.
                    PrefWrapper.setStringPrefrences(Singleton.engine.getContext(), "remote_config_data", networkConfigResponse, "JProxyHandsetId");
                    remoteConfig.localConfig=networkConfigResponse;
                }
                remoteConfig.getValueForConfigMap();
            }
            else{
                remoteConfig.sendErrorStatus();
            }
        }
        catch(Exception e)
        {
            // Any exception, such as a response that is not valid JSON, is reported as failure to
            // all pending configurations.
            remoteConfig.sendErrorStatus();
        }
    }
}
