/* Stand-in for the native effect middleware (MiddlewareJni, JNI, not served): keeps which effect is applied in each slot and reads the effect params file; renders nothing. */
package com.lemon.faceu.plugin.camera.middleware;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the JNI wrapper of the native effect middleware (libmiddleware). No effect is
 * rendered: an engine handle only keeps the book of which effect is applied in which type slot,
 * so getEffectStatus reports what was applied and unapplied. getEffectParams reads the effect's
 * params file (JSON) from disk for real.
 */
public class MiddlewareJni {
    public static final int FACEU_ORDER_TYPE = 1;

    private static final Map<Long, TreeMap<Integer, EffectStatus>> sEngines = new HashMap<>();
    private static long sNextHandle = 1;

    /**
     * An engine over the old GL filter pipeline (EffectTranslator).
     */
    public static synchronized long createOldEngine(Object translator) {
        return newEngine();
    }

    /**
     * An engine over the effect engine at enginePtr, ordering effects by orderType.
     */
    public static synchronized long createEngine(long enginePtr, int orderType) {
        return newEngine();
    }

    private static long newEngine() {
        long handle = sNextHandle++;
        sEngines.put(handle, new TreeMap<Integer, EffectStatus>());
        return handle;
    }

    public static void setTypeOrderToEngine(long handle) {
    }

    public static synchronized int applyEffect(long handle, String path, String paramsName, int type, int effectId, int version) {
        TreeMap<Integer, EffectStatus> effects = sEngines.get(handle);
        if (effects == null) {
            return -1;
        }
        effects.put(type, new EffectStatus(type, effectId, path, version, false, ""));
        return 0;
    }

    public static int applyEffectWithCallback(long handle, String path, String paramsName, int type, int effectId, int version) {
        return applyEffect(handle, path, paramsName, type, effectId, version);
    }

    public static synchronized void unapplyEffect(long handle, int type) {
        TreeMap<Integer, EffectStatus> effects = sEngines.get(handle);
        if (effects != null) {
            effects.remove(type);
        }
    }

    public static synchronized void clearAllEffectNode(long handle) {
        TreeMap<Integer, EffectStatus> effects = sEngines.get(handle);
        if (effects != null) {
            effects.clear();
        }
    }

    /**
     * The applied effects in type order; empty for an unknown handle.
     */
    public static synchronized ArrayList<EffectStatus> getEffectStatus(long handle) {
        TreeMap<Integer, EffectStatus> effects = sEngines.get(handle);
        return effects == null ? new ArrayList<EffectStatus>() : new ArrayList<>(effects.values());
    }

    /**
     * The top-level keys of the JSON params file at path; empty when it is missing or not JSON.
     */
    public static Map<String, Object> getEffectParams(long handle, String path) {
        Map<String, Object> params = new HashMap<>();
        File file = new File(path);
        if (!file.isFile()) {
            return params;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONObject json = new JSONObject(new String(data, 0, read, "UTF-8"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, json.get(key));
            }
        } catch (IOException | JSONException e) {
            params.clear();
        }
        return params;
    }
}
