/*
 * Builds a request signature: six request fields are joined with vertical bars between a fixed
 * prefix and suffix, hashed with MD5, and returned as lowercase hex. The version field selects the
 * scheme; only version 1 has one, and any other value makes sign return an empty string.
 */
package com.lm.components.networks.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Desp: 请求签名工具, 当前签名版本号为 1
 */
public class SignUtil {
    private static int version = 1;

    public static String getVersion() {
        return String.valueOf(version);
    }

    public static String sign(String pf, String vr, String tdid, String tiid, String ssid, String dt) {
        String sign_str = "";
        if (version == 1) {
            // dt moves from the last argument to the third field, so the signed text reads
            // pf|vr|dt|tdid|tiid|ssid between prefix and suffix.
            sign_str = md5Sign(pf, vr, dt, tdid, tiid, ssid);
            Log.i("signUtil", String.format("signStr:%s", sign_str));
        }
        return sign_str;
    }

    private static String md5Sign(String pf, String vr, String dt, String tdid, String tiid, String ssid) {
        String s = String.format("<SIGN_SALT_PREFIX>|%s|%s|%s|%s|%s|%s|<SIGN_SALT_SUFFIX>", pf, vr, dt, tdid, tiid, ssid);

        Log.i("signUtil", String.format("pf:%s,vr:%s,dt:%s,tdid:%s,tiid:%s,ssid:%s", pf, vr, dt, tdid, tiid, ssid));
        return md5(s);
    }

    private static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte aByte : bytes) {
                // Masking with 255 turns a signed byte such as -1 into 255, and values under 16
                // get a leading zero, so 10 becomes 0a and each byte yields exactly two digits.
                int b = aByte & 255;
                if (b < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
    }
}
