/* Stand-in for the maker's utility SDK DigestUtils: a text's digest as lower-case hex. */
package com.bytedance.common.utility;

import java.security.MessageDigest;

public final class DigestUtils {

    public static String hash(String text, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
