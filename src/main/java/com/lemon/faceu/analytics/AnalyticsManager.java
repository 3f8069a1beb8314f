package com.lemon.faceu.analytics;

import android.app.Activity;
import android.content.Context;

import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.version.VersionConfig;
import com.lm.components.npth.NptConfig;
import com.lm.components.npth.NpthHelper;
import com.lm.components.report.applog.AppLogInfoService;

/**
 * Crash and usage analytics: keeps the app's build parameters, channel and user id, and writes
 * what is logged, recorded or reported to the app's log (Logger2) under the tag "Analytics".
 */
public class AnalyticsManager {

    private static final String TAG = "Analytics";

    private static final AnalyticsManager sInstance = new AnalyticsManager();

    private final Logger logger = new Logger();
    private AnalyticsParams params;
    private Context context;
    private boolean mainProcess;
    private String channel;
    private String userId;
    private AnalyticsCallback attributionCallback;

    public static AnalyticsManager getInstance() {
        return sInstance;
    }

    public AnalyticsParams getParams() {
        return params;
    }

    public void setParams(AnalyticsParams params) {
        this.params = params;
    }

    /** {@code mainProcess} is true when called from the main process' start. */
    public void init(Context context, boolean mainProcess, String channel) {
        this.context = context;
        this.mainProcess = mainProcess;
        this.channel = channel;
        Logger2.i(TAG, "init main=%b channel=%s version=%s", mainProcess, channel,
                params == null ? null : params.getVersion());
    }

    /** Logs the two debug configs that the debug assistant holds. */
    public void logEvent(Context context, String buglyConfig, String tinkerConfig) {
        Logger2.i(TAG, "debug configs: bugly=%s tinker=%s", buglyConfig, tinkerConfig);
    }

    /**
     * Starts the crash reporter (Npth) as the 5212 start does: Java and native crashes, reported
     * with the build version and the channel given to this manager, the device id and the session.
     * The two debug configs are logged as logEvent does.
     */
    public void initCrashReport(Context context, String buglyConfig, String tinkerConfig) {
        logEvent(context, buglyConfig, tinkerConfig);
        String version = params == null || params.getVersion() == null ? "0" : params.getVersion();
        AppLogInfoService appLog = AppLogInfoService.getInstance();
        NptConfig config = new NptConfig(1138, Integer.parseInt(version), version,
                VersionConfig.CURRENT_VERSION, channel == null ? "" : channel, "",
                appLog.getServerDeviceId(), "", appLog.getLastSessionBatch(), VersionConfig.IS_OVERSEA);
        NpthHelper.getInstance().init(context, config);
        NpthHelper.getInstance().initialize();
        NpthHelper.getInstance().enableJavaCrash();
        NpthHelper.getInstance().enableNativeCrash();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void recordException(Throwable throwable) {
        Logger2.e(TAG, "recorded exception, user=%s", userId, throwable);
    }

    public void reportThrowable(Throwable throwable) {
        recordException(throwable);
    }

    /**
     * Registers for the attribution data of installs and app opens. No attribution service runs
     * on this host, so the callback hears of none.
     */
    public void initWithCallback(Context context, AnalyticsCallback callback) {
        this.context = context;
        this.attributionCallback = callback;
        Logger2.i(TAG, "attribution callback set");
    }

    public void onResume(Activity activity) {
        Logger2.i(TAG, "resume %s", activity.getClass().getSimpleName());
    }

    public Logger getLogger() {
        return logger;
    }

    /** The analytics log: each line goes to the app's log. */
    public static class Logger {

        public void d(String tag, String msg) {
            Logger2.d(tag, "%s", msg);
        }

        public void i(String tag, String msg) {
            Logger2.i(tag, "%s", msg);
        }

        public void w(String tag, String msg) {
            Logger2.w(tag, "%s", msg);
        }

        public void e(String tag, String msg) {
            Logger2.e(tag, "%s", msg);
        }

        public void e(String tag, String msg, Throwable throwable) {
            Logger2.e(tag, "%s", msg, throwable);
        }
    }
}
