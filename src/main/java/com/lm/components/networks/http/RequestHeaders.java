/*
 * Builds the common identity and signature headers for requests, either written straight into an
 * OkHttp request builder or returned as a map. Both paths produce the same header names from a
 * CommonParams2 and a fresh timestamp. addHeaderMap appends extra headers taken from a map.
 */
package com.lm.components.networks.http;

import android.os.Build;
import android.support.annotation.NonNull;

import com.lm.components.networks.CommonParams2;
import com.lm.components.networks.utils.GlInfo;
import com.lm.components.networks.utils.SignUtil;
import com.lm.components.networks.utils.UrlUtils2;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class RequestHeaders {

    static void addCommonHeaders(@NonNull Request.Builder requestBuilder, @NonNull CommonParams2 params) {
        // Seconds since the epoch, as a string: e.g. 12345678 ms gives "12345". The same string
        // becomes the HDR-Device-Time value and an input to the signature, so the two agree.
        String requestTime = String.valueOf(System.currentTimeMillis() / 1000);
        // header replaces any earlier value with the same name, so calling this twice keeps one
        // copy of each. Model, manufacturer and GPU renderer are Base64-encoded through UrlUtils2.
        requestBuilder.header("lan", params.getLanguage())
                .header("pf", params.getVersionName())
                .header("vr", params.getAppName())
                .header("sysvr", params.getDeviceModel())
                .header("ch", params.getChannel())
                .header("uid", params.getUserId())
                .header("COMPRESSED", "1")
                .header("did", params.getRegion())
                .header("loc", params.getLocation())
                .header("model", UrlUtils2.encodeBase64(Build.MODEL))
                .header("manu", UrlUtils2.encodeBase64(Build.MANUFACTURER))
                .header("GPURender", UrlUtils2.encodeBase64(GlInfo.getRenderer()))
                .header("ssid", params.getOsVersion())
                .header("appvr", params.getCarrier())
                .header("HDR-TDID", params.getDeviceId())
                .header("HDR-TIID", params.getInstallId())
                .header("HDR-Device-Time", requestTime)
                .header("HDR-Sign", SignUtil.sign(params.getVersionName(), params.getAppName(), params.getDeviceId(), params.getInstallId(), params.getOsVersion(), requestTime))
                .header("HDR-Sign-Ver", SignUtil.getVersion());
    }

    static void addHeaderMap(@NonNull Request.Builder requestBuilder, @NonNull Map<String, String> headers) {
        if (!headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addHeader appends, so a map key that matches a common header sends both values
                // rather than replacing one. An empty map adds nothing.
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    public static Map<String, String> buildHeaderMap(@NonNull CommonParams2 params) {
        Map<String, String> headers = new HashMap<>();
        // Each call takes its own timestamp, so maps built in different seconds carry different
        // times and signatures.
        String requestTime = String.valueOf(System.currentTimeMillis() / 1000);
        headers.put("lan", params.getLanguage());
        headers.put("pf", params.getVersionName());
        headers.put("vr", params.getAppName());
        headers.put("sysvr", params.getDeviceModel());
        headers.put("ch", params.getChannel());
        headers.put("uid", params.getUserId());
        headers.put("COMPRESSED", "1");
        headers.put("did", params.getRegion());
        headers.put("loc", params.getLocation());
        // Model, manufacturer and GPU renderer are Base64-encoded through UrlUtils2, as in
        // addCommonHeaders.
        headers.put("model", UrlUtils2.encodeBase64(Build.MODEL));
        headers.put("manu", UrlUtils2.encodeBase64(Build.MANUFACTURER));
        headers.put("GPURender", UrlUtils2.encodeBase64(GlInfo.getRenderer()));
        headers.put("ssid", params.getOsVersion());
        headers.put("appvr", params.getCarrier());
        headers.put("HDR-TDID", params.getDeviceId());
        headers.put("HDR-TIID", params.getInstallId());
        headers.put("HDR-Device-Time", requestTime);
        headers.put("HDR-Sign", SignUtil.sign(params.getVersionName(), params.getAppName(), params.getDeviceId(), params.getInstallId(), params.getOsVersion(), requestTime));
        headers.put("HDR-Sign-Ver", SignUtil.getVersion());
        return headers;
    }
}
