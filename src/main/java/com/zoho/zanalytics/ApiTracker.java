package com.zoho.zanalytics;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the tracked API tables, which processApisToTrack fills and matcher reads. All state is
 * static, so every caller shares one set of tables.
 */
public class ApiTracker {

    /**
     * Singleton class
     */

    private ApiTracker() {

    }

    /**
     * These maps will contain the data fetched from the server.
     */
    static ConcurrentHashMap<String, Pattern> patternsToTrack = new ConcurrentHashMap<>();
    static ConcurrentHashMap<String, String> simpleMatchToTrack = new ConcurrentHashMap<>();
    static ConcurrentHashMap<String, String> simpleMatchWithParam = new ConcurrentHashMap<>();
    static ConcurrentHashMap<String, KeyValue> apiIdWithKeyValue = new ConcurrentHashMap<>();//key-api id,  value-required param for tracking.


    /**
     * To get the uid of the url from the above maps.
     *
     * @param url a String value which is a url to be checked with the maps.
     * @param params a <code>HashMap<String, String></code> having parameter key and values.
     * @return a tracking ID if exists else <code>null</code>.
     */
    public static String matcher(String url,HashMap<String,String> params) {
        //Simple match to track
        for (ConcurrentHashMap.Entry<String, String> entry : simpleMatchToTrack.entrySet()) {
            // Exact string equality. If two ids share a URL, map iteration order decides which id
            // is returned, and that order is unspecified.
            if (entry.getValue().equals(url)) {
                return entry.getKey();
            }

        }

        //pattern to track
        for (ConcurrentHashMap.Entry<String, Pattern> entry : patternsToTrack.entrySet()) {
            // The checks run in a fixed order: exact matches win over patterns, and patterns win
            // over parameter matches.
            Pattern pattern = entry.getValue();
            Matcher matcher = pattern.matcher(url);
            // matches() requires the whole URL to fit the pattern, not just a part of it.
            if (matcher.matches()) {
                return entry.getKey();
            }

        }

        //simple match with param
        if((params!= null) && !(params.isEmpty())){
            // Parameter matching runs only when params is non-null and has at least one entry.
            for (ConcurrentHashMap.Entry<String, String> entry : simpleMatchWithParam.entrySet()) {
                if (entry.getValue().equals(url)) {
                    ApiTracker.KeyValue kv = apiIdWithKeyValue.get(entry.getKey());
                    if(kv!=null){
                        String k = kv.key;
                        String requiredParamVal = params.get(k);
                        // Only the presence of the required key counts. Its value is not compared.
                        if(requiredParamVal!=null){
                            return entry.getKey();
                        }
                    }
                }

            }
        }
        return null;

    }

   /**
    * Turns "a=1&b=2" into {a=1, b=2}, and a repeated key keeps its last value. A null input, or
    * any pair without a value such as "a" or "a=", makes the whole result null.
    */
   static HashMap<String,String> paramStringToMap(String parameters){
        try {
            String paramsMap[] = parameters.split("&");
            HashMap<String,String> map = new HashMap<>();
            for(int i=0;i<paramsMap.length;i++){
                String[] kv = paramsMap[i].split("=");
                map.put(kv[0],kv[1]);
            }
            return map;
        }catch (Exception e){

        }
        return null;
    }



    /**
     * All four maps are cleared first, so the given list fully replaces what was tracked. Entries
     * with a type other than "1", "2" or "3" are ignored.
     */
    final void processApisToTrack(List<ApiToTrack> list) {
        //clear the contents before adding new contents
        patternsToTrack.clear();
        simpleMatchWithParam.clear();
        apiIdWithKeyValue.clear();
        simpleMatchToTrack.clear();

        for (ApiToTrack api : list) {
            if (api.type.equals("3")) {//pattern
                // An invalid regex throws here and stops the loop, leaving the maps holding only
                // the entries before it.
                patternsToTrack.put(api.id, Pattern.compile(api.url));
            } else if (api.type.equals("1")) {//simple match
                simpleMatchToTrack.put(api.id, api.url);
            } else if (api.type.equals("2")) {//simple match with param
                simpleMatchWithParam.put(api.id, api.url);
                // Only the parameter key is stored for matching.
                ApiTracker.KeyValue kv = new ApiTracker.KeyValue();
                kv.key = api.paramKey;
                String paramValue = api.paramValue;
                apiIdWithKeyValue.put(api.id, kv);
            }
        }
    }


    class KeyValue {
        String key;

    }


}
