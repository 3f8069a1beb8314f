/*
 * Reads matching rules from JSON config and tests URLs against them; it also describes a
 * PendingIntent found in an argument array. The JSON-array readers return null instead of throwing
 * when a key is missing, empty or unreadable, while getCsvList returns an empty list instead.
 */
package com.bytedance.framwork.core.util;

import android.app.PendingIntent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.bytedance.frameworks.core.monitor.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper methods to facilitate matching.
 */
public class MatchUtils {

    /**
     * Whether a path-like sequence matches given keywords and patterns.
     * Note keywords will receive the query as well.
     */
    public static boolean matchesUrl(String urlString,
            List<String> keywords, List<Pattern> patterns) {
        if (TextUtils.isEmpty(urlString)) {
            return false;
        }
        if (!CollectionUtils.isEmpty(keywords)) {
            for (String keyword : keywords) {
                // Keywords are substring checks on the whole string, query included, so
                // "a.com/x?id=1" matches keyword "id=1".
                if (urlString.contains(keyword)) {
                    return true;
                }
            }
        }
        // A URI syntax error, or a null path from an opaque URI reaching matcher, is caught and
        // ends as false.
        try {
            URI uri = new URI(urlString);
            String path = uri.getPath();
            if (!CollectionUtils.isEmpty(patterns)) {
                for (Pattern pattern : patterns) {
                    if (pattern.matcher(path).matches()) {
                        return true;
                    }
                }
            }
        } catch (Throwable throwable) {
            /* swallow */
        }
        return false;
    }

    /** Reads the non-empty strings of the JSON array under the given key. */
    @Nullable
    public static List<String> getStringList(JSONObject conf, String key) {
        try {
            // A null conf throws here and is caught, giving null just like a missing key.
            JSONArray array = conf.optJSONArray(key);
            if (JsonUtils.isArrayEmpty(array)) {
                return null;
            }
            int length = array.length();
            List<String> resultSet = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                String string = array.getString(i);
                // Empty entries are skipped, so an array holding only empty strings yields an
                // empty list rather than null.
                if (!TextUtils.isEmpty(string)) {
                    resultSet.add(string);
                }
            }
            return resultSet;
        } catch (Exception e) {
            // swallow
        }
        return null;
    }

    public static List<String> getCsvList(JSONObject conf, String key) {
        String csvResult = conf.optString(key, "");
        if (TextUtils.isEmpty(csvResult)) {
            return Collections.emptyList();
        }
        // split drops trailing empty pieces, so "a,,b," becomes [a, , b]; the list is fixed-size,
        // and a null conf throws because nothing is caught.
        return Arrays.asList(csvResult.split(","));
    }

    /** Compiles the non-empty strings of the JSON array under the given key into patterns. */
    @Nullable
    public static List<Pattern> getPatternList(JSONObject conf, String key) {
        try {
            JSONArray patternsArray = conf.optJSONArray(key);
            if (patternsArray != null && patternsArray.length() > 0) {
                int length = patternsArray.length();
                List<Pattern> result = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    String pre = patternsArray.getString(i);
                    if (!TextUtils.isEmpty(pre)) {
                        try {
                            // Only the invalid regex is skipped, so the returned list may be empty
                            // but is not null.
                            result.add(Pattern.compile(pre));
                        } catch (PatternSyntaxException e) {
                            // skip this entry and keep the others
                        }
                    }
                }
                return result;
            }
        } catch (Exception e) {
            // swallow
        }
        return null;
    }

    public static String describeIntentArg(Object[] args) {
        // A non-negative position means a PendingIntent was found in args; otherwise the result is
        // the empty string.
        int position = BeautifyController.indexOfType(args, PendingIntent.class);
        if (position > -1) {
            PendingIntent p = ((PendingIntent) args[position]);
            // The element at that position can still be null, which also falls through to the
            // empty string.
            if (p != null) {
                return IntentUtils.describe(p);
            }
        }
        return "";
    }
}
