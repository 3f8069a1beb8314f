/*
 * Sets up each of the app's processes differently at startup: onCreate reads the current process
 * name, installs multidex, push services and plugins as that process needs, then loads version and
 * channel data. The main process gets the full setup in a fixed order, from cookies and push
 * settings to updates, plugins and an async init hook. The message process gets a smaller setup,
 * and other processes stop after the shared steps. The instance also answers the app-info,
 * network-parameter and response-message callbacks of the libraries it configures, using fields
 * filled by initVersionInfo. Static flags set through setFlags control an extra push step and
 * whether a kill broadcast ends the process.
 */
package com.ss.android.eyeu.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.article.common.utility.concurrent.NamedThread;
import com.bytedance.article.common.utility.meta.MetaDataUtils;
import com.bytedance.common.newmedia.wschannel.WsChannelService;
import com.bytedance.common.plugin.PluginManager;
import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.plugin.framework.util.PluginUtil;
import com.bytedance.common.utility.LogConfig;
import com.bytedance.frameworks.base.service.ServiceManager;
import com.bytedance.frameworks.baselib.network.http.cookie.WebViewCookieHandler;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.ss.android.common.AppContext;
import com.ss.android.common.applog.AliYunUUIDHandler;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.NetUtil;
import com.ss.android.common.http.HttpRequestInfo;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.analytics.UmengAnalytics;
import com.ss.android.eyeu.common.command.NetworkCommandHandler;
import com.ss.android.eyeu.common.config.ConfigReader;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.android.eyeu.common.main.dex.MultiDexInstaller;
import com.ss.android.eyeu.common.multiProcess.SsidProvider;
import com.ss.android.eyeu.common.push.PushApi;
import com.ss.android.eyeu.common.push.PushAppInfo;
import com.ss.android.eyeu.common.push.PushChannelRegistry;
import com.ss.android.eyeu.common.push.PushSettings;
import com.ss.android.eyeu.common.push.WsChannelRegistry;
import com.ss.android.eyeu.contacts.ContactUtils;
import com.ss.android.eyeu.contacts.model.CloudFileDeserializer;
import com.ss.android.eyeu.contacts.model.FriendsDeserializer;
import com.ss.android.eyeu.plugin.PluginHost;
import com.ss.android.eyeu.plugin.PluginInstaller;
import com.ss.android.eyeu.wschannel.FrontierConfig;
import com.ss.android.pushmanager.AppInfo;
import com.ss.android.pushmanager.PushBootstrap;
import com.ss.android.pushmanager.PushSettingsManager;
import com.ss.android.pushmanager.message.MessageAppManager;
import com.ss.android.pushmanager.thirdparty.ThirdPartyPushManager;
import com.ss.baselibrary.network.RetrofitManager;
import com.ss.baselibrary.network.retrofit.ResponseMessageListener;
import com.ss.baselibrary.permission.PermissionManager;
import com.ss.baselibrary.retrofitMode.mode.CloudFile;
import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;
import com.ss.update.UpdateManager;

