/* Stand-in for the maker's utility SDK StringUtils. */
package com.bytedance.common.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** URL-encodes (UTF-8); null gives "". */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
