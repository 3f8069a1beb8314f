/*
 * Stores, per class tag, fragment start and finish requests that are meant to be acted on later.
 * Each tag has its own record map. Start requests build up as a list of Bundles under one record
 * key, while a finish request is a single string that a later call replaces. The public methods
 * synchronize on the instance; ensureEntry does not, and is called only from the synchronized
 * adders. Readers return null when no record or value exists and clear nothing; remove drops a
 * tag's whole record.
 */
package com.lemon.faceu.uimodule.fragment;

import android.os.Bundle;

import com.lm.components.log.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AfterSaveStateDataSaver {
    public static String FRAG_CLASS_KEY = "statedatasaver:fragclass";
    public static String FRAG_PARAMS_KEY = "statedatasave:fragparams";

    /**
     * Maps a class tag to its record: "statedatasaver:startfrag" holds a List of Bundles and
     * "statedatasaver:finishfrag" holds a String.
     */
    Map<String, Map<String, Object>> pendingActions = new HashMap<>();

    void ensureEntry(String classTag) {
        if (pendingActions.containsKey(classTag))
            return;
        pendingActions.put(classTag, new HashMap<String, Object>());
    }

    public synchronized void remove(String classTag) {
        pendingActions.remove(classTag);
    }

    public synchronized void addPendingStartAction(String classTag, Bundle params) {
        AppLogger.d("AfterSaveStateDataSaver", "add pending action, key: " + classTag);
        ensureEntry(classTag);
        Map<String, Object> record = pendingActions.get(classTag);
        // Unchecked cast; it holds because only addPendingStartAction writes this key.
        List<Bundle> actionParamsList = (List<Bundle>) record.get("statedatasaver:startfrag");
        if (actionParamsList == null) {
            actionParamsList = new ArrayList<>();
        }
        // The list keeps duplicates and insertion order, so the same Bundle added twice appears
        // twice.
        actionParamsList.add(params);
        record.put("statedatasaver:startfrag", actionParamsList);
        pendingActions.put(classTag, record);
    }

    public synchronized List<Bundle> getPendingStartActions(String classTag) {
        AppLogger.d("AfterSaveStateDataSaver", "get pending action, key: " + classTag);
        Map<String, Object> record = pendingActions.get(classTag);
        if (record == null)
            return null;

        // Returns the stored list itself, so changes a caller makes to it change the pending
        // actions.
        return (List<Bundle>) record.get("statedatasaver:startfrag");
    }

    public synchronized void addPendingFinishAction(String classTag, String action) {
        AppLogger.d("AfterSaveStateDataSaver", "add pending finish action, key: " + classTag + " fragment: " + action);
        ensureEntry(classTag);
        Map<String, Object> record = pendingActions.get(classTag);
        // Replaces any earlier finish request for the tag; only the latest is kept.
        record.put("statedatasaver:finishfrag", action);
        pendingActions.put(classTag, record);
    }

    public synchronized String getPendingFinishFragment(String classTag) {
        Map<String, Object> record = pendingActions.get(classTag);
        if (record == null) {
            return null;
        }
        return (String) record.get("statedatasaver:finishfrag");
    }
}