import java.io.File;
import java.net.CookieHandler;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public abstract class BaseApplication2 extends BaseApplication implements NetUtil.IAppParam, PluginInstaller.InstallCallback, AppInfo, ResponseMessageListener {
    /**
     * Read in onCreate: while false, the main process marks push as confirmed. It defaults to
     * true, and setFlags writes it from its first argument, which PushConfigurator passes as its
     * push-job flag.
     */
    public static boolean skipExtraInit = true;
    /**
     * When true, a kill broadcast ends the receiving process. Because the field is static, each
     * process holds its own copy, set through setFlags.
     */
    private static boolean killOnBroadcast = false;

    /**
     * Created on the thread that constructs the application, which on Android is the main thread,
     * so posted work runs there; the kill receiver uses it to defer killProcess.
     */
    protected final Handler mainHandler = new Handler();
    protected final String appName;
    protected final String appKey;
    protected final String feedbackAppKey;
    protected final int aid;
    /**
     * Static and shared within the process. loadDeviceId fills it, and initVersionInfo replaces a
     * null with an empty string.
     */
    protected static String deviceId;
    /**
     * Stays "local" unless the config value read in initVersionInfo is non-empty.
     */
    protected String channel = "local";
    /**
     * Stays null until initVersionInfo copies channel into it; until then getTweakedChannel falls
     * back to channel.
     */
    protected String tweakedChannel = null;
    /**
     * A value of -1 means not read yet; initVersionInfo applies metadata, manifest and default
     * fallbacks.
     */
    protected int versionCode = -1;
    protected String versionName;
    /**
     * Stays -1 when the metadata read fails, because no fallback is applied to it.
     */
    protected int updateVersionCode = -1;
    /**
     * These stay -1 and empty when the package info lookup fails.
     */
    protected int manifestVersionCode = -1;
    protected String manifestVersion = "";


    /**
     * Runs before onCreate. All registrations share one try, so a failure skips the ones after it
     * but does not abort construction.
     */
    protected BaseApplication2(String appName, String appKey, String feedbackAppKey, int aid) {
        this.appName = appName;
        this.appKey = appKey;
        this.feedbackAppKey = feedbackAppKey;
        this.aid = aid;
        try {
            WsChannelService.init(FrontierConfig.getInstance(this));
            PushSettingsManager.setPushApi(PushApi.getInstance());
            PluginManager.setPluginHost(PluginHost.getInstance((AppContext) this));
            initLogLevel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected BaseApplication2(String appName, String appKey, String feedbackAppKey) {
        this(appName, appKey, feedbackAppKey, 0);
    }

    @Override
    public void onCreate() {
        initLogLevel();
        boolean isMainProcess = ToolUtils.isMainProcess(this);
        String processName = ToolUtils.getCurProcessName(this.getApplicationContext());
        Log.d("AA", "processName " + processName);
        // Main process: full component setup, where a failure turns push off instead of killing
        // the process (isSilent false).
        if (isMainProcess) {
            initProcessComponents(false);
        } else {
            // Push, remote and ad processes set up components silently, so a failure there kills
            // the process.
            if (processName.endsWith(":pushservice")
                    || processName.endsWith(":remote")
                    || processName.endsWith(":push")
                    || processName.endsWith(":ad")) {
                initProcessComponents(true);
            } else if (!StringUtils.isEmpty(processName) && !processName.endsWith(":nodex")) {
                MultiDexInstaller.install(this);
            }

            // Plugin work processes also install plugins, with this instance as the install
            // callback.
            if (PluginUtil.isWorkProcess(processName)) {
                PluginInstaller.installPlugins(this, ProcessType.WORK, this);
            }
        }

        // Gson for network responses uses custom deserializers for friends and cloud files and
        // maps Java field names to lower-case underscore keys, so a field errCode reads the key
        // err_code.
        RetrofitManager.setGson((new GsonBuilder()).registerTypeAdapter(EyeuFriends.class, new FriendsDeserializer()).registerTypeAdapter(CloudFile.class, new CloudFileDeserializer()).setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create());
        // Routes response messages to handle(), which rebroadcasts them in the main process.
        RetrofitManager.setInterceptor(this);
        instance = this;
        AppLog.addAppCount();
        // Every process that reaches this point registers its own kill receiver, so one broadcast
        // can reach each running process of the app.
        registerKillReceiver();
        super.onCreate();
        // On platform versions below 8, HTTP keep-alive is turned off for the whole process.
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }

        // Fills the version, channel and device id fields that the getters return, and passes the
        // channel and app id to the logging library.
        this.initVersionInfo();
        AppLog.setAppContext(this);
        // Non-main processes get the crash handler registered here; the main process skips this
        // step.
        if (!isMainProcess) {
            AppLog.registerCrashHandler(this);
        }

        // Message process: network params, cookies, message handling and app settings, without the
        // main branch's push, update or plugin setup.
        if (ToolUtils.isMessageProcess(this)) {
            if (Logger.debug()) {
                Logger.d("MessageProcess", processName + " start");
            }

            com.ss.android.common.applog.NetUtil.setAppParam(this);
            this.initCookies();
            MessageAppManager.getInstance().initMessageProcess((AppInfo) this);
            BaseAppSettings.getInstance(this).init();
        } else if (!isMainProcess) {
            if (Logger.debug()) {
                Logger.d("Process", processName + " no need to init");
            }
        } else {
            // The main-process steps below run in order on the main thread; only onAsyncInit runs
            // on a background thread.
            AppKeyStore.setAppKey(this.appKey);
            this.initCookies();
            this.initPushSdk();
            // One subclass-supplied object serves as the app-data hook, the update manager hook,
            // and the session and config listener of the logging library.
            UserAccountStore appLogHooker = this.createAppLogHook();
            BaseAppData.setAppHook(appLogHooker);
            UpdateManager.init(this, appLogHooker);
            PluginInstaller.installPlugins(this, ProcessType.MAIN, this);

            // Failures while reading push settings are ignored so startup continues.
            try {
                PushSettings.getInstance();
                PushSettings.refreshAllowSettings(this.getApplicationContext());
            } catch (Exception e) {
            }

            // Subclass hook, called after plugins are installed and push settings refreshed.
            this.onPostInit();
            this.initPushSdk();
            // Permission prompts are built with the support-library AlertDialog builder.
            PermissionManager.setDialogFactory(new PermissionManager.DialogBuilderFactory() {
                @Override
                public AlertDialog.Builder createBuilder(Context context) {
                    return new AlertDialog.Builder(context);
                }
            });
            NetworkUtils.setCommandListener(NetworkCommandHandler.getInstance());
            BaseAppSettings.getInstance(this);
            AppLog.setSessionHook(appLogHooker);
            AppLog.setConfigUpdateListener(appLogHooker);
            MessageAppManager.getInstance().initApp(this, PushAppInfo.getInstance());

            try {
                // Runs only when setFlags has cleared skipExtraInit; errors here are ignored.
                if (!skipExtraInit) {
                    BaseAppData.setPushConfirmed(this.getApplicationContext(), true);
                }
            } catch (Exception e) {
            }

            (new NamedThread("Application-AsyncInit") {
                @Override
                public void run() {
                    // Started before initLogHosts, so subclass work in onAsyncInit may overlap the
                    // rest of startup and runs off the main thread.
                    BaseApplication2.this.onAsyncInit();
                }
            }).start();
            this.initLogHosts();
        }

    }

    /**
     * isSilent decides how a failure is handled. Push-service registration runs in the main and
     * ":pushservice" processes, and push-process registration in the main and ":push" processes.
     * Any Throwable from multidex, early services or these registrations falls to the catch.
     */
    public void initProcessComponents(boolean isSilent) {
        String processName = ToolUtils.getCurProcessName(this.getApplicationContext());

        try {
            Log.w("MyPushManager", "installMultiDex");
            MultiDexInstaller.install(this);
            this.initEarlyServices();
            if (ToolUtils.isMainProcess(this) || processName.endsWith(":pushservice")) {
                ThirdPartyPushManager.init();
                WsChannelRegistry.registerPushService(isSilent);
            }

            if (ToolUtils.isMainProcess(this) || processName.endsWith(":push")) {
                WsChannelRegistry.registerPushProcess();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A silent process kills itself. The main process instead reports the failure and
            // switches off the matching push parts, chosen by the same process checks as above.
            if (isSilent) {
                Process.killProcess(Process.myPid());
            } else {
                PushChannelRegistry.handleInitFailure(this);
                if (ToolUtils.isMainProcess(this) || processName.endsWith(":pushservice")) {
                    PushBootstrap.updateSwitches(false, false, false);
                }

                if (ToolUtils.isMainProcess(this) || processName.endsWith(":push")) {
                    PushBootstrap.setServiceEnabled(false);
                }
            }
        }

    }

    /**
     * Subclass factory, called in the main-process branch of onCreate.
     */
    protected abstract UserAccountStore createAppLogHook();

    /**
     * Errors loading the analytics agent are printed and ignored, so initProcessComponents
     * continues with the push registrations.
     */
    public void initEarlyServices() {
        try {
            UmengAnalytics.loadUmengAgent();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes a handler over the WebView cookie store the process-wide default CookieHandler, which
     * java.net.HttpURLConnection consults, so both share cookies. Any failure is ignored without
     * logging.
     */
    private void initCookies() {
        try {
            CookieSyncManager.createInstance(this);
            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            CookieHandler.setDefault(new WebViewCookieHandler(manager));
            if (Logger.debug()) {
                Logger.d("Process", " CookieManager = " + manager.toString() + " pid = " + String.valueOf(Process.myPid()));
            }
        } catch (Throwable e) {
        }

    }

    private void initLogHosts() {
        AppLog.setHostLog("log.snssdk.com");
        AppLog.setHostMon("mon.snssdk.com");
        AppLog.setHostI("eyeu.snssdk.com");
        // The encryption switch is a callback, so each call reads the current setting instead of
        // the value at startup.
        AppLog.setLogEncryptConfig(new AppLog.ILogEncryptConfig() {
            @Override
            public boolean getEncryptSwitch() {
                return BaseAppSettings.getInstance(BaseApplication2.this).isLogEncryptEnabled();
            }
        });
        // Registers a service that feeds network config JSON back to the logging library and
        // reports received domain data as an analytics event.
        ServiceManager.registerService(JsonCallback.class, new JsonCallback() {
            @Override
            public void onJsonResult(JSONObject result, boolean isApp) {
                AppLog.onNetConfigUpdate(result, isApp);
            }

            @Override
            public void onJsonReceived(Context context, JSONObject data) {
                MobClickCombiner.onEvent(context, "get_domain_stat", "", 0L, 0L, data);
            }
        });
    }

    /**
     * Empty subclass hook; in the main process it runs on the background thread started in
     * onCreate.
     */
    protected void onAsyncInit() {
    }

    /**
     * Empty subclass hook; in the main process it runs on the main thread after plugins and push
     * settings.
     */
    public void onPostInit() {
    }

    @Override
    public String getVersion() {
        return this.versionName;
    }

    /**
     * Subclasses return true to turn on debug logging without the flag file.
     */
    protected boolean isDebugCheckDisabled() {
        return false;
    }

    // Debug logging is on when the check is disabled, otherwise only if the debug.flag file exists.
    private void initLogLevel() {
        boolean debugFlag = true;
        if (!this.isDebugCheckDisabled()) {
            try {
                // For example, package com.example.app gives <external
                // storage>/Android/data/com.example.app/cache/debug.flag. Any exception here
                // leaves debug logging off.
                String cachePath = this.getPackageName();
                String flagPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + cachePath + "/cache/";
                File debugFlagFile = new File(flagPath + "debug.flag");
                debugFlag = debugFlagFile.exists();
            } catch (Exception e) {
                debugFlag = false;
            }
        }

        // When no flag is found, the log level is left unchanged rather than lowered.
        if (debugFlag) {
            Logger.setLogLevel(2);
            LogConfig.setLogLevel(2);
        }

    }

    /**
     * Any exception, such as a SecurityException when the phone permission is missing, leaves
     * deviceId unchanged; initVersionInfo later turns a null into an empty string.
     */
    public void loadDeviceId() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
        }

    }

    public void initContacts() {
        ContactUtils.loadContacts(this);
    }

    /**
     * Each value is tried from manifest metadata first, from the package info second and from a
     * fixed default last. Exceptions are swallowed so startup continues.
     */
    private void initVersionInfo() {
        this.loadDeviceId();
        PackageInfo manifestPackageInfo = null;

        try {
            manifestPackageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.versionName = MetaDataUtils.getString(this.getApplicationContext(), "SS_VERSION_NAME");
        } catch (Exception e) {
        }

        // The version name comes from metadata, then the manifest, then "-1" further down.
        if (StringUtils.isEmpty(this.versionName) && manifestPackageInfo != null) {
            this.versionName = manifestPackageInfo.versionName;
        }

        try {
            this.versionCode = MetaDataUtils.getInt(this.getApplicationContext(), "SS_VERSION_CODE");
        } catch (Exception e) {
        }

        // For example, if the metadata read fails the field keeps -1 and the manifest code, say
        // 120, is used; with no package info it becomes 1. A metadata value of 0 counts as
        // missing.
        if (this.versionCode == -1 || this.versionCode == 0) {
            this.versionCode = manifestPackageInfo != null ? manifestPackageInfo.versionCode : 1;
        }

        try {
            this.updateVersionCode = MetaDataUtils.getInt(this.getApplicationContext(), "UPDATE_VERSION_CODE");
        } catch (Exception e) {
        }

        if (manifestPackageInfo != null) {
            this.manifestVersionCode = manifestPackageInfo.versionCode;
            this.manifestVersion = manifestPackageInfo.versionName;
        }

        // After this point the device id and version name are non-null.
        if (deviceId == null) {
            deviceId = "";
        }

        if (this.versionName == null) {
            this.versionName = "-1";
        }

        String metaChannel = null;

        try {
            metaChannel = ConfigReader.getInstance(this).getString("meta_umeng_channel", "");
        } catch (Exception e) {
        }

        // An empty or missing config value keeps the current channel.
        if (metaChannel != null && metaChannel.length() > 0) {
            this.channel = metaChannel;
        }

        // Copied before loadChannelFromApk, which overwrites it only when it finds a valid
        // sub-channel.
        this.tweakedChannel = this.channel;
        this.loadChannelFromApk();
        HttpRequestInfo.injectCreate();
        NetworkUtils.setAppContext(this);
        NetworkUtils.setApiProcessHook(AppLog.getApiProcessHook());
        // The logging and analytics libraries receive the tweaked channel, not the base one.
        AppLog.setChannel(this.tweakedChannel);
        AppLog.setAppId(this.aid);
        UmengAnalytics.setUmengChannel(this.tweakedChannel);
        MobClickCombiner.setVersionInfo(this.versionName, this.versionCode);

        // The release-build marker and the UUID handler are optional, and errors setting them are
        // ignored.
        try {
            AppLog.setReleaseBuild(ConfigReader.getInstance(this).getString("release_build", ""));
        } catch (Exception e) {
        }

        try {
            AppLog.setAliYunHanlder(AliYunUUIDHandler.inst());
        } catch (Exception e) {
        }

    }

    // For the "2345" channel, appends the sub-channel named by the first META-INF/channel_ entry of the APK.
    private void loadChannelFromApk() {
        // Only this exact channel value triggers the scan of the installed APK.
        if ("2345".equals(this.channel)) {
            ZipFile zipFile = null;

            try {
                String sourceDir = this.getApplicationInfo().sourceDir;
                zipFile = new ZipFile(sourceDir);
                String val = null;
                Enumeration entries = zipFile.entries();

                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String fileName = ToolUtils.handleZipEntryGetNameLeak(entry.getName());
                    if (fileName.startsWith("META-INF/channel_")) {
                        // With a limit of 4, at most four parts are kept and the third is taken.
                        // META-INF/channel_a_b gives "b", and META-INF/channel_a_b_c_d also gives
                        // "b". META-INF/channel_a has too few parts, so val stays null.
                        String[] strings = fileName.split("_", 4);
                        if (strings != null && strings.length >= 3) {
                            val = strings[2];
                        }
                        // Only the first matching entry is examined, whether or not it yields a
                        // value.
                        break;
                    }
                }

                // The value must be 1 to 49 characters long.
                if (val == null || val.length() <= 0 || val.length() >= 50) {
                    return;
                }

                boolean valid = true;
                char[] chars = val.toCharArray();
                int length = chars.length;

                for (int i = 0; i < length; ++i) {
                    char ch = chars[i];
                    // Accepts only ASCII a-z, A-Z, 0-9 and the hyphen (codes 97-122, 65-90, 48-57,
                    // 45); any other character rejects the whole value.
                    if ((ch < 97 || ch > 122) && (ch < 65 || ch > 90) && (ch < 48 || ch > 57) && ch != 45) {
                        valid = false;
                        break;
                    }
                }

                if (valid) {
                    // For example, channel "2345" with val "b" gives tweakedChannel "2345_b".
                    this.tweakedChannel = this.channel + "_" + val;
                    return;
                }
            } catch (Exception e) {
                return;
            } finally {
                // The zip file is closed on every path, including the early returns above.
                if (null != zipFile) {
                    try {
                        zipFile.close();
                    } catch (Exception e) {
                    }
                }

            }
        }

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getStringAppName() {
        return this.getString(R.string.app_name);
    }

    @Override
    public String getAppName() {
        return this.appName;
    }

    @Override
    public String getFeedbackAppKey() {
        return this.feedbackAppKey;
    }

    @Override
    public String getChannel() {
        return this.channel;
    }

    /**
     * Falls back to channel until initVersionInfo has set the tweaked value.
     */
    @Override
    public String getTweakedChannel() {
        return this.tweakedChannel != null ? this.tweakedChannel : this.channel;
    }

    @Override
    public int getVersionCode() {
        return this.versionCode;
    }

    @Override
    public String getDeviceId_2() {
        return deviceId;
    }

    @Override
    public int getAid() {
        return this.aid;
    }

    @Override
    public int getUpdateVersionCode() {
        return this.updateVersionCode;
    }

    @Override
    public int getManifestVersionCode() {
        return this.manifestVersionCode;
    }

    @Override
    public String getManifestVersion() {
        return this.manifestVersion;
    }

    /**
     * No A/B test data is supplied: these getters return null or 0.
     */
    @Override
    public String getAbClient() {
        return null;
    }

    @Override
    public long getAbFlag() {
        return 0L;
    }

    @Override
    public String getAbVersion() {
        return null;
    }

    @Override
    public String getAbGroup() {
        return null;
    }

    @Override
    public String getAbFeature() {
        return null;
    }

    private void registerKillReceiver() {
        BaseApplication2.KillProcessReceiver killProcessReceiver = new BaseApplication2.KillProcessReceiver();
        IntentFilter intentFilterKill = new IntentFilter();
        // Registered with the global registerReceiver, not the local broadcast manager, so the
        // app's other processes can send it. Only broadcasts from senders holding the app's
        // signature permission are delivered.
        intentFilterKill.addAction("com.ss.android.newmedia.killApplication");
        this.registerReceiver(killProcessReceiver, intentFilterKill, "com.ss.android.eyeu.permission.KILL_APPLICATION", null);
    }

    @Override
    public void getSSIDs(Context context, Map<String, String> params) {
        if (Logger.debug()) {
            Logger.d("NetUtil", "getSSIDs");
        }
        SsidProvider.getSSIDs(context, params);
    }

    /**
     * The first argument sets skipExtraInit and the second sets killOnBroadcast. Both are static
     * for the process, and skipExtraInit only takes effect if it is set before onCreate reaches
     * its check.
     */
    public static void setFlags(boolean extraInit, boolean killOnBc) {
        skipExtraInit = extraInit;
        killOnBroadcast = killOnBc;
    }

    /**
     * Calls getInstance on the push settings and contact state singletons and discards the
     * results.
     */
    private void initPushSdk() {
        PushSettings.getInstance();
        ContactState.getInstance();
    }

    /**
     * Acts only when killOnBroadcast is set in this process; otherwise the broadcast is ignored.
     */
    private class KillProcessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseApplication2.killOnBroadcast) {
                // The kill is posted to the main-thread handler, so it runs after onReceive
                // returns and ends only the process that received the broadcast.
                BaseApplication2.this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Process.killProcess(Process.myPid());
                    }
                });
            }

        }
    }


    @Override
    public void handle(ResponseMessage data) {
        // Only main-process responses become a broadcast, and a null message is dropped.
        // LocalBroadcastManager delivers within this process only, with the type, code, message
        // and title as extras.
        if (data != null && ToolUtils.isMainProcess(this)) {
            Intent intent = new Intent("com.ss.android.common.app.action.request_fail");
            intent.putExtra("response_show_type", data.type);
            intent.putExtra("response_exception_code", data.errcode);
            intent.putExtra("response_exception_message", data.errmsg);
            intent.putExtra("response_exception_title", data.errtitle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
