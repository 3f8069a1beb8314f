/*
 * Keeps a list of plugin update and delete records and drives their download and install. One
 * instance per process is created through init. It loads saved records from shared preferences
 * and, in the MAIN process only, asks a remote endpoint which plugins to update or delete. It
 * merges that answer with the cached records, saves the result, and then posts a message to a
 * main-looper handler that installs plugins and starts downloads. Download callbacks are reposted
 * to the same handler, which updates and saves the matching record. Connectivity broadcasts
 * restart downloads. Records live in static concurrent maps keyed by package name, which the
 * instance methods and static getters share.
 */
package com.bytedance.common.plugin.framework.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.collection.MessageHandler;
import com.bytedance.article.common.utility.prefs.EditorUtils;
import com.bytedance.article.common.utility.task.TaskRunner;
import com.bytedance.common.plugin.PluginSupport;
import com.bytedance.common.plugin.framework.PluginManager;
import com.bytedance.common.plugin.framework.model.Plugin;
import com.bytedance.common.plugin.framework.model.PluginDeleteRecord;
import com.bytedance.common.plugin.framework.model.PluginUpdateRecord;
import com.bytedance.common.plugin.framework.model.ProcessType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the download listener so that downloader callbacks, which may arrive on worker
 * threads, are turned into handler messages and processed on the main looper.
 */
public class PluginUpdateHelper implements MessageHandler.HandlerCallback, com.bytedance.common.plugin.framework.update.DownloadListener {
    /**
     * Sent as update_version_code when positive. checkUpdate also compares it with each server
     * record's target_version.
     */
    private int updateVersionCode;
    /**
     * Compared through getTypeValue. Only MAIN checks for updates and downloads, and
     * loadAndInstall installs only for type values below MAIN's.
     */
    private ProcessType processType;
    /**
     * Both directories are set by the constructor. loadPage and PluginDownloadTask read them, so
     * they stay null until init has run.
     */
    private static String externalPluginDir = null;
    private static String internalPluginDir = null;

    /**
     * Codes 0 and 1 are handled the same way (install, then download). They only record whether
     * checkUpdate succeeded.
     */
    private static final int HANDLE_LOAD_JSON_TRY_INSTALL = 0;
    private static final int HANDLE_LOAD_JSON_TRY_INSTALL_DEFAULT = 1;
    /**
     * Handled only by logging in handleMsg.
     */
    private static final int HANDLE_PROGRESS_UPDATE = 2;
    private static final int HANDLE_INFO_UPDATE = 3;
    private static final int HANDLE_STATUS_UPDATE = 4;
    /**
     * Filled from preferences by loadData and replaced as a whole by checkUpdate. Being static, it
     * is also what the static getters read.
     */
    private static Map<String, PluginUpdateRecord> updatePluginItems = new ConcurrentHashMap<>();
    private static Map<String, PluginDeleteRecord> deletePluginItems = new ConcurrentHashMap<String, PluginDeleteRecord>();

    private static PluginUpdateHelper instance = null;
    /**
     * Makes loadData run once, unless loadAndInstall is called with true.
     */
    boolean loaded = false;
    protected final MessageHandler handler;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Set while a background check is running. startCheckUpdate returns early while it is true.
     */
    private AtomicBoolean checkingUpdate;
    private Context context;
    private int manifestVersionCode;

