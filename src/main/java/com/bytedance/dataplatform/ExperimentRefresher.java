/*
 * Keeps experiment configuration that is fetched from a URL and cached in shared preferences. The
 * constructor loads the last cached JSON and schedules fetchExperiments to run at once, then
 * 3,600,000 ms (one hour) after each run ends. Only a response with code 0 and a data object is
 * applied. applyExperiments reduces each entry to its val, replaces the cache and reports variant
 * ids and expiry values. refresh cancels the schedule and starts it again, which forces an
 * immediate fetch.
 */
package com.bytedance.dataplatform;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

class ExperimentRefresher {
    private Context context;
    private ExperimentFetcher fetcher;
    private String configUrl;
    private ExperimentReporter reporter;
    private JSONObject cachedConfig;
    /**
     * Cleared whenever a new config is applied.
     */
    private Map<String, Object> experiments;
    private Future refreshTask;

    ExperimentRefresher(Context context, String configUrl, ExperimentFetcher fetcher, ExperimentReporter reporter) {
        this.context = context;
        this.configUrl = configUrl;
        this.fetcher = fetcher;
        this.reporter = reporter;
        this.experiments = new HashMap<>();
        // The preferences file and the key share one name.
        String cache = context.getSharedPreferences("SP_EXPERIMENT_CACHE", Context.MODE_PRIVATE).getString("SP_EXPERIMENT_CACHE", null);
        try {
            // A missing cache or one that cannot be parsed gives an empty object, so cachedConfig
            // is never null.
            this.cachedConfig = cache == null ? new JSONObject() : new JSONObject(cache);
        } catch (JSONException e) {
            this.cachedConfig = new JSONObject();
        }
        this.refreshTask = Scheduler.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                fetchExperiments();
            }
        }, 0, 3600000);
    }

    private void fetchExperiments() {
        try {
            String config = fetcher.fetch(configUrl);
            JSONObject configObj = new JSONObject(config);
            // Returns without changes unless both fields are present and code reads as 0; a
            // missing or non-integer code counts as -1.
            if (!configObj.has("code") || !configObj.has("data")) {
                return;
            }
            if (configObj.optInt("code", -1) != 0) {
                return;
            }
            // getJSONObject throws when data is not an object, and the catch below drops the whole
            // fetch.
            applyExperiments(configObj.getJSONObject("data"));
        } catch (Exception e) {
            // ignored
        }
    }

    private void applyExperiments(JSONObject config) {
        JSONObject newConfig = new JSONObject();
        Map<String, String> vids = new HashMap<>();
        Map<String, Long> et = new HashMap<>();
        // Each key is handled on its own, so a bad entry skips only itself. val is stored before
        // vid is read, so an entry without a vid still lands in the config. Example:
        // {"a":{"val":1,"vid":"7","et":0}} gives newConfig {"a":1}, vids {a:"7"}, and no et entry
        // because 0 is not > 0. A missing et throws after the vid has been added, so that vid is
        // reported with no expiry.
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                JSONObject value = config.getJSONObject(key);
                newConfig.put(key, value.get("val"));
                String vid = value.getString("vid");
                if (TextUtils.isEmpty(vid)) {
                    continue;
                }
                vids.put(key, vid);
                long etValue = value.getLong("et");
                if (etValue > 0) {
                    et.put(vid, etValue);
                }
            } catch (JSONException e) {
                // pass
            }
        }
        // Shares the instance lock with refresh while the cache and the stored copy are swapped.
        synchronized (this) {
            this.experiments.clear();
            this.cachedConfig = newConfig;
            context.getSharedPreferences("SP_EXPERIMENT_CACHE", Context.MODE_PRIVATE).edit().putString("SP_EXPERIMENT_CACHE", newConfig.toString()).apply();
        }
        // Called outside the lock, with the maps from this fetch only.
        reporter.report(vids, et);
    }

    public synchronized void refresh() {
        if (refreshTask == null) {
            return;
        }
        // cancel(true) interrupts a fetch that is running before the new schedule is made.
        refreshTask.cancel(true);
        refreshTask = Scheduler.scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                fetchExperiments();
            }
        }, 0, 3600000);
    }
}
