/*
 * Times HTTP calls for analytics. startApi stores an Api record keyed by its start time in
 * milliseconds and returns that key. endApi takes the key back with a response code, completes the
 * record and moves it into liveApi. clear empties that list. Every mutation happens under
 * API_MUTEX. Both timing calls do nothing when the engine is null or analytics is disabled.
 */
package com.zoho.zanalytics;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

class ApiProcessor {
    static ConcurrentHashMap<String, Api> timedApiTracker = new ConcurrentHashMap<>();

    static final Object API_MUTEX = new Object();

    static ArrayList<Api>  liveApi = new ArrayList<>();

    static String startApi(String url,String method)
    {

        synchronized (API_MUTEX) {
            if (Singleton.engine == null) {
                return null;
            }
            if (!ZAnalytics.isEnabled()) {

                return null;
            }

            Api api = new Api();
            long sTime = Utils.getCurrentTimeInMilli();;
            try
            {
                String params = "";
                if(url.contains("?")) {
                    String treatedUrl = url.substring(0, url.indexOf("?"));
                    params = url.substring(url.indexOf("?"), url.length());
                    url = treatedUrl;
                }
                api.url = url;
                api.method = method;
                api.startTime = sTime;
                api.params = params;
                if(!UInfoProcessor.getUInfoId().equals("-1") && UInfoProcessor.getUInfo().getAnonymous().equals("true"))
                {
                    api.uid = "-1";
                }
                else
                {
                    api.uid = UInfoProcessor.getUInfoId();
                }
                timedApiTracker.put(sTime +"",api);
                return sTime+"";
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null key, or a key that is not in the tracker, leaves liveApi unchanged.
     */
    static void endApi(String apiTimerId,int responseCode)
    {
        if(apiTimerId == null) {//No operation;
            return;
        }
        synchronized (API_MUTEX) {
            if (Singleton.engine == null) {
                return;
            }
            if (!ZAnalytics.isEnabled()) {

                return;
            }
            {
                try {


                    Api api = timedApiTracker.remove(apiTimerId);
                    if(api!=null) {
                        api.endTime = Utils.getCurrentTimeInMilli();
                        api.responseCode = responseCode;
                        api.responseMessage = "";
                        liveApi.add(api);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    static void clear()
    {
        synchronized (API_MUTEX) {
            liveApi.clear();
        }
    }

    /**
     * Returns the list itself, so callers see later additions and clears.
     */
    static ArrayList<Api> getLiveApis()
    {
        synchronized (API_MUTEX) {
            return liveApi;
        }
    }
}
