/*
 * Keeps per-effect strength values for capture filters in a store whose mode comes from
 * CaptureSettings.isUseNewPipeline. In the new mode, values are read from and written to a private
 * SharedPreferences file; in the old mode, reads and most writes use an in-memory map that
 * clearOverrides empties. A type id maps to a filter name through idToFilterName, and
 * filterStrengthByName supplies that name's default, so reads fall back from id to name to
 * default. A single lazily created instance holds a weak reference to the active FilterController;
 * applyStrength pushes a value to it and records the value under the filter's id and type.
 */
package com.lemon.faceu.common.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterController;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FilterStrengthDictionary {
    private static final Object lock = new Object();
    private static FilterStrengthDictionary instance = null;

    /**
     * Ids not listed here, for example 3, have no name, and lookups for them use the effect name
     * key.
     */
    private static HashMap<Integer, String> idToFilterName = new HashMap<>();
    /**
     * A zero default would be read as 100 or -1 depending on the getter, though none of the listed
     * entries is zero.
     */
    private static HashMap<String, Integer> filterStrengthByName = new HashMap<>();

    static {
        filterStrengthByName.put("lipstick", 40);
        filterStrengthByName.put("blusher", 30);
        filterStrengthByName.put("eyebrows", 50);
        filterStrengthByName.put("shadow", 50);
        filterStrengthByName.put("eye shadow", 50);
        filterStrengthByName.put("eyeliner", 50);
        filterStrengthByName.put("hair coloring", 50);
        filterStrengthByName.put("contacts", 50);

        idToFilterName.put(6, "lipstick");
        idToFilterName.put(7, "blusher");
        idToFilterName.put(8, "eyebrows");
        idToFilterName.put(9, "shadow");
        idToFilterName.put(10, "eye shadow");
        idToFilterName.put(11, "eyeliner");
        idToFilterName.put(12, "hair coloring");
        idToFilterName.put(19, "contacts");
    }

    public static FilterStrengthDictionary getInstance() {
        // The lock guards creation only, and AppSettings must already hold a Context when this
        // first runs.
        synchronized(lock) {
            if (instance == null) {
                Context context = AppSettings.getInstance().getContext();
                instance = new FilterStrengthDictionary(context);
            }
        }

        return instance;
    }

    private FilterStrengthDictionary(Context context) {
        mSharedPreferences = context.getSharedPreferences("filter_strength_dictionary", Context.MODE_PRIVATE);

        /** 兼容老版本 存储精简 **/
        if (AppSettings.getInstance().isVersionChanged() && AppSettings.getInstance().getOldVersionCode() <= 255) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Copies each value from its old numeric-string key into its name key, using the
            // listed default when the old key is absent; contacts has no old key and is not
            // copied. commit is synchronous, so the values are in place before any read through
            // this instance.
            editor.putInt("lipstick", mSharedPreferences.getInt(String.valueOf(42000), 40));
            editor.putInt("blusher", mSharedPreferences.getInt(String.valueOf(40000), 30));
            editor.putInt("eyebrows", mSharedPreferences.getInt(String.valueOf(44000), 50));
            editor.putInt("shadow", mSharedPreferences.getInt(String.valueOf(46000), 50));
            editor.putInt("eye shadow", mSharedPreferences.getInt(String.valueOf(47000), 50));
            editor.putInt("eyeliner", mSharedPreferences.getInt(String.valueOf(48000), 50));
            editor.putInt("hair coloring", mSharedPreferences.getInt(String.valueOf(49000), 50));
            editor.commit();
        } else if (AppSettings.getInstance().isVersionChanged() && AppSettings.getInstance().getOldVersionCode() <= 273) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Rewrites each name key with its own current value, or with its default when unset,
            // so those names are stored explicitly afterwards.
            editor.putInt("lipstick", mSharedPreferences.getInt("lipstick", 40));
            editor.putInt("blusher", mSharedPreferences.getInt("blusher", 30));
            editor.putInt("eyebrows", mSharedPreferences.getInt("eyebrows", 50));
            editor.putInt("shadow", mSharedPreferences.getInt("shadow", 50));
            editor.putInt("eye shadow", mSharedPreferences.getInt("eye shadow", 50));
            editor.putInt("eyeliner", mSharedPreferences.getInt("eyeliner", 50));
            editor.putInt("hair coloring", mSharedPreferences.getInt("hair coloring", 50));
            editor.commit();
        }
    }

    public boolean isFirst() {
        // Returns true only on the first call for this preferences file; the false flag is written
        // asynchronously with apply.
        boolean isFirst = mSharedPreferences.getBoolean("first", true);
        if (isFirst) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("first", false);
            editor.apply();
        }
        return isFirst;
    }

    public void clearOverrides() {
        strengthOverrides.clear();
    }

    private void saveStrength(String effectName, int id, int strength) {
        String filterName = idToFilterName.get(id);
        // In the new pipeline, the value is persisted under both the filter name and the effect
        // name when the id is mapped, and under the effect name alone otherwise. In the old
        // pipeline it is kept in memory, and only values for unmapped ids are persisted as well.
        if (CaptureSettings.isUseNewPipeline()) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (!TextUtils.isEmpty(filterName)) {
                editor.putInt(filterName, strength);
                editor.putInt(String.valueOf(effectName), strength);
            } else {
                editor.putInt(effectName, strength);
            }
            editor.apply();
        } else {
            if (!TextUtils.isEmpty(filterName)) {
                strengthOverrides.put(filterName, strength);
                strengthOverrides.put(String.valueOf(effectName), strength);
            } else {
                strengthOverrides.put(effectName, strength);

                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt(effectName, strength);
                editor.apply();
            }
        }
    }

    public int get(String effectName, int id) {
        String name = idToFilterName.get(id);
        // Example: id 6 maps to lipstick with default 40, so readStrength starts from 40, while an
        // unmapped id keeps 100.
        int defaultValue = 100;
        if (!TextUtils.isEmpty(name) && filterStrengthByName.get(name) != null) {
            defaultValue = filterStrengthByName.get(name);
            if (defaultValue == 0) {
                defaultValue = 100;
            }
        }
        return readStrength(effectName, id, defaultValue);
    }

    public int readStrength(String effectName, int id, int defaultValue) {
        // Zero is never used as a default and becomes 100.
        if (defaultValue == 0) {
            defaultValue = 100;
        }
        String name = idToFilterName.get(id);
        // A mapped id reads by filter name and ignores effectName. Example: in the new pipeline,
        // id 7 with nothing stored returns the 30 passed in by get. In the old pipeline, only
        // in-memory overrides are consulted, with the default as fallback.
        if (CaptureSettings.isUseNewPipeline()) {
            if (!TextUtils.isEmpty(name)) {
                defaultValue = mSharedPreferences.getInt(name, defaultValue);
            } else {
                defaultValue =mSharedPreferences.getInt(effectName, defaultValue);
            }
        } else {
            if (!TextUtils.isEmpty(name)){
                if(strengthOverrides.get(name) != null) {
                    defaultValue = strengthOverrides.get(name);
                }
            } else {
                if (strengthOverrides.get(effectName) != null) {
                    defaultValue = strengthOverrides.get(effectName);
                }
            }
        }
        return defaultValue;
    }

    public int getStrengthByName(String effectName) {
        if (CaptureSettings.isUseNewPipeline()) {
            // Returns 200 when no value exists for this exact key; no per-name default is applied
            // here.
            return mSharedPreferences.getInt(effectName, 200);
        }
        return strengthOverrides.get(effectName) == null ? 200 : strengthOverrides.get(effectName);
    }

    public int getRawStrength(String effectName) {
        if (CaptureSettings.isUseNewPipeline()) {
            // -1 marks that nothing is stored for the key, in either mode.
            return mSharedPreferences.getInt(effectName, -1);
        } else {
            return strengthOverrides.get(effectName) != null ? strengthOverrides.get(effectName) : -1;
        }
    }

    public int getStrengthByNameOr100(String name) {
        int defaultValue = 100;
        // Only names with a configured default reach the store; any other name, including an empty
        // one, returns 100. Example: "blusher" with nothing stored returns 30.
        if (!TextUtils.isEmpty(name) && filterStrengthByName.get(name) != null) {
            defaultValue = filterStrengthByName.get(name);
            if (CaptureSettings.isUseNewPipeline()) {
                return mSharedPreferences.getInt(String.valueOf(name), defaultValue == 0 ? 100 : defaultValue);
            } else {
                if (defaultValue == 0) {
                    defaultValue = 100;
                }
                return strengthOverrides.get(name) == null ? defaultValue : strengthOverrides.get(name);
            }
        }
        return defaultValue;
    }

    public int getStrengthById(int id) {
        String name = idToFilterName.get(id);
        // Works like getStrengthByNameOr100 but is keyed by type id and returns -1 for an unmapped
        // id, an unconfigured name or a zero default.
        int defaultValue = -1;
        if (!TextUtils.isEmpty(name) && filterStrengthByName.get(name) != null) {
            defaultValue = filterStrengthByName.get(name);
            if (CaptureSettings.isUseNewPipeline()) {
                return mSharedPreferences.getInt(String.valueOf(name), defaultValue == 0 ? -1 : defaultValue);
            } else {
                if (defaultValue == 0) {
                    defaultValue = -1;
                }
                return strengthOverrides.get(name) == null ? defaultValue : strengthOverrides.get(name);
            }
        }
        return defaultValue;
    }

    public int getConfiguredStrength(String name) {
        // Reads only the built-in defaults, never stored values.
        if (filterStrengthByName.get(name) != null) {
            int defaultValue = filterStrengthByName.get(name);
            return defaultValue == 0 ? -1 : defaultValue;
        }
        return -1;
    }

    public void setCurrentFilterName(String name) {
        currentFilterName = name;
    }

    public String getCurrentFilterName() {
        return currentFilterName;
    }

    public void setTargetFilter(FilterController filter) {
        // The filter is held weakly, so this singleton does not keep it alive. Once the filter is
        // collected, changeLevel and applyStrength do nothing.
        this.targetFilter = new WeakReference<>(filter);
    }

    public void changeLevel(int level) {
        if(targetFilter == null) {
            return;
        }

        FilterController filter = targetFilter.get();
        if(filter == null) {
            return;
        }

        // Changes only the live filter and stores nothing, so a later read still returns the
        // previously saved value.
        filter.setStrength(level);
    }

    public void applyStrength(int strength) {
        if(targetFilter == null) {
            return;
        }

        FilterController filter = targetFilter.get();
        if(filter == null) {
            return;
        }

        filter.setStrength(strength);

        // The filter's id is passed as the effect name and its type as the id used for the name
        // lookup.
        saveStrength(filter.getFilterId(), filter.getType(), strength);
    }

    private SharedPreferences mSharedPreferences = null;
    private WeakReference<FilterController> targetFilter = null;
    private String currentFilterName = "filter";
    /**
     * Holds old-pipeline values. Saves for mapped ids live only here, until clearOverrides or the
     * end of the process.
     */
    private HashMap<String, Integer> strengthOverrides = new HashMap<String, Integer>();
}
