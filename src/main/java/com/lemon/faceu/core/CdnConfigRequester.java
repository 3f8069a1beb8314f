/*
 * Fetches a JSON settings object from the URL given at construction and copies its fields into
 * KVSysConfigStorage. start() sends one asynchronous GET and returns at once. Parsing and storing
 * happen later in the OkHttp callback, so the caller cannot tell when or whether new values
 * arrived. Missing keys take per-field defaults. All writes are followed by a single flush(). Each
 * parsed response also replaces the rgb decode provider held by CommonConfigs.
 */
package com.lemon.faceu.core;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.version.VersionConfig;
import com.lm.camerabase.common.provider.ValueProvider;
import com.lm.camerabase.config.CommonConfigs;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CdnConfigRequester {

    private static final String TAG = "CDNConfigRequester";

    /**
     * URL for the single GET; null or empty makes start() a no-op apart from a warning.
     */
    private String mCDNUrl;

    public CdnConfigRequester(String url) {
        this.mCDNUrl = url;
    }


    public void start() {
        // With no URL, no request is made and every stored setting keeps its previous value.
        if (TextUtils.isEmpty(mCDNUrl)) {
            Logger2.w(TAG, "start: mCDNUrl is empty");
            return;
        }

        // A fresh client is built on each start() call; the request is a plain GET with no extra
        // headers.
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(mCDNUrl).get().build();

        // enqueue runs the call on OkHttp's dispatcher, so both callbacks run on a worker thread,
        // not the caller's.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Network or I/O failure is only logged: there is no retry and stored settings are
                // left as they were.
                Logger2.w(TAG, "onFailure: ", e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                Logger2.i(TAG, "onResponse: response = " + response);
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    Logger2.w(TAG, "onResponse: response body == null");
                    return;
                }

                // string() reads the whole body into memory; an IOException here propagates out of
                // onResponse. Any HTTP status reaches this point, and a body that is not JSON ends
                // in the JSONException branch below.
                String result = responseBody.string();

                if (!TextUtils.isEmpty(result)) {
                    try {
                        Logger2.i(TAG, "result: " + result);
                        JSONObject jsonObject = new JSONObject(result);

                        // Defaults when a key is absent: sensor focus 0, and the other flags here
                        // 1. So the body "{}" stores 0 for sensor focus and 1 for the hq capture,
                        // zsd, preview buffer and switcher flags.
                        int enableSensorFocus = jsonObject.optInt("enable_sensor_focus", 0);
                        int enableHqCaptureConfig = jsonObject.optInt("enable_hq_capture_config", 1);
                        int enableMtkZsdConfig = jsonObject.optInt("enable_mtk_zsd_config", 1);
                        int enablePreviewBufferOpt = jsonObject.optInt("enable_preview_buffer_opt", 1);
                        int cdnBeautySwicherItem = jsonObject.optInt("show_beauty_swicher_item", 1);
                        int enableBeautyOpt;
                        // Beauty opt resolution. A switcher item of 0 forces 0. Otherwise, if
                        // sys_beauty_be_clicked is 0, the server value (default 1) is used; if
                        // not, the locally stored value is kept. Example: switcher 1, clicked 1,
                        // stored 0 stores 0 again, whatever the server sends.
                        if (cdnBeautySwicherItem == 0) {
                            enableBeautyOpt = 0;
                        } else {
                            int beautyIsClicked = KVSysConfigStorage.getInstance().getInt("sys_beauty_be_clicked", 0);
                            if (beautyIsClicked == 0) {
                                enableBeautyOpt = jsonObject.optInt("enable_beauty_opt", 1);
                            } else {
                                enableBeautyOpt = KVSysConfigStorage.getInstance().getInt("sys_enable_beauty_opt", 1);
                            }
                        }
                        int sdcardMemoryThreshold = jsonObject.optInt("sdcard_memory_threshold", 50);

                        int enableRgbDecode = jsonObject.optInt("enable_rgb_decode", 1);

                        // Android's JSONObject.optString returns an empty string for a missing
                        // key, so the stored platform string is then overwritten with empty text.
                        String unSupportedZSDMTKPlatforms = jsonObject.optString("unsupported_zsd_mtk_platforms_config");


                        // Only the JSONObject constructor above throws JSONException, so a
                        // malformed body skips every write below. A parsed body writes all of
                        // them.
                        KVSysConfigStorage.getInstance().setInt("sys_enable_sensor_focus", enableSensorFocus);
                        KVSysConfigStorage.getInstance().setInt("sys_enable_hq_capture_config", enableHqCaptureConfig);
                        KVSysConfigStorage.getInstance().setInt("sys_enable_mtk_zsd_config", enableMtkZsdConfig);
                        KVSysConfigStorage.getInstance().setInt("sys_preview_buffer_opt", enablePreviewBufferOpt);
                        KVSysConfigStorage.getInstance().setInt("sys_show_beauty_swicher_item", cdnBeautySwicherItem);
                        KVSysConfigStorage.getInstance().setInt("sys_enable_beauty_opt", enableBeautyOpt);
                        KVSysConfigStorage.getInstance().setInt("sys_sdcard_memory_threshold", sdcardMemoryThreshold);

                        if (unSupportedZSDMTKPlatforms != null) {
                            KVSysConfigStorage.getInstance().setString("sys_unsupported_zsd_mtk_platforms", unSupportedZSDMTKPlatforms);

                        }

                        // optBoolean accepts a JSON boolean or the strings "true"/"false". The
                        // result is stored as 1 or 0, with 1 when the key is absent.
                        int enableTjCompressV2 = jsonObject.optBoolean("enable_tj_compress_v2", true) ? 1 : 0;

                        KVSysConfigStorage.getInstance().setInt("sys_enable_tj_compress_v2",
                                enableTjCompressV2);

                        int enableCamera2 = jsonObject.optBoolean("gray_camera_2", true) ? 1 : 0;
                        KVSysConfigStorage.getInstance().setInt("sys_gray_cam2",
                                enableCamera2);

                        //yuv更新
                        CommonConfigs sCommonConfigs = CommonConfigs.getInstance();
                        // The new provider captures this response's enableRgbDecode but reads
                        // VersionConfig.isCompatMode on each get(). Compat mode therefore yields
                        // false even when the server sent 1.
                        sCommonConfigs.rgbDecodeProvider = new ValueProvider() {
                            @Override
                            public Object get() {
                                return isRgbDecodeEnabled();
                            }

                            public Boolean isRgbDecodeEnabled() {
                                return enableRgbDecode == 1 && !VersionConfig.isCompatMode;
                            }
                        };
                        // The raw server flag is stored, not the value combined with compat mode
                        // that the provider returns.
                        KVSysConfigStorage.getInstance().setInt("sys_enable_rgb_decode",
                                enableRgbDecode);

                        // 新的预览比较计算
                        boolean enableNewPreviewSizeCalculator = jsonObject.optBoolean("enable_preview_new_calc", true);
                        int enableNewPreviewSizeCalculatorNum = enableNewPreviewSizeCalculator?1:0;
                        KVSysConfigStorage.getInstance().setInt("sys_enable_new_preview_size_calc",
                                enableNewPreviewSizeCalculatorNum);

                        // One flush after every setting is written; a JSONException above returns
                        // before reaching it.
                        KVSysConfigStorage.getInstance().flush();
                    } catch (JSONException e) {
                        Logger2.w(TAG, "onResponse: ", e);
                    }
                } else {
                    Logger2.i(TAG, "onResponse: result is empty!");
                }
            }
        });
    }
}
