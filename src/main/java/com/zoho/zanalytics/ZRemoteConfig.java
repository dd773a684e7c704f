/*
 * Keeps the parsed remote conditions and parameters, the queue of pending Configuration requests,
 * and the current values for custom criteria. After ConfigFetchTask sets localConfig,
 * getValueForConfigMap rebuilds both maps through parseConfigResponse. It then resolves every
 * pending request through getValueForConfig and evaluateValueForCriteria, overwriting each
 * requested key's value in place, and finally empties the queue. Success and failure callbacks run
 * on a single background thread, one at a time, in the order they were submitted.
 */
package com.zoho.zanalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**<p>ZRemoteConfig holds remotely configured parameters of the app.</p>
 * <p>The remote configs are categorised into <cb>conditions</cb> and <cb>parameters</cb>. Conditions define the relevant scenarios (app version, device type, OS version, country or custom criteria). Parameters define the keys and the values that will come into effect for each of the conditions when the conditions are satisfied.</p>
 * <p>Every parameter has a default value, which is used when none of its conditions are satisfied.</p>
 */
public enum ZRemoteConfig {
    /**singleton for ZRemoteConfig.*/
    INSTANCE;
    /**
     * Condition id, stored as a string, mapped to its condition; rebuilt from scratch on every
     * parse.
     */
    LinkedHashMap<String, RemoteConfigCondition> configConditions = new LinkedHashMap<String, RemoteConfigCondition>();
    /**
     * Keyed by the lowercased parameter name, so lookups must lowercase the requested key as well.
     */
    LinkedHashMap<String, RemoteConfigParam> params = new LinkedHashMap<String, RemoteConfigParam>();