    /**
     * Order matters. The callback is stored before loadAndInstall because installPlugins calls
     * callback.onInstall. Then saved records are loaded, a remote check is started (MAIN only),
     * and the receiver is registered last.
     */
    private PluginUpdateHelper(Context context, int updateVersionCode, int manifestVersionCode, ProcessType processType, UpdateCallback callback) {
        // Binding to the main looper makes handleMsg run on the main thread whatever thread sends
        // the message.
        this.handler = new MessageHandler(Looper.getMainLooper(), this);
        this.connectivityReceiver = new ConnectivityReceiver();
        this.checkingUpdate = new AtomicBoolean(false);
        this.context = context;
        this.updateVersionCode = updateVersionCode;
        this.manifestVersionCode = manifestVersionCode;
        this.processType = processType;
        externalPluginDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + this.context.getPackageName() + "/files/plugins";
        internalPluginDir = this.context.getFilesDir() + "/ss_plugins";
        this.callback = callback;
        if (this.callback != null) {
            this.callback.onInit();
        }
        loadAndInstall(false);
        startCheckUpdate();
        // From here on, every connectivity change calls startDownloads.
        this.context.registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Double-checked locking creates the instance once. Later calls return the existing instance
     * and ignore their arguments.
     */
    public static PluginUpdateHelper init(Context context, int updateVersionCode, int manifestVersionCode, ProcessType processType, UpdateCallback callback) {
        if (instance == null) {
            synchronized (PluginUpdateHelper.class) {
                if (instance == null) {
                    instance = new PluginUpdateHelper(context, updateVersionCode, manifestVersionCode, processType, callback);
                }
            }
        }
        return instance;
    }

    /**
     * Throws IllegalStateException if init has not been called yet.
     */
    public static PluginUpdateHelper getInstance() {
        if (null == instance) {
            throw new IllegalStateException("PluginUpdateHelper not init");
        }

        return instance;
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg != null) {
            try {
                switch (msg.what) {
                    case HANDLE_LOAD_JSON_TRY_INSTALL:
                    case HANDLE_LOAD_JSON_TRY_INSTALL_DEFAULT:
                        // Installs with false even after a failed check, so records saved earlier
                        // are still acted on. startDownloads does nothing outside MAIN.
                        installPlugins(false);
                        startDownloads();
                        break;
                    case HANDLE_PROGRESS_UPDATE:
                        try {
                            // Expected layout is {packageName, bytes so far, content length}.
                            if (msg.obj instanceof Object[]) {
                                Object[] objs = (Object[]) msg.obj;
                                String packageName = (String) objs[0];
                                Integer byteSoFar = (Integer) objs[1];
                                Integer contentLength = (Integer) objs[2];
                                if (Logger.debug()) {
                                    Logger.d("PluginUpdateHelper", "packageName = " + packageName + " byteSoFar = " + byteSoFar + " contentLength = " + contentLength);
                                }
                            }
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    case HANDLE_INFO_UPDATE:
                        try {
                            if (msg.obj instanceof Object[]) {
                                // Layout matches onFileInfo, whose third value (an md5) is stored
                                // here as eTag.
                                Object[] objs = (Object[]) msg.obj;
                                String packageName = (String) objs[0];
                                Integer size = (Integer) objs[1];
                                String etag = (String) objs[2];
                                if (Logger.debug()) {
                                    Logger.d("PluginUpdateHelper", "packageName = " + packageName + " size = " + size + " etag = " + etag);
                                }
                                // Only packages already in the map are updated; unknown package
                                // names are ignored.
                                PluginUpdateRecord item = updatePluginItems.get(packageName);
                                if (item != null) {
                                    item.contentLength = size;
                                    item.eTag = etag;
                                    saveItem(item);
                                }
                            }
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    case HANDLE_STATUS_UPDATE:
                        try {
                            if (msg.obj instanceof Object[]) {
                                Object[] objs = (Object[]) msg.obj;
                                String packageName = (String) objs[0];
                                // Layout matches onStatusChanged: {packageName, DownloadStatus}.
                                DownloadStatus status = (DownloadStatus) objs[1];
                                if (Logger.debug()) {
                                    Logger.d("PluginUpdateHelper", "packageName = " + packageName + " DownloadStatus = " + status.getTypeValue());
                                }
                                PluginUpdateRecord item = updatePluginItems.get(packageName);
                                if (item != null) {
                                    item.downloadStatus = status;
                                    saveItem(item);
                                    // The callback fires only for STATUS_SUCCESSFUL, after the new
                                    // status has been saved.
                                    if (callback != null && status == DownloadStatus.STATUS_SUCCESSFUL) {
                                        callback.onPluginDownloaded(item.packageName);
                                    }
                                }
                            }
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    default:
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * loadData adds to the maps without clearing them. A reload with true therefore overwrites
     * entries with the same package name and keeps all others.
     */
    public void loadAndInstall(boolean isDefaultJson) {
        try {
            if (!this.loaded || isDefaultJson) {
                loadData();
                this.loaded = true;
            }

            // Installation here runs only in processes whose type value is below MAIN's. MAIN
            // installs through the handler after its update check.
            if (processType.getTypeValue() < ProcessType.MAIN.getTypeValue()) {
                installPlugins(isDefaultJson);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates the actual install to PluginSupport, then tells the callback which path triggered
     * it.
     */
    private void installPlugins(boolean isDefaultJson) {
        if (Logger.debug()) {
            Logger.d("PluginUpdateHelper", "handleTryInstall");
        }
        PluginSupport.tryInstallPlugins();
        if (callback != null) {
            callback.onInstall(isDefaultJson);
        }
    }

    /**
     * Called from handleMsg and from the connectivity receiver. It needs the MAIN process and
     * adapter permission, and starts a task for each record that reports isReadyToDownload.
     */
    private void startDownloads() {
        if (this.processType == ProcessType.MAIN) {
            try {
                if (Logger.debug()) {
                    Logger.d("PluginUpdateHelper", "handlePluginDownload");
                }
                if (PluginSupport.getAdapter().isDownloadAllowed(this.context) && updatePluginItems != null) {
                    for (Map.Entry<String, PluginUpdateRecord> entry : updatePluginItems.entrySet()) {
                        PluginUpdateRecord item = entry.getValue();
                        if (item != null && item.isReadyToDownload()) {
                            Logger.d("PluginUpdateHelper", "startDownload = " + item.packageName);
                            startDownload(item);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves one record with saveToPrefs(editor, true). saveAll passes false instead and saves its
     * shared editor once through EditorUtils.save.
     */
    private void saveItem(PluginUpdateRecord item) {
        if (item != null) {
            try {
                item.saveToPrefs(getPrefs().edit(), true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null rather than an empty list when no record has a ready APK.
     */
    public static List<PluginUpdateRecord> getUpdatePlugins() {
        List<PluginUpdateRecord> items = null;
        if (updatePluginItems != null) {
            try {
                for (Map.Entry<String, PluginUpdateRecord> entry : updatePluginItems.entrySet()) {
                    PluginUpdateRecord item = entry.getValue();
                    if (item != null && item.isApkReady()) {
                        if (items == null) {
                            items = new ArrayList<PluginUpdateRecord>();
                        }
                        items.add(item);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    /**
     * Returns null for a package with no update record.
     */
    public static PluginUpdateRecord getUpdatePlugin(String packageName) {
        PluginUpdateRecord item = null;
        if (updatePluginItems != null) {
            try {
                item = updatePluginItems.get(packageName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return item;
    }

    /**
     * Returns null rather than an empty list when there are no delete records.
     */
    public static List<PluginDeleteRecord> getDeletePlugins() {
        List<PluginDeleteRecord> items = null;
        if (deletePluginItems != null) {
            try {
                for (Map.Entry<String, PluginDeleteRecord> entry : deletePluginItems.entrySet()) {
                    PluginDeleteRecord item = entry.getValue();
                    if (item != null) {
                        if (items == null) {
                            items = new ArrayList<PluginDeleteRecord>();
                        }
                        items.add(item);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    /**
     * Downloads the update JSON to internalPluginDir/ss_plugin.json and returns its text. The
     * priority is passed through to the adapter. An adapter failure returns "", which checkUpdate
     * treats like an empty response.
     */
    private static String loadPage(int priority, String url) throws Exception {
        File file = new File(internalPluginDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Only logs. The download is still attempted.
        if (!file.isDirectory()) {
            Logger.w("PluginUpdateHelper", "ss_plugin_json dir not exists");
        }

        File targetFile = new File(internalPluginDir, "ss_plugin.json");
        // The old file is removed first so that a failed download cannot leave stale JSON to be
        // read.
        if (targetFile.exists()) {
            targetFile.delete();
        }
        boolean result = PluginSupport.getAdapter().downloadFile(priority, url, internalPluginDir, "ss_plugin.json");
        if (!result) {
            return "";
        }

        return PluginSupport.getAdapter().readFile(targetFile);
    }

    /**
     * Runs on a background thread from doUpdate. Returns true only when the response parses, its
     * message is "success", and the merged maps are saved. Any throwable is logged and gives
     * false.
     */
    boolean checkUpdate() {
        boolean result = false;
        if (this.processType != ProcessType.MAIN) {
            return result;
        }
        if (Logger.debug()) {
            Logger.d("PluginUpdateHelper", "checkUpdate");
        }
        try {
            String updateUrl = PluginSupport.getAdapter().getUpdateUrl();
            if (TextUtils.isEmpty(updateUrl)) {
                return result;
            }

            // LinkedHashMap keeps insertion order, so parameters are appended as
            // update_version_code, manifest_version_code, plugin_items, time.
            Map<String, String> parameters = new LinkedHashMap<>();
            if (this.updateVersionCode > 0) {
                parameters.put("update_version_code", String.valueOf(updateVersionCode));
            }
            if (this.manifestVersionCode > 0) {
                parameters.put("manifest_version_code", String.valueOf(manifestVersionCode));
            }
            List<Plugin> plugins = PluginManager.getPlugins();
            JSONObject pluginItem = null;
            JSONArray pluginItemList = new JSONArray();
            // Each installed plugin becomes an object such as
            // {"package_name":"p","apk_version_code":3}. A plugin that throws while being encoded
            // is skipped.
            for (Plugin plugin : plugins) {
                try {
                    pluginItem = null;
                    if (plugin != null) {
                        pluginItem = new JSONObject();
                        pluginItem.put("package_name", plugin.packageName);
                        pluginItem.put("apk_version_code", plugin.packageInfo.versionCode);
                    }
                    if (pluginItem != null) {
                        pluginItemList.put(pluginItem);
                    }
                } catch (Exception e) {
                }
            }
            // plugin_items is sent only when at least one plugin was encoded.
            if (pluginItemList != null && pluginItemList.length() > 0) {
                parameters.put("plugin_items", pluginItemList.toString());
            }
            parameters.put("time", String.valueOf(System.currentTimeMillis()));
            String appendPar = PluginSupport.getAdapter().appendParams(updateUrl, parameters);
            String jsonResp = loadPage(8192, appendPar);
            if (TextUtils.isEmpty(jsonResp)) {
                return result;
            }

            JSONObject jsonRoot = new JSONObject(jsonResp);
            // getString throws when "message" is missing. The outer catch then returns false.
            String message = jsonRoot.getString("message");
            if (!"success".equals(message)) {
                return result;
            }

            JSONObject data = jsonRoot.getJSONObject("data");
            // optJSONArray gives null when the key is absent. The map below is then still cleared,
            // leaving no update records.
            JSONArray updateArray = data.optJSONArray("update_plugins");
            JSONArray deleteArray = data.optJSONArray("delete_plugins");
            // Results are gathered in a temporary map, so the shared map is only rewritten after
            // the whole array has been parsed.
            Map<String, PluginUpdateRecord> tmpItemMap = new ConcurrentHashMap<String, PluginUpdateRecord>();
            if (updateArray != null) {
                for (int i = 0; i < updateArray.length(); i++) {
                    JSONObject item = updateArray.getJSONObject(i);
                    int targetVersion = item.optInt("target_version");
                    PluginUpdateRecord pluginItem_update = PluginUpdateRecord.fromJson(item);
                    // Example: with updateVersionCode 600, a record with target_version 610 is
                    // skipped and any in-memory record for that package is kept as it is. A record
                    // with 590, or with no target (optInt gives 0), goes on to the merge.
                    if (updateVersionCode <= 0 || updateVersionCode >= targetVersion) {
                        if (pluginItem_update != null && pluginItem_update.isValid()) {
                            if (Logger.debug()) {
                                Logger.d("PluginUpdateHelper", "pluginItem = " + pluginItem_update.packageName);
                            }
                            // When the package is not in memory, the record from
                            // PluginSupport.getLocalUpdateRecord is used for the comparison.
                            PluginUpdateRecord cacheUpdate = updatePluginItems.get(pluginItem_update.packageName);
                            if (cacheUpdate == null) {
                                cacheUpdate = PluginSupport.getLocalUpdateRecord(pluginItem_update.packageName);
                            }
                            // If shouldOverride says the server record wins, it replaces the
                            // cached one. Otherwise the cached record is kept. With neither, the
                            // package is left out.
                            if (pluginItem_update.shouldOverride(cacheUpdate)) {
                                if (Logger.debug()) {
                                    Logger.d("PluginUpdateHelper", "pluginItem shouldStay");
                                }
                                tmpItemMap.put(pluginItem_update.packageName, pluginItem_update);
                            } else if (cacheUpdate != null) {
                                tmpItemMap.put(cacheUpdate.packageName, cacheUpdate);
                            }
                        }
                    } else if (pluginItem_update != null && updatePluginItems.containsKey(pluginItem_update.packageName)) {
                        tmpItemMap.put(pluginItem_update.packageName, updatePluginItems.get(pluginItem_update.packageName));
                    }
                }
            }

            // Packages absent from the response, or not kept above, are dropped from memory here
            // and from preferences by saveAll.
            updatePluginItems.clear();
            updatePluginItems.putAll(tmpItemMap);
            Map<String, PluginDeleteRecord> tmpItemMap_delete = new ConcurrentHashMap<String, PluginDeleteRecord>();
            if (deleteArray != null) {
                for (int i = 0; i < deleteArray.length(); i++) {
                    // Delete records merge the same way, but with no version gate and no local
                    // fallback.
                    PluginDeleteRecord deleteItem = PluginDeleteRecord.fromJson(deleteArray.getJSONObject(i));
                    if (deleteItem != null && deleteItem.isValid()) {
                        PluginDeleteRecord cacheDelete = deletePluginItems.get(deleteItem.packageName);
                        if (deleteItem.shouldOverride(cacheDelete)) {
                            tmpItemMap_delete.put(deleteItem.packageName, deleteItem);
                        } else if (cacheDelete != null) {
                            tmpItemMap_delete.put(cacheDelete.packageName, cacheDelete);
                        }
                    }
                }
            }

            deletePluginItems.clear();
            deletePluginItems.putAll(tmpItemMap_delete);
            if (Logger.debug()) {
                Logger.d("PluginUpdateHelper", "sUpdatePluginItemMap size = " + updatePluginItems.size() + " sDeletePluginItemMap size = " + deletePluginItems.size());
            }
            // Rewrites the whole preferences file from both maps.
            saveAll();
            result = true;
        } catch (Throwable throwable) {
            Logger.w("PluginUpdateHelper", "check update error: " + throwable);
        }
        return result;
    }

    /**
     * Returns early outside MAIN or while a check is in progress. It ensures records are loaded,
     * then runs doUpdate on a TaskRunner background task.
     */
    public void startCheckUpdate() {
        if (processType != ProcessType.MAIN) {
            return;
        }
        if (this.checkingUpdate.get()) {
            return;
        }
        // Locks the same monitor that PluginDownloadTask uses while creating its directory.
        synchronized (this) {
            if (this.loaded == false) {
                loadData();
                this.loaded = true;
            }
        }
        if (Logger.debug()) {
            Logger.d("PluginUpdateHelper", "startCheckUpdate");
        }
        this.checkingUpdate.getAndSet(true);
        TaskRunner.executeInBackground(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... aVoid) {
                try {
                    doUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached whether doUpdate returns or throws, since the exception is caught above,
                // so later calls can start a new check.
                checkingUpdate.getAndSet(false);

                return null;
            }
        }, new Void[0]);
    }

    /**
     * Either outcome posts a message, so install and download still happen when the check fails.
     */
    void doUpdate() {
        if (this.processType != ProcessType.MAIN) {
            return;
        }
        if (Logger.debug()) {
            Logger.d("PluginUpdateHelper", "doUpdate");
        }
        if (checkUpdate()) {
            this.handler.sendEmptyMessage(HANDLE_LOAD_JSON_TRY_INSTALL);
        } else {
            this.handler.sendEmptyMessage(HANDLE_LOAD_JSON_TRY_INSTALL_DEFAULT);
        }
    }

    /**
     * Scans every preference entry. Values under the plugin_update_ and plugin_delete_ prefixes
     * are parsed as JSON strings, and any entry that fails to parse is skipped without logging.
     */
    private void loadData() {
        // load persisted update and delete records
        String pluginItemJson = null;

        Map<String, ?> saveMap = getPrefs().getAll();
        for (Map.Entry<String, ?> entry : saveMap.entrySet()) {
            String saveKey = entry.getKey();
            if (saveKey != null && saveKey.startsWith("plugin_update_")) {
                try {
                    pluginItemJson = (String) entry.getValue();
                    JSONObject pluginItemJsonObject = new JSONObject(pluginItemJson);
                    if (Logger.debug()) {
                        Logger.d("PluginUpdateHelper", "loadData pluginItemJson = " + pluginItemJsonObject);
                    }
                    PluginUpdateRecord item = PluginUpdateRecord.fromJson(pluginItemJsonObject);
                    if (item != null && item.isValid()) {
                        // An update record is taken only when this process's type value is at
                        // least the record's own. A record tagged MAIN is therefore loaded by MAIN
                        // and by processes with larger values.
                        if (processType.getTypeValue() >= item.processType.getTypeValue()) {
                            if (Logger.debug()) {
                                Logger.d("PluginUpdateHelper", "put pluginItem = " + item.packageName);
                            }
                            updatePluginItems.put(item.packageName, item);
                        }
                    }
                } catch (Exception e) {
                }
            } else if (saveKey != null && saveKey.startsWith("plugin_delete_")) {
                try {
                    pluginItemJson = (String) entry.getValue();
                    JSONObject pluginItemJsonObject = new JSONObject(pluginItemJson);
                    if (Logger.debug()) {
                        Logger.d("PluginUpdateHelper", "loadData pluginDeleteJson = " + pluginItemJsonObject);
                    }
                    PluginDeleteRecord item = PluginDeleteRecord.fromJson(pluginItemJsonObject);
                    if (item != null && item.isValid()) {
                        // Delete records are loaded only in processes whose type value is at least
                        // MAIN's.
                        if (processType.getTypeValue() >= ProcessType.MAIN.getTypeValue()) {
                            deletePluginItems.put(item.packageName, item);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private SharedPreferences getPrefs() {
        // Mode 0 is MODE_PRIVATE. From API 11, 4 is MODE_MULTI_PROCESS, which makes the file
        // reload changes written by other processes.
        return this.context.getSharedPreferences("plugin_update_info", Build.VERSION.SDK_INT < 11 ? 0 : 4);
    }

    private void saveAll() {
        if (updatePluginItems != null) {
            try {
                SharedPreferences.Editor editor = getPrefs().edit();
                // Clearing first removes keys for records no longer in either map, before
                // everything current is written back.
                editor.clear();
                for (Map.Entry<String, PluginUpdateRecord> entry : updatePluginItems.entrySet()) {
                    PluginUpdateRecord item = entry.getValue();
                    if (item != null) {
                        item.saveToPrefs(editor, false);
                    }
                }

                for (Map.Entry<String, PluginDeleteRecord> entry : deletePluginItems.entrySet()) {
                    PluginDeleteRecord item = entry.getValue();
                    if (item != null) {
                        item.saveToPrefs(editor, false);
                    }
                }

                EditorUtils.save(editor);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFileInfo(String pluginkey, int size, String md5) {
        if (processType == ProcessType.MAIN) {
            Message msg = handler.obtainMessage(HANDLE_INFO_UPDATE);
            msg.obj = new Object[]{pluginkey, size, md5};
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onProgress(String pluginkey, int byteSoFar, int contentLength) {
        // progress is not forwarded to the handler
        if (processType != ProcessType.MAIN) {
        }
    }

    @Override
    public void onStatusChanged(String pluginkey, DownloadStatus status) {
        if (processType == ProcessType.MAIN) {
            Message msg = handler.obtainMessage(HANDLE_STATUS_UPDATE);
            msg.obj = new Object[]{pluginkey, status};
            handler.sendMessage(msg);
        }
    }

    /**
     * startDownloads repeats the MAIN and permission checks. Any exception here is swallowed so
     * the broadcast never fails.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                try {
                    if (Logger.debug()) {
                        Logger.d("PluginUpdateHelper", "ConnectivityReceiver");
                    }
                    startDownloads();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Creates a new task on each call and stores it on the record before running it in the
     * background. A null record is ignored.
     */
    public void startDownload(PluginUpdateRecord item) {
        if (processType != ProcessType.MAIN) {
            return;
        }
        if (item == null) {
            return;
        }

        item.downloadTask = new PluginDownloadTask(item);
        try {
            TaskRunner.executeInBackground(item.downloadTask);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The field initializer runs before the constructor body, so the constructor's assignment is
     * what remains.
     */
    private UpdateCallback callback = null;

    /**
     * onInit runs in the constructor before any loading. onInstall runs after each install pass
     * with its flag. onPluginDownloaded runs on the main thread once a download reaches
     * STATUS_SUCCESSFUL.
     */
    public interface UpdateCallback {
        void onPluginDownloaded(String packageName);

        void onInit();

        void onInstall(boolean force);
    }

    /**
     * A raw AsyncTask whose result is always null. Progress is reported through the downloader's
     * listener, not through the task.
     */
    class PluginDownloadTask extends AsyncTask {
        private com.bytedance.common.plugin.framework.update.PluginDownloader downloader;
        private volatile PluginUpdateRecord item;
        volatile boolean cancelled;

        /**
         * The downloader is bound to the record's package with this helper as listener, so its
         * callbacks reach onFileInfo and onStatusChanged. A null record throws here.
         */
        public PluginDownloadTask(PluginUpdateRecord item) {
            this.downloader = null;
            this.item = null;
            this.cancelled = false;
            this.item = item;
            this.downloader = new com.bytedance.common.plugin.framework.update.PluginDownloader(PluginUpdateHelper.this.context, this.item.packageName, PluginUpdateHelper.this);
        }

        /**
         * Does nothing without a download URL. Otherwise it downloads to a partial path, moves the
         * file to the final path and reports success.
         */
        protected Void download(Object... params) {
            try {
                if (this.item != null && !TextUtils.isEmpty(this.item.downloadUrl)) {
                    // Directory creation is done under the helper's lock so that concurrent tasks
                    // and startCheckUpdate do not overlap on it.
                    synchronized (PluginUpdateHelper.this) {
                        File file = new File(PluginUpdateHelper.externalPluginDir);
                        if (!file.isDirectory()) {
                            if (!file.mkdirs()) {
                                Logger.e("PluginUpdateHelper", "can not mkdir files dir: " + PluginUpdateHelper.externalPluginDir);
                                return null;
                            }
                        }
                    }

                    String downloadingPath = this.item.getPartDownloadPath(PluginUpdateHelper.externalPluginDir);
                    String pathname = this.item.getDownloadPath(PluginUpdateHelper.externalPluginDir);
                    // apkUri is set to the final path before the download starts, whatever the
                    // outcome.
                    this.item.apkUri = "file://" + pathname;
                    Logger.d("PluginUpdateHelper", "execDownload = " + this.item.packageName);
                    // Passes the eTag and contentLength saved from an earlier onFileInfo call.
                    boolean downloadSuccess = this.downloader.download(this.item.downloadUrl, downloadingPath, this.item.eTag, this.item.contentLength);
                    File pluginFile = new File(pathname);
                    // The final file is deleted before success is checked, so an earlier APK at
                    // that path is removed whatever the outcome.
                    pluginFile.delete();
                    if (downloadSuccess) {
                        File downloadFile = new File(downloadingPath);
                        if (downloadFile.isFile()) {
                            // The result of renameTo is not checked. STATUS_SUCCESSFUL is reported
                            // whenever the partial file exists.
                            downloadFile.renameTo(pluginFile);
                            this.downloader.updateStatus(DownloadStatus.STATUS_SUCCESSFUL);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are only logged, and the task returns null.
                Logger.w("PluginUpdateHelper", "download error: " + e);
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Object status = download(params);
            return status;
        }
    }
}
