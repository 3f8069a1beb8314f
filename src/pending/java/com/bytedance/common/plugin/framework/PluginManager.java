/*
 * Manages one process-wide set of host-signed plugin APKs kept under the app's files directory in
 * ss_plugins/<package>/. Construction first restores per-package plugin configs from shared
 * preferences into Plugin.plugins, then scans the plugin directory and registers each APK that
 * passes verification in the static plugins map. installPlugins then reconciles that map with a
 * set of update records, installing, dropping or uninstalling packages. It then loads all plugin
 * dexes in one batch, initialises the plugins, lets each proxy reject itself in the main process,
 * and merges resources. init must succeed before getInstance, and the two maps are shared static
 * state that every step reads and edits.
 */
package com.bytedance.common.plugin.framework;

import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.plugin.PluginHost;
import com.bytedance.common.plugin.framework.loader.PluginLoader;
import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.plugin.framework.model.Plugin;
import com.bytedance.common.plugin.framework.model.PluginUpdateRecord;
import com.bytedance.common.plugin.framework.model.ResourceType;
import com.bytedance.common.plugin.framework.util.PluginUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class PluginManager {
    /**
     * Volatile so the double-checked locking in init publishes a fully constructed manager to
     * other threads.
     */
    private static volatile PluginManager instance;

    /**
     * Base context of the wrapper handed to init; stays null until the constructor runs, and every
     * path helper returns null or bails out while it is.
     */
    private static Context hostContext;
    private static boolean installed = false;

    /**
     * Keyed by plugin package name. A ConcurrentHashMap, so the loops below can remove entries
     * through their iterators while other threads read via getPlugin.
     */
    private static final Map<String, Plugin> plugins = new ConcurrentHashMap<String, Plugin>();
    /**
     * Starts as the base context's Resources and is replaced by the merged plugin-plus-host
     * Resources at the end of loadInstalledPluginRes; hostAssets is re-derived from it there.
     */
    private Resources hostResources;
    private AssetManager hostAssets;

    private Instrumentation instrumentation;
    /**
     * Set once in the constructor and not reassigned here, so it keeps the original host Resources
     * even after getHostResources switches to the merged one.
     */
    private Resources resources;
    private AssetManager assets;

    /**
     * Rejects anything that is not a ContextWrapper, including null, because instanceof is false
     * for null. Configs are restored before the directory scan, and any exception from either step
     * aborts construction.
     */
    private PluginManager(Context paramContext) throws Exception {
        if (paramContext instanceof ContextWrapper) {
            hostContext = ((ContextWrapper)paramContext).getBaseContext();

            this.hostResources = hostContext.getResources();
            this.hostAssets = this.hostResources.getAssets();

            this.resources = hostResources;
            this.assets = hostAssets;

            this.loadProxyPluginFace();
            this.loadInstalledPlugins();
        } else {
            throw new IllegalArgumentException("PluginManager init fail for context is null");
        }
    }

    /**
     * Double-checked locking. If the constructor throws, instance stays null and the exception
     * propagates, so a later init call retries from scratch; calls after a success do nothing.
     */
    public static void init(Context paramContext) throws Exception {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager(paramContext);
                }
            }
        }
    }

    /**
     * Throws instead of returning null when init has not completed successfully.
     */
    public static PluginManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("PluginManager is not init");
        }
        return instance;
    }

    public AssetManager getHostAssets() {
        return this.hostAssets;
    }

    public Resources getHostResources() {
        return this.hostResources;
    }

    public AssetManager getAssets() {
        return this.assets;
    }

    public Resources getResources() {
        return this.resources;
    }

    public ClassLoader getClassLoader() {
        return hostContext == null ? null : hostContext.getClassLoader();
    }

    public Instrumentation getInstrumentation() {
        return this.instrumentation;
    }

    public static Plugin getPlugin(String key) {
        return plugins != null ? plugins.get(key) : null;
    }

    /**
     * Returns a snapshot copy, so later installs or removals do not change a list already handed
     * out.
     */
    public static List<Plugin> getPlugins() {
        return plugins != null ? new ArrayList<Plugin>(plugins.values()) : null;
    }

    /**
     * Rebuilds the in-memory registry from disk. Each subdirectory name is treated as a package
     * name, and the APK is expected at ss_plugins/<pkg>/apk/<pkg>.apk.
     */
    private void loadInstalledPlugins() throws Exception {
        if (Logger.debug()) {
            Logger.d("Plugin", "PluginManager loadInstalledPlugin start");
        }
        String pluginDir = this.getPluginDir();
        if (!TextUtils.isEmpty(pluginDir)) {
            File file = new File(pluginDir);
            if (file.exists() && file.isDirectory()) {
                for (File child : file.listFiles()) {
                    if (child.isDirectory()) {
                        String packageName = child.getName();
                        // For a directory named com.a this yields <files>/ss_plugins/com.a/apk,
                        // then the file com.a.apk inside it. When that file is missing the path
                        // becomes null, and createPlugin returns null for it.
                        String apkPath = pluginDir + "/" + packageName + "/apk";
                        File apkDir = new File(apkPath, packageName + ".apk");
                        if (apkDir.exists()) {
                            apkPath = apkDir.getAbsolutePath();
                        } else {
                            apkPath = null;
                        }
                        Plugin plugin = this.createPlugin(packageName, apkPath);
                        // Verified plugins are registered only when Plugin.canRunInProcess accepts
                        // them for the current process. Others are skipped but their files stay on
                        // disk.
                        if (plugin != null && Plugin.canRunInProcess(hostContext, plugin.packageName)) {
                            plugins.put(packageName, plugin);
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks each plugin's proxy to validate its package, only in the main process. A plugin that
     * fails is marked disabled and removed from the map.
     */
    private void checkPlugins() throws Exception {
        if (plugins != null && plugins.size() > 0) {
            Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
            // In other processes nothing is checked or removed, so the disabled flag these checks
            // store comes only from the main process.
            if (PluginUtil.getProcessType(hostContext) == ProcessType.MAIN) {
                boolean changed = false;
                while (iterator.hasNext()) {
                    Entry<String, Plugin> entry = iterator.next();
                    if (entry == null) {
                        continue;
                    }

                    Plugin plugin = entry.getValue();
                    if (plugin != null && plugin.proxy != null) {
                        boolean canCheck = plugin.proxy.check(plugin.packageName);
                        if (canCheck) {
                            if (Logger.debug()) {
                                Logger.d("Plugin", "plugin check = true");
                            }
                        } else {
                            if (Logger.debug()) {
                                Logger.d("Plugin", "plugin check = false");
                            }
                            // The disabled flag is what removeIfChecked later reads, so a rejected
                            // plugin stays off on later installPlugins calls until its update
                            // record changes.
                            Plugin.setEnabled(plugin.packageName, false);
                            iterator.remove();

                            changed = true;
                        }
                    }
                }

                if (changed) {
                    // Saved once after the loop rather than per removal, and skipped when every
                    // plugin passed.
                    this.saveProxyPluginFace();
                }
            }
        }
    }

    /**
     * Returns true only in the main process, when the stored config for the record's package
     * matches every field of the record and the installed APK's md5 check passes, and that config
     * is disabled. The plugin is then dropped from the map. Any Throwable is swallowed and
     * reported as false, which makes the caller install normally.
     */
    private Boolean removeIfChecked(PluginUpdateRecord item) {
        if (item == null || plugins == null || plugins.size() <= 0) {
            return false;
        }

        if (PluginUtil.getProcessType(hostContext) != ProcessType.MAIN) {
            return false;
        }

        try {
            Plugin plugin = plugins.get(item.packageName);
            if (plugin != null) {
                Plugin.PluginConfig faceItem = Plugin.plugins.get(plugin.packageName);
                // The config's packageName field is compared with the record's proxyClass because
                // installPlugins and loadProxyPluginFace fill that field from the proxy class.
                if (faceItem != null && faceItem.packageName.equals(item.proxyClass) && faceItem.pluginClass.equals(item.pluginClass)
                    && faceItem.resourceType == item.resourceType && faceItem.processType == item.processType
                    && plugin.checkApkMd5(item.versionCode, item.apkMd5)) {
                    if (Logger.debug()) {
                        Logger.d("Plugin", "plugin faceItem.checked = " + faceItem.enabled);
                    }
                    if (!faceItem.enabled) {
                        if (Logger.debug()) {
                            Logger.d("Plugin", "remove package = " + item.packageName + " for checkFalse");
                        }
                        plugins.remove(item.packageName);
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * Builds one merged Resources from the host's asset paths plus every plugin whose resources
     * live in the app, and gives every other installed plugin its own Resources built from its APK
     * alone.
     */
    private void loadInstalledPluginRes() throws Exception {
        if (plugins != null && plugins.size() > 0 && hostAssets != null && hostResources != null) {
            if (Logger.debug()) {
                Logger.d("Plugin", "PluginManager loadInstalledPluginRes start");
            }
            try {
                Resources newPluginHostResources = null;
                boolean isHostAppNeedRes = false;

                LinkedHashSet<String> pluginPathSet = new LinkedHashSet<String>();
                // Seeded by PluginUtil.mergeRes from the host assets before plugin paths are
                // added. The LinkedHashSet keeps that order and drops duplicate paths.
                PluginUtil.mergeRes(hostAssets, pluginPathSet);

                for (Entry<String, Plugin> entry : plugins.entrySet()) {
                    if (entry.getValue() != null) {
                        Plugin plugin = entry.getValue();
                        if (plugin.isInstalled()) {
                            String apkPath = plugin.pluginDir + "/" + plugin.packageName + ".apk";
                            if (Logger.debug()) {
                                Logger.d("Plugin", "apkPath = " + apkPath);
                            }
                            // Plugins with app resources only contribute their path here; their
                            // merged Resources is assigned in the second loop, after it has been
                            // built.
                            if (plugin.isAppResourceInProcess(hostContext)) {
                                pluginPathSet.add(apkPath);
                                isHostAppNeedRes = true;
                            } else {
                                plugin.resources = PluginUtil.makeNewResource(hostResources, apkPath);
                            }
                        }
                    }
                }
                newPluginHostResources = hostResources;
                // The merged Resources is only built when at least one plugin needs it; otherwise
                // the host Resources is reused unchanged.
                if (isHostAppNeedRes) {
                    newPluginHostResources = PluginUtil.makeNewResource(hostResources, pluginPathSet.toArray(new String[pluginPathSet.size()]));
                }

                // Second pass: hands each proxy its final Resources and the host resource map. For
                // an app-resource plugin that is the shared merged object; otherwise it is
                // whatever the first pass stored in plugin.resources.
                for (Entry<String, Plugin> entry : plugins.entrySet()) {
                    if (entry.getValue() != null) {
                        Plugin plugin = entry.getValue();
                        Resources pluginResources = plugin.resources;
                        if (plugin.isAppResourceInProcess(hostContext)) {
                            plugin.resources = newPluginHostResources;
                            pluginResources = newPluginHostResources;
                        }
                        if (plugin.proxy != null) {
                            if (Logger.debug()) {
                                Logger.d("Plugin", "set plugin res = " + pluginResources.toString());
                            }
                            plugin.proxy.setPluginRes(pluginResources, plugin.packageName);

                            plugin.proxy.setHostResMap(PluginHost.hostResMap, plugin.packageName);
                        }
                    }
                }

                if (Logger.debug()) {
                    Logger.d("Plugin",
                        "loaded res = " + newPluginHostResources.toString() + " replace res = " + hostResources.toString());
                }

                // Replacing the host Resources last means the proxies above already hold the same
                // object getHostResources returns from now on.
                hostResources = newPluginHostResources;
                this.hostAssets = hostResources.getAssets();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Order matters. All dexes are loaded before any initPlugin call, and checkPlugins runs before
     * loadInstalledPluginRes. Plugins rejected by their proxy are therefore out of the map and
     * never get resources merged into the host.
     */
    private void startInstalledPlugins() throws Exception {
        if (plugins != null && plugins.size() > 0) {
            if (Logger.debug()) {
                Logger.d("Plugin", "PluginManager startInstalledPlugin start");
            }
            List<Pair<List<File>, File>> pluginApkDexes = new ArrayList<Pair<List<File>, File>>();
            for (Entry<String, Plugin> entry : plugins.entrySet()) {
                if (entry.getValue() != null) {
                    Plugin plugin = entry.getValue();
                    if (plugin.isInstalled()) {
                        Pair<List<File>, File> pluginApkDexPair = plugin.loadPlugin(hostContext);
                        if (pluginApkDexPair != null) {
                            pluginApkDexes.add(pluginApkDexPair);
                        }
                    }
                }
            }

            // Every installed plugin's dex files are loaded in a single PluginLoader.loadDexes
            // call, sharing the ss_plugins/opt directory, which is created on demand.
            File optDir = this.getOptDir();
            PluginLoader.loadDexes(hostContext, pluginApkDexes, optDir);

            for (Entry<String, Plugin> entry : plugins.entrySet()) {
                if (entry.getValue() != null) {
                    Plugin plugin = entry.getValue();
                    if (plugin.isInstalled()) {
                        plugin.initPlugin();
                    }
                }
            }

            this.checkPlugins();
            this.loadInstalledPluginRes();
        }
    }

    /**
     * Yields <filesDir>/ss_plugins; every per-package path in this class is built as this value
     * plus "/" plus the package name.
     */
    private String getPluginDir() {
        return hostContext == null ? null : hostContext.getFilesDir().getAbsolutePath() + "/ss_plugins";
    }

    private File getOptDir() {
        String pluginOptPath = getPluginDir() + "/opt";
        File optDir = new File(pluginOptPath);
        if (!optDir.exists()) {
            optDir.mkdirs();
        }
        return optDir;
    }

    /**
     * Returns null for an empty name or path or a missing context. It also returns null when the
     * APK cannot be parsed, its manifest package differs from the requested name, or its
     * signatures do not match the host's. Each of those failures deletes the package's whole
     * plugin directory. Otherwise the Plugin is given the apk, dex and lib subdirectory paths.
     */
    private Plugin createPlugin(String packageName, String apkPath) throws Exception {
        Plugin plugin = null;
        if (TextUtils.isEmpty(packageName) || hostContext == null || TextUtils.isEmpty(apkPath)) {
            return plugin;
        }

        if (Logger.debug()) {
            Logger.d("Plugin", "PluginManager createPlugin start");
        }

        try {
            String pluginDir = getPluginDir();
            if (!TextUtils.isEmpty(pluginDir)) {
                String pluginApkPath = pluginDir + "/" + packageName + "/apk";
                String pluginDexPath = pluginDir + "/" + packageName + "/dex";
                String pluginLibPath = pluginDir + "/" + packageName + "/lib";
                // Any exception, for example from reading the host's own package info, propagates
                // to the caller.
                PackageInfo packageInfo = PluginUtil.getPkgInfo(hostContext, apkPath);
                if (packageInfo == null) {
                    this.deletePluginDir(packageName);
                } else {
                    ApplicationInfo applicationInfo = PluginUtil.getApplicationInfo(hostContext, apkPath, packageInfo);
                    if (applicationInfo == null) {
                        this.deletePluginDir(packageName);
                    } else {
                        Signature[] sign = packageInfo.signatures;
                        final PackageManager pm = hostContext.getPackageManager();
                        PackageInfo hostInfo = pm.getPackageInfo(hostContext.getPackageName(), PackageManager.GET_SIGNATURES);
                        Signature[] hostSign = hostInfo.signatures;
                        // Both checks guard against an APK placed under another package's
                        // directory or signed by a different key than the host.
                        if (packageName.equals(applicationInfo.packageName) && PluginUtil.signEquals(hostContext, sign, hostSign)) {
                            plugin = new Plugin(packageName, pluginApkPath, pluginDexPath, pluginLibPath, packageInfo, applicationInfo);
                        } else {
                            if (Logger.debug()) {
                                Logger.e("Plugin", "PluginManager vertify error");
                            }

                            this.deletePluginDir(packageName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }

        return plugin;
    }

    /**
     * Runs the plugin's own uninstall before its directory is deleted, while the files are still
     * present.
     */
    private void uninstallPlugin(Plugin plugin) {
        if (plugin != null) {
            plugin.uninstall();
            this.deletePluginDir(plugin.packageName);
        }
    }

    /**
     * Removes the whole ss_plugins/<pkg> tree, including the apk, dex and lib subdirectories.
     */
    private void deletePluginDir(String packageName) {
        File file = new File(this.getPluginDir() + "/" + packageName);
        if (file.exists()) {
            PluginUtil.deleteFile(file);
        }
    }

    /**
     * Reconciles the registry with the given records and then starts all plugins. Records rejected
     * by removeIfChecked are skipped; every other record has its config written with enabled set
     * to true and is installed or kept. Afterwards only packages named by accepted records stay in
     * the map.
     */
    public void installPlugins(Set<PluginUpdateRecord> pluginUpdateRecords) throws Exception {
        if (Logger.debug()) {
            Logger.d("Plugin", "installPluginItems = " + pluginUpdateRecords);
        }

        LinkedHashSet<String> validPackages = new LinkedHashSet<String>();

        for (PluginUpdateRecord item : pluginUpdateRecords) {
            // A record rejected here is not added to validPackages, and it was already removed
            // from the map, so the cleanup loop below never sees it and its files stay.
            Boolean removeIfChecked = this.removeIfChecked(item);
            if (!removeIfChecked) {
                if (Logger.debug()) {
                    Logger.d("Plugin", item.packageName);
                }
                validPackages.add(item.packageName);
                // The config is put in memory before installPlugin, which persists all configs
                // only when it installs a new APK.
                Plugin.plugins.put(item.packageName, new Plugin.PluginConfig(item.proxyClass, item.pluginClass, item.resourceType,
                    item.processType, item.processNameSuffix, true));

                this.installPlugin(item.packageName, item.apkUri, item.versionCode, item.apkMd5);
            }
        }

        // Example: with records {A, B} and map {A, C}, C is not valid. If C's config and the
        // current process are both MAIN, C is uninstalled from disk and its config dropped; in a
        // WORK process C is only removed from this process's map.
        if (plugins != null) {
            ProcessType processType = PluginUtil.getProcessType(hostContext);
            boolean changed = false;
            Iterator<Entry<String, Plugin>> iterator = plugins.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, Plugin> entry = iterator.next();
                if (entry == null) {
                    continue;
                }

                String key = entry.getKey();
                if (!validPackages.contains(key)) {
                    Plugin plugin = entry.getValue();
                    Plugin.PluginConfig faceItem = Plugin.plugins.get(plugin.packageName);
                    // Files are deleted only when both the plugin's config and the current process
                    // are MAIN. In any other case the package is removed only from the map.
                    if (faceItem != null && faceItem.processType == ProcessType.MAIN && processType == ProcessType.MAIN) {
                        if (Logger.debug()) {
                            Logger.d("Plugin", "uninstall plugin = " + key);
                        }
                        this.uninstallPlugin(plugin);
                        Plugin.plugins.remove(key);
                        iterator.remove();

                        changed = true;
                    } else {
                        if (Logger.debug()) {
                            Logger.d("Plugin", "remove plugin = " + key);
                        }
                        // Config and files are kept, so changed stays false and nothing is
                        // persisted for this case.
                        iterator.remove();
                    }
                }
            }

            if (changed) {
                this.saveProxyPluginFace();
            }

            // Starting runs even when nothing changed, so each call reloads dexes, reruns the
            // checks and rebuilds resources for the current map.
            this.startInstalledPlugins();
            installed = true;
        }
    }

    /**
     * Installs or replaces one package. It returns early for empty inputs, for a package not
     * allowed in this process, and for a plugin already installed with the same versionCode and
     * apkMd5.
     */
    private void installPlugin(String packageName, String apkUri, int versionCode, String apkMd5) throws Exception {
        if (TextUtils.isEmpty(packageName) || hostContext == null || TextUtils.isEmpty(apkUri)) {
            return;
        }

        if (!Plugin.canRunInProcess(hostContext, packageName)) {
            return;
        }

        if (Logger.debug()) {
            Logger.d("Plugin", "PluginManager install start packageName = " + packageName);
        }

        Plugin plugin = plugins.get(packageName);
        if (plugin != null && plugin.isInstalled(versionCode, apkMd5)) {
            if (Logger.debug()) {
                Logger.d("Plugin", "PluginManager isPluginInstalled = true");
            }
            return;
        }

        // A stale copy is dropped from the map and disk before the new APK is copied into the same
        // ss_plugins/<pkg>/apk/<pkg>.apk location.
        if (plugin != null) {
            plugins.remove(packageName);
            this.deletePluginDir(packageName);
        }

        String destPath = this.getPluginDir() + "/" + packageName + "/apk/" + packageName + ".apk";
        // The returned path goes through createPlugin's verification. A failed copy or a failed
        // check leaves the package out of the map, with nothing saved.
        String apkPath = Plugin.copyApkFromUri(hostContext, apkUri, destPath);

        plugin = this.createPlugin(packageName, apkPath);
        if (plugin != null) {
            plugin.install(hostContext, apkPath);
            plugins.put(packageName, plugin);

            this.saveProxyPluginFace();
        }
    }

    /**
     * Restores Plugin.plugins from the "proxy_plugin_face" preference, a JSON array of strings in
     * the form key|proxyClass|pluginClass|resourceType|processType|suffix, with an optional
     * seventh field, enabled. A missing or empty preference restores nothing. A non-numeric type
     * field throws NumberFormatException, which aborts construction.
     */
    private void loadProxyPluginFace() throws Exception {
        if (Logger.debug()) {
            Logger.d("Plugin", "loadProxyPluginFace start");
        }
        final SharedPreferences sp = PluginUtil.getPluginPreferences(hostContext);
        final String itemsStr = sp.getString("proxy_plugin_face", "");
        if (TextUtils.isEmpty(itemsStr)) {
            return;
        }

        try {
            final JSONArray jsonArray = new JSONArray(itemsStr);
            final int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                final String pairString = jsonArray.getString(i);

                if (TextUtils.isEmpty(pairString)) {
                    continue;
                }

                if (Logger.debug()) {
                    Logger.d("Plugin", "pairString = " + pairString);
                }

                // String.split drops trailing empty strings, so an entry with an empty suffix and
                // no enabled field ends up with fewer than six parts and is skipped.
                final String[] split = pairString.split("\\|");
                if (split == null || split.length < 6) {
                    continue;
                }

                // Any value other than PLUGIN's type value falls back to APP.
                ResourceType resType = Integer.parseInt(split[3]) == ResourceType.PLUGIN.getTypeValue() ? ResourceType.PLUGIN : ResourceType.APP;
                final int procIndex = Integer.parseInt(split[4]);
                // Unknown process values fall back to OTHER, as does OTHER's own value.
                ProcessType procType = procIndex == ProcessType.OTHER.getTypeValue() ? ProcessType.OTHER
                        : (procIndex == ProcessType.MAIN.getTypeValue() ? ProcessType.MAIN
                        : (procIndex == ProcessType.WORK.getTypeValue() ? ProcessType.WORK : ProcessType.OTHER));
                String suffix = split[5];
                // Entries with only six fields count as enabled; Boolean.parseBoolean turns
                // anything except a case-insensitive "true" into false.
                Boolean enabled = true;
                if (split.length > 6) {
                    enabled = Boolean.parseBoolean(split[6]);
                }
                Plugin.PluginConfig tmp = new Plugin.PluginConfig(split[1], split[2], resType, procType, suffix, enabled);
                Plugin.plugins.put(split[0], tmp);
            }
        } catch (final Exception e) {
            throw e;
        }
    }

    /**
     * Writes every config in Plugin.plugins in the format loadProxyPluginFace reads, always
     * including the enabled field. When the map is empty, nothing is written and the previously
     * stored string stays.
     */
    private void saveProxyPluginFace() throws Exception {
        if (Logger.debug()) {
            Logger.d("Plugin", "saveProxyPluginFace start");
        }
        final SharedPreferences sp = PluginUtil.getPluginPreferences(hostContext);
        SharedPreferences.Editor editor = sp.edit();

        if (Plugin.plugins != null) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (final Entry<String, Plugin.PluginConfig> entry : Plugin.plugins.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    // The key is the package name, so the stored string splits back into split[0]
                    // as the map key on load.
                    final StringBuilder sb = new StringBuilder(entry.getKey());
                    sb.append("|");
                    sb.append(entry.getValue().packageName);
                    sb.append("|");
                    sb.append(entry.getValue().pluginClass);
                    sb.append("|");
                    sb.append(entry.getValue().resourceType.getTypeValue());
                    sb.append("|");
                    sb.append(entry.getValue().processType.getTypeValue());
                    sb.append("|");
                    // A null suffix is appended as the text "null" and is read back later as that
                    // string, not as null.
                    sb.append(entry.getValue().processNameSuffix);
                    sb.append("|");
                    sb.append(entry.getValue().enabled);

                    final String str = sb.toString();
                    if (!TextUtils.isEmpty(str)) {
                        jsonArray.put(str);
                    }
                }
                // The editor is only committed when at least one entry was serialised, through
                // PluginUtil.apply.
                if (jsonArray != null && jsonArray.length() > 0) {
                    editor.putString("proxy_plugin_face", jsonArray.toString());
                    PluginUtil.apply(editor);
                }
            } catch (final Exception e) {
                throw e;
            }
        }
    }
}