    /**
     * The position of each name selects the switch case in evaluateValueForCriteria, so this order
     * must not change; any other name yields -1 and is treated as a custom criterion.
     */
    List<String> conditionCriterion = new ArrayList<String>(Arrays.asList("appversion", "devicetype", "osversion", "countries"));
    /**
     * Pending requests; replaced with an empty list after each fetch outcome.
     */
    LinkedList<Configuration> configurations=new LinkedList<Configuration>();
    /**
     * Custom criterion name mapped to the values that currently hold for this app instance.
     */
    LinkedHashMap<String, LinkedList<String>> customConditionCriterion = new LinkedHashMap<String, LinkedList<String>>();
    /**
     * A single thread delivers callbacks serially, in the order they were submitted.
     */
    private ExecutorService executorStatus;
    /**
     * Raw JSON of the last stored config; null until one is assigned.
     */
    String localConfig=null;
    //Creating a generic interface for the request.
    public interface ConfigFetchStatus
    {
        void onSuccess(LinkedHashMap<String, String> configMap);
        void onFailure();
    }
    /**
     * One caller's request. The keys of configMap are parameter names, and their values are
     * replaced with the resolved values before onSuccess is called.
     */
    class Configuration
    {
        /**
         * ConfigFetchTask drops requests with this flag set when the fetched response equals
         * localConfig.
         */
        Boolean isCached;
        ConfigFetchStatus configFetchStatus;
        LinkedHashMap<String, String> configMap;
    }

    
    ZRemoteConfig() {
        Executors.newSingleThreadExecutor();
        executorStatus = Executors.newSingleThreadExecutor();
    }
    /**
     * Check whether the two lists share at least one item.
     */
    private boolean isSubset(List<String> sub, List<String> all) {
        // Returns true if any element is shared, despite the name. For example, [a,b] and [b,c]
        // give true, and an empty list on either side gives false.
        for(String item : all) {
            if(sub.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return the final value that should be used by the app instance.
     */
    String evaluateValueForCriteria(RemoteConfigParam param){
        boolean configPass;//check for the condition is passed
        int index;
        // Conditions are tried in insertion order, which is their order in the response, and the
        // first condition whose criteria all pass supplies the value. For example, with conditions
        // {"5":"blue","7":"red"}, a device failing condition 5's appversion ["2.0"] but matching
        // condition 7 gets "red".
        for(Map.Entry<String, String> condition: param.conditions.entrySet()){
            configPass=true;
            // Every criterion of a condition must pass. A passing criterion continues the loop and
            // skips the configPass=false line.
            for (Map.Entry<String, List<String>> conditionCriteria : configConditions.get(condition.getKey()).criterias.entrySet()){

                String criteriaName=conditionCriteria.getKey();
                DInfo dInfo=BasicInfo.getDInfo();
                // For example, "osversion" gives 2, while an unlisted name such as "plan" gives -1
                // and goes to the default branch.
                index=conditionCriterion.indexOf(criteriaName);
                switch(index){
                    case 0:
                        if(conditionCriteria.getValue().contains(dInfo.getAppVersionName())){
                            continue;
                        }
                        break;
                    case 1:
                        // "Phone" maps to "phone" and any other value maps to "tab"; the result is
                        // compared with the device type ignoring case.
                        String deviceType = conditionCriteria.getValue().get(0).equals("Phone") ? "phone" : "tab";
                        if(deviceType.equalsIgnoreCase(dInfo.getDeviceType())){
                            continue;
                        }
                        break;
                    case 2:
                        if(conditionCriteria.getValue().contains(dInfo.getOsVersion())){
                            continue;
                        }
                        break;
                    case 3:
                        try {
                            // An exception while reading the country counts as no match.
                            if (conditionCriteria.getValue().contains(Utils.getCountryName())) continue;
                        }
                        catch(Exception ignored){

                        }
                        break;
                    default:
                        // All custom conditions
                        LinkedList<String> realTimeValues = customConditionCriterion.get(conditionCriteria.getKey());
                        // A custom criterion passes when any configured value is among the
                        // real-time values; a criterion with no real-time values fails.
                        if(realTimeValues != null && isSubset(conditionCriteria.getValue(), realTimeValues)) {
                            continue;
                        }
                }
                // Reached only through a break or the end of the default branch. Later criteria
                // still run, but none can reset the flag.
                configPass=false;
            }
            if(configPass){
                return condition.getValue();
            }
        }
        // Returned when no condition passes, including when the parameter has no conditions.
        return param.defaultValue;
    }

    /**
     * Apply conditions on this instance of Configuration.
     */
    void getValueForConfig(Configuration configuration){

        RemoteConfigParam currentConfig ;
        boolean isError=false;
        for(Map.Entry<String, String> configParam :configuration.configMap.entrySet())
        {
            // The key is lowercased to match the params map, but the result is written back under
            // the caller's original key.
            currentConfig =params.get(configParam.getKey().toLowerCase());
            if(currentConfig !=null)
            {
                String result = evaluateValueForCriteria(currentConfig);
                // Replacing the value of an existing key while iterating does not change the map's
                // structure, so the iteration stays valid.
                configuration.configMap.put(configParam.getKey(), result);
            }
            else {
                // An unknown key sends onFailure once. The remaining keys are still resolved, but
                // onSuccess is not sent for this configuration.
                if(!isError) {
                    submitFailureStatus(configuration.configFetchStatus);
                    isError = true;
                }
            }
        }
        if(!isError)
        {
            //everything fine.
            submitSuccessStatus(configuration);
        }
    }

    /**
     * Take each Configuration and updated the map.Remove it thereafter.
     */
    void getValueForConfigMap(){
        // A malformed response has already been reported as failure inside parseConfigResponse;
        // the queue is cleared in either case.
        if(parseConfigResponse()) {
            for (Configuration configuration : configurations) {
                getValueForConfig(configuration);
            }
        }
        removeAllListeners();
    }

    /**
     * parse the remote configs.
     */
    boolean parseConfigResponse()
    {
        if(localConfig != null) {
            Utils.printLog("Config response " + localConfig);

            // Fresh maps keep conditions and parameters from an earlier response from surviving
            // into this one.
            configConditions = new LinkedHashMap<String, RemoteConfigCondition>();
            params = new LinkedHashMap<String, RemoteConfigParam>();
            try {
                JSONObject configJson = new JSONObject(localConfig);
                JSONObject result = configJson.getJSONObject("result");
                // "configurations" holds JSON as a string and is parsed a second time; "criterias"
                // below is handled the same way.
                JSONObject remoteConfig = new JSONObject(result.getString("configurations"));

                JSONArray conditions = remoteConfig.getJSONArray("allconditions");

                for (int i = 0; i < conditions.length(); i++) {
                    JSONObject eachObject = conditions.getJSONObject(i);

                    RemoteConfigCondition cond = new RemoteConfigCondition();
                    // Ids are stored as strings so that parameter conditions can key on them in
                    // the same form.
                    cond.conditionID = ""+eachObject.getInt("conditionid");
                    String conditionName = eachObject.getString("conditionname");
                    String appliesTo = eachObject.getString("appliesto");
                    JSONArray conditionCriterias = new JSONArray(eachObject.getString("criterias"));
                    for (int j = 0; j < conditionCriterias.length(); j++) {
                        JSONObject criteria = conditionCriterias.getJSONObject(j);
                        List<String> keys = new ArrayList<String>();
                        try{
                            // A value that parses as a JSON array string becomes its elements, for
                            // example ["1.0","1.1"] gives two entries. Anything else, such as 2.0,
                            // becomes a single entry.
                            JSONArray values = new JSONArray(criteria.getString("value"));
                            for(int k=0; k<values.length(); k++) {
                                keys.add(values.getString(k));
                            }
                        }
                        catch (Exception e) {
                            keys.add(criteria.getString("value"));
                        }
                        cond.criterias.put(criteria.getString("key"), keys);
                    }
                    configConditions.put(cond.conditionID, cond);
                }
                JSONArray paramArray = remoteConfig.getJSONArray("allparameters");
                for (int i = 0; i < paramArray.length(); i++) {
                    JSONObject eachParam = paramArray.getJSONObject(i);
                    RemoteConfigParam param = new RemoteConfigParam();
                    String paramId =""+eachParam.getInt("paramid") ;
                    param.paramName = eachParam.getString("paramname");
                    param.defaultValue = eachParam.getString("defaultvalue");
                    JSONArray paramConditions = eachParam.getJSONArray("conditions");
                    for (int j = 0; j < paramConditions.length(); j++) {
                        JSONObject conditionObj = paramConditions.getJSONObject(j);
                        String feature = ""+conditionObj.getInt("conditionid");
                        String value = conditionObj.getString("value");
                        param.conditions.put(feature, value);
                    }
                    // Names differing only in case collide, and the later parameter wins.
                    params.put(param.paramName.toLowerCase(), param);
                }
                return true;
            } catch (JSONException exe) {
            }

            // Reached only after a JSONException; other exceptions propagate to the caller.
            sendErrorStatus();
        }
        return false;
    }

    public void removeAllListeners()
    {
        // The list is replaced rather than cleared.
        configurations=new LinkedList<>();
    }

    //On failure notify every pending configuration.
    void sendErrorStatus()
    {
        // Each pending request gets an onFailure callback queued on the executor.
        for(Configuration configuration:configurations)
        {
            submitFailureStatus(configuration.configFetchStatus);
        }
        removeAllListeners();
    }
    /**
     * The callback runs on the executor thread, not on the caller's thread.
     */
    void submitFailureStatus(final ConfigFetchStatus configFetchStatus){
        executorStatus.submit(new Runnable() {
            @Override
            public void run() {

                configFetchStatus.onFailure();
            }
        });
    }
    void submitSuccessStatus(final Configuration configuration){
        executorStatus.submit(new Runnable() {
            @Override
            public void run() {
                // By this point configMap holds the resolved values rather than the requested
                // ones.
                configuration.configFetchStatus.onSuccess(configuration.configMap);
            }
        });
    }

}
