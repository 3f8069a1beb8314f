package com.lemon.faceu.performance;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * The CPU's description from /proc/cpuinfo: "name : value" lines, the first value of each name.
 */
public class CpuFeatures {

    /** Empty when /proc/cpuinfo can't be read. */
    public static HashMap<String, String> readCpuInfo() {
        HashMap<String, String> info = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String name = line.substring(0, colon).trim();
                    if (!info.containsKey(name)) {
                        info.put(name, line.substring(colon + 1).trim());
                    }
                }
            }
        } catch (IOException e) {
            return info;
        }
        return info;
    }

    /** "" when the name is missing. */
    public static String getCpuValue(HashMap<String, String> cpuInfo, String name) {
        String value = cpuInfo.get(name);
        return value == null ? "" : value;
    }

    /** NEON is listed as "neon" on 32-bit ARM and as "asimd" on 64-bit ARM. */
    public static boolean supportsNeon() {
        String features = " " + getCpuValue(readCpuInfo(), "Features") + " ";
        return features.contains(" neon ") || features.contains(" asimd ");
    }
}
