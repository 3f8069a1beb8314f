/*
 * Builds a request signature as the lowercase hex MD5 of six parameters joined by '|' between a
 * fixed prefix and suffix. Signing is gated by a private static switch, which callers can read
 * back as a string.
 */
package com.lm.components.network.ttnet.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtil {

    // 是否启动sign
    private static int signEnabled = 1;

    /**
     * Returns "1", since signEnabled is private and nothing in this class changes it.
     */
    public static String getSignEnabled() {
        return String.valueOf(signEnabled);
    }

    public static String sign(String param_pf, String param_vr, String param_dt, String param_tdid, String param_tiid, String param_ssid) {
        String result = "";
        // With signing off the result is the empty string, not null.
        if (signEnabled == 1) {
            result = computeSign(param_pf, param_vr, param_dt, param_tdid, param_tiid, param_ssid);
            Log.i("signUtil", String.format("signStr:%s", result));
        }
        return result;
    }

    private static String computeSign(String param_pf, String param_vr, String param_dt, String param_tdid, String param_tiid, String param_ssid) {
        Log.i("signUtil", String.format("pf:%s,vr:%s,dt:%s,tdid:%s,tiid:%s", param_pf, param_vr, param_dt, param_tdid, param_tiid));
        // String.format turns a null argument into the text "null", so null parameters still yield
        // a hash.
        return md5(String.format("SIGN_PREFIX_PLACEHOLDER|%s|%s|%s|%s|%s|%s|SIGN_SUFFIX_PLACEHOLDER", param_pf, param_vr, param_dt, param_tdid, param_tiid, param_ssid));
    }

    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Each byte is masked to 0..255 and padded to two hex digits, e.g. 0x0A gives "0a" and
            // -1 gives "ff", so the 16-byte digest always becomes 32 characters.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }
}
