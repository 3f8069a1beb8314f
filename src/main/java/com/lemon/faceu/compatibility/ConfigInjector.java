/*
 * Fills config objects from string key/value pairs by reflection. injectValue finds the declared
 * field whose ConfigHandler key equals the key and converts the text by the field's type or
 * through the alias converter method. A key containing "_" instead selects a nested ConfigInjector
 * field by its first part and recurses with the rest. Field lookups are cached per class name in a
 * static map that clear() empties, and a failure is logged and leaves the field as it was.
 */
package com.lemon.faceu.compatibility;

import android.text.TextUtils;
import android.util.Pair;

import com.lemon.faceu.compatibility.util.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ConfigInjector {

    private static String TAG = "";

    private static Map<String, Map<String, Pair<SvrDeviceInfo.ConfigHandler, Field>>> configFieldCache = new HashMap<>();

    /**
     * Scans only fields declared by cls itself, building the key map once per class name. If two
     * fields share a key, the later one scanned replaces the earlier. Returns null when no field
     * has the key.
     */
    private static Pair<SvrDeviceInfo.ConfigHandler, Field> getAnnotatedField(String key, Class cls) {

        Map<String, Pair<SvrDeviceInfo.ConfigHandler, Field>> fieldMap = configFieldCache.get(cls.getName());
        if (fieldMap == null) {
            fieldMap = new HashMap<>();
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                SvrDeviceInfo.ConfigHandler anno = field.getAnnotation(SvrDeviceInfo.ConfigHandler.class);
                if (anno != null) {
                    field.setAccessible(true);
                    fieldMap.put(anno.key(), new Pair<SvrDeviceInfo.ConfigHandler, Field>(anno, field));
                }
            }
            configFieldCache.put(cls.getName(), fieldMap);
        }
        return fieldMap.get(key);
    }

    @SuppressWarnings("unchecked")
    static void injectValue(String key, String val, Class cls, Object object, String brand) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val) || cls == null) {
            return;
        }
        TAG = cls.getName();
        key = key.trim();
        val = val.trim();

        if (key.contains("_")) {
            // keys like "front_fps" address a field of a nested config object
            String[] names = key.split("_");
            // A key made only of underscores splits into an empty array, and this check stops
            // before names[0] is read.
            if (names.length < 1) {
                return;
            }
            Pair<SvrDeviceInfo.ConfigHandler, Field> p = getAnnotatedField(names[0], cls);
            if (p == null) {
                return;
            }
            try {
                p.second.setAccessible(true);
                Object fieldObj = p.second.get(object);
                if (fieldObj instanceof ConfigInjector) {
                    // Strips the prefix, so "front_fps" becomes "fps", looked up on the nested
                    // object's own class; "a_b_c" would recurse with "b_c". If the field is not a
                    // ConfigInjector, the value is dropped without a log.
                    injectValue(key.replace(names[0] + "_", ""), val, fieldObj.getClass(), fieldObj, brand);
                }
            } catch (Throwable t) {
                Logger2.e(TAG, "next handle error: key =" + key + ",val=" + val, t);
            }
        } else {

            Pair<SvrDeviceInfo.ConfigHandler, Field> p = getAnnotatedField(key, cls);
            if (p == null) {
                return;
            }
            SvrDeviceInfo.ConfigHandler configHandler = (SvrDeviceInfo.ConfigHandler) p.first;
            if (TextUtils.isEmpty(configHandler.alias())) {
                try {
                    p.second.setAccessible(true);

                    Object result = null;
                    Object fieldObj = p.second.get(object);
                    // Field.get boxes primitives, so an int field reports Integer here. The
                    // declared type is used only when the value is null, which is why each check
                    // accepts both forms.
                    Class fieldCls;
                    if (fieldObj != null) {
                        fieldCls = fieldObj.getClass();
                    } else {
                        fieldCls = p.second.getType();
                    }
                    if (fieldCls == int.class || fieldCls == Integer.class) {
                        result = Integer.parseInt(val);
                    } else if (fieldCls == boolean.class || fieldCls == Boolean.class) {
                        // "true" and "false" map directly; any other text must parse as an integer
                        // and is true when above zero. So "2" gives true, "0" gives false, and
                        // "yes" throws, is logged, and leaves the field unchanged.
                        if (val.equals("true") || (!val.equals("false") && Integer.parseInt(val) > 0)) {
                            result = true;
                        } else {
                            result = false;
                        }
                    } else if (fieldCls == float.class || fieldCls == Float.class) {
                        result = Float.parseFloat(val);
                    } else if (fieldCls == double.class || fieldCls == Double.class) {
                        result = Double.parseDouble(val);
                    } else if (fieldCls == String.class) {
                        result = val;
                    }
                    p.second.set(object, result);

                } catch (Throwable t) {
                    Logger2.e(TAG, "auto convert value error: key =" + key + ",val=" + val, t);
                }
            } else {
                // the annotation names a converter method taking (String, String)
                Method method;
                try {
                    // The converter must be declared by cls and take two Strings. It receives the
                    // brand first and the trimmed value second, and its return value is written to
                    // the field.
                    method = cls.getDeclaredMethod(configHandler.alias(), String.class, String.class);
                    method.setAccessible(true);
                    Object result = method.invoke(object, brand, val);
                    p.second.set(object, result);
                } catch (Throwable t) {
                    Logger2.e(TAG, "convert value error: key =" + key + ",val=" + val, t);
                }
            }
        }
    }

    static void clear() {
        configFieldCache.clear();
    }
}
