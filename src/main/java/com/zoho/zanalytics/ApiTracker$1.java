/*
 * Keeps ApiTracker's lookup maps in step with the server's list of APIs to track. It first loads
 * the stored list into the tracker. Then, if the network is up, it posts to the server with the
 * app token in the "zak" header. It parses the JSON array reply into ApiToTrack objects. Only a
 * non-empty list that differs from the stored one replaces storage and is loaded into the tracker.
 */
package com.zoho.zanalytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class ApiTracker$1 implements Runnable {
    ApiTracker apiTracker;

    @Override
    public void run() {
        try {
            ArrayList<ApiToTrack> previousApis = DataWrapper.getApisToTrack();
            // The stored entries are loaded before any network work, so matching still has data
            // offline or when the fetch below fails.
            apiTracker.processApisToTrack(previousApis);

            if (!Utils.isNetAvailable()) {
                return;
            }

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("zak", Singleton.engine.getApiToken());

            String response = Singleton.engine.networkStack.performRequestWithHeader(ApiBuilder.getApisToTrackApi(), "POST", null, headerMap, Singleton.engine.overridedUserAgent);

            JSONArray arr = new JSONArray(response);
            ArrayList<ApiToTrack> liveApis = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                ApiToTrack apiToTrack = new ApiToTrack();
                // getString throws when a key is missing, so one bad element ends the whole
                // refresh in the catch and leaves stored data as it was.
                apiToTrack.id = jsonObject.getString("ID");
                apiToTrack.name = jsonObject.getString("Name");
                apiToTrack.type = jsonObject.getString("Type");
                apiToTrack.url = jsonObject.getString("URL");
                liveApis.add(apiToTrack);
            }
            // An empty reply leaves both storage and the maps untouched.
            if (liveApis.size() > 0 && !previousApis.equals(liveApis)) {
                DataWrapper.clearApisToTrack();
                DataWrapper.addApisToTrack(liveApis);
                apiTracker.processApisToTrack(liveApis);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
