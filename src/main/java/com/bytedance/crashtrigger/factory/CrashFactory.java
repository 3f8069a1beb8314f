/*
 * Builds crash triggers by reflection from a class object and keeps the sleep length that the ANR
 * triggers read. The class needs a public no-argument constructor.
 */
package com.bytedance.crashtrigger.factory;

import com.bytedance.crashtrigger.config.TriggerConfig;
import com.bytedance.crashtrigger.factory.crash.BaseCrash;

/**
 * 工厂类，用于创建出 对应 Crash 的实例
 */
public class CrashFactory {

    /**
     * Copied once when the class initializes, 50 * 1000 = 50,000 ms. A later change to
     * TriggerConfig.timeoutMs is not seen here.
     */
    public static int anrDelayMs = TriggerConfig.timeoutMs;

    @SuppressWarnings("unchecked")
    public static <T extends BaseCrash> T createCrash(Class<T> clazz) {
        T t = null;
        try {
            // On any failure the stack trace is printed and null is returned.
            t = (T) Class.forName(clazz.getName()).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
