/*
 * Wires the camera library into the app before any camera use. It hands over the context, plugs in
 * two loggers and an exception handler, and fills in camera and vision config flags. The normal
 * logger forwards calls straight to Logger2, while the report logger formats each message first
 * and sends it to the analytics logger. Fixed flags are read once from the server device info. The
 * provider flags are read from stored config each time the camera library calls get, so later
 * config changes take effect without running this again.
 */
package com.lemon.faceu.core.bootstrap.net;

import android.content.Context;

import com.lemon.faceu.analytics.AnalyticsManager;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.compatibility.SvrDeviceInfo;
import com.lemon.faceu.version.VersionConfig;
import com.lm.camerabase.common.provider.BooleanProvider;
import com.lm.camerabase.common.provider.StringProvider;
import com.lm.camerabase.core.AppContextProvider;
import com.lm.camerabase.core.CameraConfig;
import com.lm.camerabase.utils.CameraLogger;
import com.lm.camerabase.utils.ExceptionHandler;
import com.lm.components.log.LogFileHelper;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.utils.DeviceUtils;
import com.lm.cvlib.CvlibConfig;

public class CameraLogModule extends ModuleBase {
    @Override
    protected void onInit(Context context) {
        // The context goes in first, because the loggers and config set below go into the same
        // provider.
        AppContextProvider.init(context);
        // initialize normal logger
        AppContextProvider.setLogger(new CameraLogger() {
            @Override
            public void d(String tag, String msg, Object... args) {
                // The format string and args are passed on unformatted, so Logger2 does the
                // formatting.
                com.lemon.faceu.sdk.utils.Logger2.d(tag, msg, args);
            }

            @Override
            public void i(String tag, String msg, Object... args) {
                com.lemon.faceu.sdk.utils.Logger2.i(tag, msg, args);
            }

            @Override
            public void w(String tag, String msg, Object... args) {
                com.lemon.faceu.sdk.utils.Logger2.w(tag, msg, args);
            }

            @Override
            public void e(String tag, String msg, Object... args) {
                com.lemon.faceu.sdk.utils.Logger2.e(tag, msg, args);
            }

            @Override
            public void e(String tag, String msg, Throwable throwable) {
                com.lemon.faceu.sdk.utils.Logger2.e(tag, msg, throwable);
            }
        });

        AppContextProvider.setReportLogger(
                new CameraLogger() {
                    @Override
                    public void d(String tag, String msg, Object... args) {
                        // The analytics logger takes a finished string, so each message is built
                        // here with String.format before it is handed on, unlike the normal logger
                        // above.
                        AnalyticsManager.getInstance().getLogger().d(tag, String.format(msg, args));
                    }

                    @Override
                    public void i(String tag, String msg, Object... args) {
                        AnalyticsManager.getInstance().getLogger().i(tag, String.format(msg, args));
                    }

                    @Override
                    public void w(String tag, String msg, Object... args) {
                        AnalyticsManager.getInstance().getLogger().w(tag, String.format(msg, args));
                    }

                    @Override
                    public void e(String tag, String msg, Object... args) {
                        AnalyticsManager.getInstance().getLogger().e(tag, String.format(msg, args));
                    }

                    @Override
                    public void e(String tag, String msg, Throwable throwable) {
                        // The throwable overload has nothing to format, so msg and throwable pass
                        // through unchanged.
                        AnalyticsManager.getInstance().getLogger().e(tag, msg, throwable);
                    }
                },
                new ExceptionHandler() {
                    @Override
                    public void handleException(final Throwable throwable) {
                        // The file write is posted to ThreadHelper as the "saveToFile" task rather
                        // than done inline. Recording to analytics below still runs on the calling
                        // thread.
                        ThreadHelper.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        LogFileHelper.saveToFile(throwable.getMessage());
                                    }
                                },
                                "saveToFile");
                        AnalyticsManager.getInstance().recordException(throwable);
                    }
                });

        // These four flags are read from the server device info once, at init. A later change
        // there reaches the camera config only if this module is initialised again.
        CameraConfig.forcePortrait = SvrDeviceInfo.cameraConfig.forcePortrait;
        CameraConfig.forbidPboReader = SvrDeviceInfo.cameraConfig.forbidPboReader;
        CameraConfig.useSurfaceTexturePreview =
                SvrDeviceInfo.cameraConfig.useSurfaceTexturePreview;
        CameraConfig.supportCameraV2 = SvrDeviceInfo.cameraConfig.supportCameraV2;
        // get() returns the boxed result of isEnabled, which reads stored config on every call. A
        // missing key falls back to 1, so the feature stays on unless config stores a different
        // value, such as 0.
        CameraConfig.zsdMtkEnabled = new BooleanProvider() {
            @Override
            public Object get() {
                return isEnabled();
            }

            public Boolean isEnabled() {
                return KVSysConfigStorage.getInstance().getInt("sys_enable_mtk_zsd_config", 1) == 1;
            }
        };
        CameraConfig.zsdUnsupportedPlatforms = new StringProvider() {
            @Override
            public Object get() {
                return getPlatforms();
            }

            public String getPlatforms() {
                // Returns null when no platform list is stored, because null is the fallback
                // passed in.
                return KVSysConfigStorage.getInstance().getString("sys_unsupported_zsd_mtk_platforms", null);
            }
        };

        AppContextProvider.getConfig().previewBufferOpt = new BooleanProvider() {
            @Override
            public Object get() {
                return isEnabled();
            }

            public Boolean isEnabled() {
                return KVSysConfigStorage.getInstance().getInt("sys_preview_buffer_opt", 1) == 1;
            }
        };
        AppContextProvider.getConfig().rgbDecode = new BooleanProvider() {
            @Override
            public Object get() {
                return isEnabled();
            }

            public Boolean isEnabled() {
                // Both conditions must hold. If the version switch disableRgbDecode is set, this
                // is off whatever value is stored. Otherwise the stored value decides, and it
                // defaults to 1 (enabled).
                return !VersionConfig.disableRgbDecode && KVSysConfigStorage.getInstance().getInt("sys_enable_rgb_decode", 1) == 1;
            }
        };
        AppContextProvider.getConfig().tjCompressV2 = new BooleanProvider() {
            @Override
            public Object get() {
                return isEnabled();
            }

            public Boolean isEnabled() {
                return KVSysConfigStorage.getInstance().getInt("sys_enable_tj_compress_v2", 1) == 1;
            }
        };

        // Both vision flags are true on devices not classed as high-end, so lower-end devices get
        // the fast face mode and the small matting. Unlike the providers above, these values are
        // decided once, at init.
        CvlibConfig.useFastFaceMode = !DeviceUtils.isHighEndDevice();
        CvlibConfig.useSmallMatting = !DeviceUtils.isHighEndDevice();
    }
}
