/*
 * Models one plugin package: its apk, optimized and private data directories, and its parsed
 * package info, plus the install, check, load, uninstall and proxy setup steps that work on those
 * directories. A static registry keyed by package name holds the per-plugin settings read by
 * setEnabled, initPlugin and the process checks. install copies the apk to
 * pluginDir/<packageName>.apk, then empties and recreates the other two directories before handing
 * them to PluginInstaller. isInstalled checks that same layout, and loadPlugin refuses to load
 * unless it passes. initPlugin needs a registry entry for this package and does nothing without
 * one.
 */
package com.bytedance.common.plugin.framework.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.reflect.Reflect;
import com.bytedance.common.plugin.PluginManager;
import com.bytedance.common.plugin.baseface.BasePlugin;
import com.bytedance.common.plugin.baseface.BaseProxy;
import com.bytedance.common.plugin.framework.loader.PluginInstaller;
import com.bytedance.common.plugin.framework.loader.PluginLoader;
import com.bytedance.common.plugin.framework.util.FileUtils;
import com.bytedance.common.plugin.framework.util.PluginUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {

    /**
     * 插件安装目录, 插件的 apk 放在这里
     */
    public final String pluginDir;
    /**
     * 插件优化文件目录
     */
    public final String optimizedDir;
    /**
     * 插件内包名
     */
    public final String packageName;
    /**
     * 插件内包信息
     */
    public final PackageInfo packageInfo;
    /**
     * 插件应用信息
     */
    public final ApplicationInfo applicationInfo;
    /**
     * 静态包名私有目录
     */
    public final String dataDir;



    /**
     * 插件注册表
     */
    public static final Map<String, PluginConfig> plugins = new HashMap<String, PluginConfig>();

    /**
     * 插件资源
     */
    public Resources resources;
    /**
     * 插件代理
     */
    public BaseProxy proxy;

    /**
     * Per-package settings. initPlugin uses packageName as a class name and calls its inst method,
     * and it instantiates pluginClass. processType and processNameSuffix decide where
     * canRunInProcess lets the plugin run.
     */
    public static class PluginConfig {
        public String packageName;
        public String pluginClass;
        /**
         * The constructor always overwrites this default, so passing null leaves enabled null
         * rather than true.
         */
        public Boolean enabled = true;
        public ResourceType resourceType;
        public ProcessType processType;
        public String processNameSuffix;

        public PluginConfig(String packageName, String pluginClass, ResourceType resourceType, ProcessType processType, String processNameSuffix, Boolean enabled) {
            this.packageName = packageName;
            this.pluginClass = pluginClass;
            this.resourceType = resourceType;
            this.processType = processType;
            this.processNameSuffix = processNameSuffix;
            this.enabled = enabled;
        }
    }

    /**
     * Only changes an entry that is already registered; an unknown package name is ignored and no
     * config is created.
     */
    public static void setEnabled(String packageName, Boolean enabled) {
        PluginConfig config = plugins.get(packageName);
        if (config != null) {
            config.enabled = enabled;
        }
    }

    /**
     * Paths are stored as given and never normalized; every later method builds file locations by
     * joining them with "/" and the apk name.
     */
    public Plugin(String packageName, String pluginDir, String optimizedDir,
                  String dataDir, PackageInfo packageInfo, ApplicationInfo applicationInfo) {
        this.packageName = packageName;
        this.pluginDir = pluginDir;
        this.optimizedDir = optimizedDir;
        this.dataDir = dataDir;
        this.packageInfo = packageInfo;
        this.applicationInfo = applicationInfo;
    }

    /**
     * True only when packageInfo reports exactly this versionCode and the MD5 of
     * pluginDir/<packageName>.apk equals md5. A negative version, an empty md5 or a missing
     * packageInfo returns false before any file is hashed. For example, with
     * packageInfo.versionCode 12, a call with 11 returns false without reading the apk.
     */
    public boolean checkApkMd5(int versionCode, String md5) {
        boolean md5Match = false;
        if (packageInfo != null && versionCode >= 0 && !TextUtils.isEmpty(md5)
                && versionCode == packageInfo.versionCode) {
            String apkFileName = getApkFileName();
            String destApkPath = pluginDir + "/" + apkFileName;
            if (md5.equals(PluginUtil.fileToMD5(new File(destApkPath)))) {
                md5Match = true;
            }
        }
        return md5Match;
    }

    /**
     * Checks run in order and the first failure returns false: all three paths are non-empty and
     * exist as directories, packageInfo is present, the optional version holds, the apk and the
     * optimized zip are valid zips, and the optional MD5 matches. Arguments of unexpected types
     * are ignored.
     */
    public boolean isInstalled(Object... args) {
        if (TextUtils.isEmpty(pluginDir) || TextUtils.isEmpty(optimizedDir) || TextUtils.isEmpty(dataDir)) {
            return false;
        }
        File pluginDirPath = new File(pluginDir);
        File optimizedDirPath = new File(optimizedDir);
        File dataDirPath = new File(dataDir);

        if (!pluginDirPath.exists() || !pluginDirPath.isDirectory() || !optimizedDirPath.exists()
                || !optimizedDirPath.isDirectory() || !dataDirPath.exists() || !dataDirPath.isDirectory()) {
            if (Logger.debug()) {
                Logger.e("Plugin", "Plugin isPluginInstalled = false for dir null");
            }
            return false;
        }

        if (packageInfo == null) {
            if (Logger.debug()) {
                Logger.e("Plugin", "Plugin isPluginInstalled = false for packageInfo null");
            }
            return false;
        } else {
            // If args[0] is an Integer it is a minimum version. Passing 5 when the installed
            // versionCode is 4 fails, while 4 or lower passes.
            if (args != null && args.length > 0 && (args[0] instanceof Integer) && ((Integer) args[0]).intValue() > packageInfo.versionCode) {
                if (Logger.debug()) {
                    Logger.e("Plugin", "Plugin isPluginInstalled = false for version diff");
                }
                return false;
            }
        }

        String apkFileName = getApkFileName(); 
        File destApk = new File(pluginDir + "/" + apkFileName); 
        // The optimized directory must hold <packageName>.apk.classes1.zip, so package "a.b" needs
        // optimizedDir/a.b.apk.classes1.zip. Both files must open as zips; existing is not enough.
        File destZip = new File(optimizedDir + "/" + apkFileName + ".classes1.zip");
        if (!destApk.exists() || !FileUtils.isValidZip(destApk) || !destZip.exists() || !FileUtils.isValidZip(destZip)) {
            if (Logger.debug()) {
                Logger.e("Plugin", "Plugin isPluginInstalled = false for apk or zip vertify error");
            }
            return false;
        }

        // The MD5 check runs last because it reads the whole apk. A null hash from fileToMD5
        // counts as a mismatch.
        if (args != null && args.length > 1 && (args[1] instanceof String)) {
            String md5 = (String) args[1];
            String destApkMd5 = PluginUtil.fileToMD5(destApk);

            if (destApkMd5 == null || !destApkMd5.equals(md5)) {
                if (Logger.debug()) {
                    Logger.e("Plugin", "Plugin isPluginInstalled = false for md5 check error");
                }

                return false;
            }
        }
        if (Logger.debug()) {
            Logger.d("Plugin", "Plugin isPluginInstalled = true");
        }
        return true;
    }

    /**
     * The same location that install writes to and that isInstalled and checkApkMd5 read.
     */
    public String getApkPath() {
        String plgJarKey = getApkFileName();
        String dstPlgPath = pluginDir + "/" + plgJarKey;
        return dstPlgPath;
    }

    /**
     * 通过 uri 获取 apk 并写入指定路径
     */
    public static String copyApkFromUri(Context context, String warningUri, String copyTo) throws Exception {
        // Returns copyTo on success. Returns null when an argument is empty or null or the URI
        // scheme is not "file". Read and write failures go to the caller.
        String apkPath = null;
        if (TextUtils.isEmpty(warningUri) || context == null || TextUtils.isEmpty(copyTo)) {
            return apkPath;
        }
        if (Logger.debug()) {
            Logger.d("Plugin", "Plugin tryCopyPluginApk start");
        }

        Uri uri = Uri.parse(warningUri);
        if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            try {
                InputStream ins = null;
                if (path.startsWith("/android_assets/")) {
                    String apkPlugin = path.substring("/android_assets/".length());
                    if (Logger.debug()) {
                        Logger.d("Plugin", "Plugin tryCopyPluginApk doing");
                    }

                    ins = context.getAssets().open(apkPlugin);
                } else {
                    ins = new FileInputStream(new File(path));
                }
                if (ins != null) {
                    File destFile = new File(copyTo);
                    // Parent directories are created and any existing destination is deleted
                    // first, so the new apk replaces the old file instead of being written over
                    // it.
                    destFile.getParentFile().mkdirs();
                    if (destFile.exists()) {
                        PluginUtil.deleteFile(destFile);
                    }
                    PluginUtil.writeToFile(ins, destFile);
                    apkPath = copyTo;
                    if (Logger.debug()) {
                        Logger.d("Plugin", "Plugin tryCopyPluginApk done");
                    }
                }
            } catch (Exception e) {
                throw e;
            }
        }

        return apkPath;
    }

    /**
     * For package "com.x" this is "com.x.apk"; every apk path in this class is built from it.
     */
    public String getApkFileName() {
        return packageName + ".apk";
    }

    /**
     * 安装插件
     */
    public void install(Context context, String prepareApkPath) throws Exception {
        // Order matters: the apk is copied first, then the optimized and data directories are
        // wiped and recreated empty, and only then does PluginInstaller run on them.
        if (Logger.debug()) {
            Logger.d("Plugin", "Plugin installPlugin start");
        }

        try {
            File pluginDir = new File(this.pluginDir);
            File optimizedDir = new File(this.optimizedDir);
            File dataDir = new File(this.dataDir);

            String apkDstPath = this.pluginDir + "/" + getApkFileName();
            // The copy is skipped when the prepared apk already sits at the install path. Deleting
            // pluginDir in that case would remove the source before it could be copied.
            if (!apkDstPath.equals(prepareApkPath)) {
                if (Logger.debug()) {
                    Logger.d("Plugin", "Plugin sourceApkPath = " + prepareApkPath);
                }

                // The whole plugin directory is cleared, so any other files left there by an
                // earlier install are removed too.
                if (pluginDir.exists()) {
                    PluginUtil.deleteFile(pluginDir);
                }
                pluginDir.mkdirs();
                File prepareFile = new File(prepareApkPath);
                File apkFile = new File(apkDstPath);
                if (!apkFile.exists()) {
                    apkFile.createNewFile();
                }
                PluginUtil.copyFile(prepareFile, apkFile);
            }

            if (optimizedDir.exists()) {
                PluginUtil.deleteFile(optimizedDir);
            }
            optimizedDir.mkdirs();

            if (dataDir.exists()) {
                PluginUtil.deleteFile(dataDir);
            }
            dataDir.mkdirs();

            PluginInstaller.install(context, applicationInfo, optimizedDir, dataDir, false);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 卸载插件
     */
    public void uninstall() {
        // Removes all three directories. It leaves the static registry, resources and proxy as
        // they are.
        if (Logger.debug()) {
            Logger.d("Plugin", "Plugin uninstallPlugin start");
        }

        File pluginDir = new File(this.pluginDir);
        File optimizedDir = new File(this.optimizedDir);
        File dataDir = new File(this.dataDir);

        if (pluginDir.exists()) {
            PluginUtil.deleteFile(pluginDir);
        }
        if (optimizedDir.exists()) {
            PluginUtil.deleteFile(optimizedDir);
        }
        if (dataDir.exists()) {
            PluginUtil.deleteFile(dataDir);
        }
    }

    /**
     * 加载插件
     */
    public Pair<List<File>, File> loadPlugin(Context context) {
        // isInstalled runs with no arguments, so only the directory layout and zip validity are
        // checked, not version or MD5. The result is null when context is null or that check
        // fails; otherwise it is whatever PluginLoader.load returns for the optimized and data
        // directories.
        if (context == null || !isInstalled()) {
            return null;
        }

        if (Logger.debug()) {
            Logger.d("Plugin", "Plugin startPlugin start");
        }

        return PluginLoader.load(context, applicationInfo, new File(optimizedDir), new File(dataDir));
    }

    /**
     * Does nothing when no config is registered for this package. Otherwise proxy is the result of
     * calling inst on the class named by config.packageName, and a new instance of
     * config.pluginClass is attached to it. Reflection errors are printed and rethrown; proxy is
     * already assigned if creating the plugin instance fails afterwards.
     */
    public void initPlugin() throws Exception {
        if (plugins != null) {
            PluginConfig config = plugins.get(packageName);
            if (config != null) {
                try {
                    if (Logger.debug()) {
                        Logger.d("Plugin", "Plugin initPlugin start");
                    }
                    proxy = (BaseProxy) Reflect.on(config.packageName)
                            .call("inst")
                            .get();
                    BasePlugin pluginInternal = (BasePlugin) Reflect.on(config.pluginClass)
                            .create()
                            .get();
                    proxy.setPlugin(pluginInternal);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    /**
     * True only when the config's resourceType is APP and its processType equals the current
     * process type.
     */
    public boolean isAppResourceInProcess(Context context) {
        PluginConfig config = plugins.get(packageName);
        if (config != null && config.resourceType == ResourceType.APP) {
            return isProcessMatched(context);
        }

        return false;
    }

    /**
     * Requires the numeric type values to be equal, unlike canRunInProcess, which accepts any
     * current process whose value is at least as large.
     */
    private boolean isProcessMatched(Context context) {
        PluginConfig config = plugins.get(packageName);
        ProcessType currentProcess = PluginUtil.getProcessType(context);

        if (config != null && config.processType.getTypeValue() == currentProcess.getTypeValue()) {
            return true;
        }

        return false;
    }

    /**
     * Allowed when the current process type value is at least the configured one. Outside a work
     * process that is enough; inside one, the process name must also end with the configured
     * suffix. For example, suffix ":push" allows a work process named "app:push" but not
     * "app:other".
     */
    public static boolean canRunInProcess(Context context, String packageName) {
        PluginConfig config = plugins.get(packageName);
        ProcessType currentProcessType = PluginUtil.getProcessType(context);

        if (config != null && config.processType.getTypeValue() <= currentProcessType.getTypeValue()) {
            String currentProcessName = PluginManager.getInstance().getCurrentProcessName(context);
            if (!PluginUtil.isWorkProcess(currentProcessName)) {
                return true;
            } else {
                if (currentProcessName.endsWith(config.processNameSuffix)) {
                    return true;
                }
            }
        }

        return false;
    }
}
