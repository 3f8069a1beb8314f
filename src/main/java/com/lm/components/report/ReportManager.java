/*
 * A process-wide singleton that routes report calls to channels. init must run first: it stores
 * the host, the flags and the application context, and starts a TTReportManager. Every report
 * method posts its work to the ThreadHelper handler. There, filterPlatforms keeps only the
 * platforms the host enables, and getReporterFor picks TTReportManager for TOUTIAO and a lazily
 * built LogReporter for any other platform. Lifecycle calls go through the same handler and reach
 * whichever channels exist.
 */
package com.lm.components.report;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lm.components.report.util.ReportContext;
import com.lm.components.report.service.AppLogService;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.utils.StringUtils2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class ReportManager {

    private static final String TAG = "g";

    /**
     * Set near the end of init; getReporterFor throws until it is true.
     */
    private volatile boolean mInited = false;

    private boolean debugEnabled;
    private boolean localEnabled = false;

    private TTReportManager toutiaoReporter;
    private LogReporter logReporter;
    private ReportHost reportHost;
    private Context context;

    /**
     * All report and lifecycle work is posted here. The public calls return at once, and channel
     * calls run later on the handler's thread in the order they were posted.
     */
    @NonNull
    private Handler handler = ThreadHelper.getHandler();

    /**
     * May be set before init; init hands the stored value to the new TTReportManager, and calls
     * after init forward it directly.
     */
    private volatile String channel;

    /**
     * Holder idiom: the instance is created when getInstance first loads this nested class.
     */
    private static class SingletonHolder {
        private static ReportManager INSTANCE = new ReportManager();
    }

    public static ReportManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ReportManager() {
        debugEnabled = false;
    }

    public synchronized void init(final Context context,
                                  boolean debug,
                                  boolean enableLocalStore,
                                  ReportHost host) {

        // Only the application context is kept, both here and in the context field.
        ReportContext.setContext(context.getApplicationContext());

        AppLogService.getInstance().setConfig(host);

        reportHost = host;
        debugEnabled = debug;
        localEnabled = enableLocalStore;

        // A repeated init replaces the TT reporter with a newly started one, while an existing
        // logReporter is kept.
        toutiaoReporter = new TTReportManager();
        toutiaoReporter.start(ReportContext.getContext(), reportHost);
        toutiaoReporter.setHostTag(channel);

        mInited = true;
        this.context = context.getApplicationContext();
    }

    /**
     * Throws ExceptionInInitializerError if init has not run. Since this is only called from
     * posted runnables, the error surfaces on the handler thread, not in the caller.
     */
    private synchronized ReportChannel getReporterFor(StatsPltf pltf) {

        if (!mInited) {
            throw new ExceptionInInitializerError(
                    "init method should be called first");
        }

        if (pltf == StatsPltf.TOUTIAO) {
            return toutiaoReporter;
        }

        // Created on the first use of any non-TOUTIAO platform and reused afterwards.
        if (logReporter == null) {
            logReporter = new LogReporter();
            logReporter.attach(ReportContext.getContext(), reportHost);
        }

        return logReporter;
    }

    public void setChannel(String channel) {
        this.channel = channel;
        if (toutiaoReporter != null) {
            toutiaoReporter.setHostTag(channel);
        }
    }

    /**
     * The map and the platform array are captured by reference, so changes the caller makes before
     * the runnable runs are seen by it.
     */
    public void reportWithDuration(final String tag, final Map<String, String> map, final int duration, final StatsPltf... platform) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (StatsPltf plat : filterPlatforms(platform)) {
                    getReporterFor(plat).reportWithDuration(tag, map, duration);
                }
            }
        });
    }

    public void report(final String tag, final Map<String, String> map, final StatsPltf... platform) {
        // Duration 0 makes a channel treat the call as a plain event; LogReporter, for example,
        // then goes to reportEvent.
        reportWithDuration(tag, map, 0, platform);
    }

    public void reportWithObjectMap(final String tag, final HashMap<String, Object> map, final StatsPltf... platform) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (StatsPltf plat : filterPlatforms(platform)) {
                    getReporterFor(plat).reportWithObjectMap(tag, map);
                }
            }
        });
    }

    public void reportJson(final String event, final JSONObject jsonObject, final StatsPltf... platform) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (StatsPltf plat : filterPlatforms(platform)) {
                    getReporterFor(plat).reportJson(event, jsonObject);
                }
            }
        });
    }

    /**
     * Returns a set, so a repeated platform reports once: (TOUTIAO, TOUTIAO) with all platforms
     * enabled yields {TOUTIAO}. Null or empty input yields an empty set, so nothing is reported. A
     * platform is dropped when the host is null or disables it, and the drop is only logged
     * together with the current process name.
     */
    private Set<StatsPltf> filterPlatforms(StatsPltf... pltfs) {
        Set<StatsPltf> statsPltfs = new HashSet<>();
        if (pltfs != null && pltfs.length != 0) {
            for (StatsPltf p : pltfs) {
                if (reportHost != null ? reportHost.isEnabled(p) : false) {
                    statsPltfs.add(p);
                } else {
                    Log.d(TAG, "current process = " + StringUtils2.getProcessName(context, android.os.Process.myPid()));
                }
            }
        }

        return statsPltfs;
    }


    public void onResume(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The null checks let lifecycle calls made before init, or before any non-TOUTIAO
                // report, pass without effect.
                if (logReporter != null) {
                    logReporter.onResume(context);
                }

                if (toutiaoReporter != null) {
                    toutiaoReporter.onResume(context);
                }
            }
        });
    }

    public void onPause(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (logReporter != null) {
                    logReporter.onPause(context);
                }

                if (toutiaoReporter != null) {
                    toutiaoReporter.onPause(context);
                }
            }
        });

    }

    /**
     * Set by init; false until then.
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }


    public boolean isLocalEnabled() {
        return localEnabled;
    }
}
