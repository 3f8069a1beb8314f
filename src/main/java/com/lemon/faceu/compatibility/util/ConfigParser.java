/*
 * Turns a bracketed list of brace groups into an ordered list of trimmed key/value pairs; for
 * example "[{a=1|b=2},{c=3}]" yields (a,1), (b,2), (c,3).
 */
package com.lemon.faceu.compatibility.util;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ConfigParser {

    /*
     * Parses a string like [{key1=value|key2=value},{key3=value}] into key/value pairs.
     */
    public static List<Pair<String, String>> parseKvList(String string) {
        List<Pair<String, String>> list = new ArrayList<>();
        if (TextUtils.isEmpty(string) || string.length() < 2) {
            return list;
        }

        try {
            string = string.trim();
            // Drops the first and last characters without checking that they are brackets. Items
            // are then split on every comma, so a value containing a comma breaks its group apart.
            string = string.substring(1, string.length() - 1);
            String[] array = string.split(",");
            for (String item : array) {
                if (item.length() > 2) {
                    String trimmedItem = item.trim();
                    String childString = trimmedItem.substring(1, trimmedItem.length() - 1);
                    String[] childArray = childString.split("\\|");
                    for (String s: childArray) {
                        String[] kv = s.split("=");
                        // A part with no "=" or with more than one, such as "a=b=c", is skipped.
                        // An exception stops parsing but keeps the pairs already added.
                        if (kv.length == 2) {
                            String key = kv[0].trim();
                            String val = kv[1].trim();
                            list.add(new Pair<String, String>(key, val));
                        }
                    }
                }
            }

        } catch (Throwable throwable) {
            Logger2.e("ConfigParser", "parseKvList error,string= " + string, throwable);
        }
        return list;
    }
}
