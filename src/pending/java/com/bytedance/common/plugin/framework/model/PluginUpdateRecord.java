/*
 * Describes a plugin update: where the apk comes from, its expected MD5, the proxy and plugin
 * classes, process and resource settings, and the download's progress. It is saved as JSON under
 * "plugin_update_<packageName>" and read back with fromJson. isValid checks it against the
 * PluginManager registry, and shouldOverride compares it with an earlier record before it replaces
 * that record. isApkReady and isReadyToDownload decide whether the apk still has to be fetched.
 * They check the installed plugin from PluginRegistry first, then the local file named by apkUri.
 */
package com.bytedance.common.plugin.framework.model;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.plugin.PluginManager;
import com.bytedance.common.plugin.framework.PluginRegistry;
import com.bytedance.common.plugin.framework.update.DownloadStatus;
import com.bytedance.common.plugin.framework.util.PluginUtil;

import java.io.File;

import org.json.JSONObject;

public class PluginUpdateRecord extends PluginRecord {

    /**
     * apk uri
     */
    public String apkUri;
    /**
     * apk md5
     */
    public String apkMd5;
    /**
     * 代理类
     */
    public String proxyClass;
    /**
     * 真实类
     */
    public String pluginClass;
    /**
     * 进程后缀
     */
    public String processNameSuffix;
    /**
     * 下载文件大小
     */
    public Integer contentLength;
    /**
     * 下载文件 eTag
     */
    public String eTag;
    /**
     * 下载地址
     */
    public String downloadUrl = null;
    /**
     * 下载状态
     */
    public DownloadStatus downloadStatus = DownloadStatus.STATUS_PENDING;
    /**
     * 资源类型
     */
    public ResourceType resourceType;
    /**
     * 进程来源
     */
    public ProcessType processType;
    /**
     * 下载任务
     */
    public AsyncTask downloadTask;

    /**
     * contentLength, eTag, downloadUrl and downloadTask are not set here, and downloadStatus
     * starts as STATUS_PENDING.
     */
    public PluginUpdateRecord(String packageName, String apkUri, String proxyClass, String pluginClass,
                              Integer versionCode, String apkMd5, ResourceType resourceType, ProcessType processType, String processNameSuffix) {
        super(packageName, versionCode);
        this.apkUri = apkUri;
        this.proxyClass = proxyClass;
        this.pluginClass = pluginClass;
        this.apkMd5 = apkMd5;
        this.resourceType = resourceType;
        this.processType = processType;
        this.processNameSuffix = processNameSuffix;
    }

    @Override
    protected String getKey() {
        return "plugin_update_" + packageName;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("package_name", packageName);
            obj.put("apk_uri", apkUri);
            obj.put("proxy_class", proxyClass);
            obj.put("plugin_class", pluginClass);
            obj.put("apk_version_code", versionCode);
            obj.put("apk_md5", apkMd5);
            obj.put("resources_type", resourceType.getTypeValue());
            obj.put("process_type", processType.getTypeValue());
            obj.put("process_name_suffix", processNameSuffix);
            obj.put("content_length", contentLength);
            obj.put("e_tag", eTag);
            obj.put("download_url", downloadUrl);
            obj.put("download_status", downloadStatus.getTypeValue());
        } catch (Exception e) {
        }
        return obj;
    }

    /**
     * Unknown or missing enum values fall back to defaults: APP for the resource type, OTHER for
     * the process type, STATUS_PENDING for the download. Missing strings become empty and missing
     * numbers 0, so a record without its version, MD5 or class names fails isValid.
     */
    public static PluginUpdateRecord fromJson(JSONObject object) {
        PluginUpdateRecord data = null;

        try {
            if (object != null) {
                String packageName = object.optString("package_name");
                String warningUri = object.optString("apk_uri");
                String proxyClass = object.optString("proxy_class");
                String pluginClass = object.optString("plugin_class");
                Integer versionCode = object.optInt("apk_version_code");
                String apkMd5 = object.optString("apk_md5");
                Integer resourceType = object.optInt("resources_type");
                ResourceType resourceEnum = ResourceType.APP;
                if (resourceType.intValue() == ResourceType.PLUGIN.getTypeValue()) {
                    resourceEnum = ResourceType.PLUGIN;
                }
                Integer processType = object.optInt("process_type");
                ProcessType processEnum = ProcessType.OTHER;
                if (processType.intValue() == ProcessType.WORK.getTypeValue()) {
                    processEnum = ProcessType.WORK;
                } else if (processType.intValue() == ProcessType.MAIN.getTypeValue()) {
                    processEnum = ProcessType.MAIN;
                }
                String processNameSuffix = object.optString("process_name_suffix");

                data = new PluginUpdateRecord(packageName, warningUri, proxyClass, pluginClass, versionCode, apkMd5, resourceEnum, processEnum, processNameSuffix);

                data.contentLength = object.optInt("content_length");
                data.eTag = object.optString("e_tag");
                // A download URL that was never stored comes back as an empty string, not null.
                data.downloadUrl = object.optString("download_url");
                Integer downloadStatus = object.optInt("download_status");
                DownloadStatus downloadEnum = DownloadStatus.STATUS_PENDING;
                if (downloadStatus.intValue() == DownloadStatus.STATUS_RUNNING.getTypeValue()) {
                    downloadEnum = DownloadStatus.STATUS_RUNNING;
                } else if (downloadStatus.intValue() == DownloadStatus.STATUS_PAUSED.getTypeValue()) {
                    downloadEnum = DownloadStatus.STATUS_PAUSED;
                } else if (downloadStatus.intValue() == DownloadStatus.STATUS_FAILED.getTypeValue()) {
                    downloadEnum = DownloadStatus.STATUS_FAILED;
                } else if (downloadStatus.intValue() == DownloadStatus.STATUS_SUCCESSFUL.getTypeValue()) {
                    downloadEnum = DownloadStatus.STATUS_SUCCESSFUL;
                }
                data.downloadStatus = downloadEnum;
            }
        } catch (Exception e) {
        }

        return data;
    }

    @Override
    public boolean isValid() {
        return super.isValid()
                && (!TextUtils.isEmpty(proxyClass) && !TextUtils.isEmpty(pluginClass) && !TextUtils.isEmpty(apkMd5))
                && isMatchingRegistered();
    }

    /**
     * 是否与注册表一致
     *
     * @return 是否一致，不一致的更新记录不可更新
     */
    public boolean isMatchingRegistered() {
        // False when the package has no registry entry. Package name, proxy class, resource type
        // and process type must all match; the plugin class is not compared. The suffix is
        // compared only when this record has one, so an empty suffix matches any registered
        // suffix.
        boolean match = false;
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(proxyClass) && resourceType != null && processType != null) {
            PluginManager.PluginEntry entry = PluginManager.registeredPlugins.get(packageName);

            if (entry != null) {
                match = packageName.equals(entry.packageName) && proxyClass.equals(entry.proxyClass)
                        && resourceType == entry.resourceType && processType == entry.processType;

                if (!TextUtils.isEmpty(processNameSuffix)) {
                    match = match && processNameSuffix.equals(entry.processNameSuffix);
                }
            }
        }
        return match;
    }

    @Override
    public boolean shouldOverride(PluginRecord record) {
        /**
         * 版本不低于原记录、md5 不同，且 proxy/plugin/process/resource 一致的情况下，可以覆盖
         */
        if (record == null) {
            // With no earlier record, or one of another record type, the update always wins.
            return true;
        } else {
            if (record instanceof PluginUpdateRecord) {
                PluginUpdateRecord data = (PluginUpdateRecord) record;
                // An empty suffix on this record skips the suffix comparison. An identical MD5
                // rejects the update: version 5 with MD5 A does not replace version 4 with MD5 A,
                // but does replace version 4 with MD5 B.
                if (((TextUtils.isEmpty(processNameSuffix) || processNameSuffix.equals(data.processNameSuffix))
                        && !isDifferent(proxyClass, data.proxyClass)
                        && !isDifferent(pluginClass, data.pluginClass)
                        && resourceType == data.resourceType
                        && processType == data.processType
                        && data.versionCode <= versionCode)
                        && apkMd5 != null && !apkMd5.equals(data.apkMd5)) {
                    // When the update wins, the earlier record's downloaded file is deleted if its
                    // apkUri is a file URI. Errors while deleting are ignored and do not stop the
                    // override.
                    try {
                        if (!TextUtils.isEmpty(data.apkUri)) {
                            Uri uri = Uri.parse(data.apkUri);
                            if ("file".equals(uri.getScheme())) {
                                String path = uri.getPath();
                                File fileApk = new File(path);
                                if (fileApk.exists()) {
                                    fileApk.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否需要下载：本地 apk 未就绪且没有进行中的下载任务
     */
    public boolean isReadyToDownload() {
        // A download is needed only when the apk is not ready and either no task is attached or
        // the attached task has FINISHED. A pending or running task blocks a new start.
        return !isApkReady() && (downloadTask == null || (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.FINISHED));
    }

    /**
     * 下载已完成，且已安装插件或本地文件的 md5 与记录一致
     *
     * @return true apk 已就绪
     */
    public boolean isApkReady() {
        // Only a record marked STATUS_SUCCESSFUL can be ready. If the installed plugin's apk has
        // the expected MD5, the file at apkUri is never read; otherwise a file URI whose file
        // hashes to apkMd5 also counts. Any exception gives false.
        try {
            if (Logger.debug()) {
                Logger.d("PluginUpdateHelper", "isReady downloadStatus = " + this.downloadStatus);
            }
            if (this.downloadStatus == DownloadStatus.STATUS_SUCCESSFUL) {
                // 比较已安装插件的 md5
                Plugin plugin = PluginRegistry.getPlugin(packageName);
                if (Logger.debug()) {
                    Logger.d("PluginUpdateHelper", "isReady plugin = " + plugin);
                }
                if (plugin != null) {
                    String pluginPath = plugin.getApkPath();
                    File pluginFile = new File(pluginPath);
                    String pluginMd5 = PluginUtil.fileToMD5(pluginFile);
                    if (Logger.debug()) {
                        Logger.d("PluginUpdateHelper", "PluginPath = " + pluginPath + " PluginMd5 = " + pluginMd5);
                    }
                    if (pluginFile.exists() && this.apkMd5.equals(pluginMd5)) {
                        return true;
                    }
                }

                if (TextUtils.isEmpty(this.apkUri)) {
                    return false;
                }
                Uri uri = Uri.parse(apkUri);
                if (Logger.debug()) {
                    Logger.d("PluginUpdateHelper", "isReady uri = " + uri);
                }
                // 检查 apkUri 指向的本地文件
                if ("file".equals(uri.getScheme())) {
                    String path = uri.getPath();
                    File pluginFile = new File(path);
                    String pluginMd5 = PluginUtil.fileToMD5(pluginFile);
                    if (Logger.debug()) {
                        Logger.d("PluginUpdateHelper", "path = " + path + " fileMd5 = " + pluginMd5);
                    }
                    if (pluginFile.exists() && this.apkMd5.equals(pluginMd5)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isDifferent(String first, String second) {
        // A null first value always counts as different, even when both are null. So a record with
        // a null class name never replaces another.
        if (first == null || !first.equals(second)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 文件名用 md5 值做区分
     */
    public String getDownloadPath(String parent) {
        // For parent "/data/x" and MD5 "abc" this gives "/data/x/plugin_abc.pl", so two records
        // with the same MD5 share one file.
        if (TextUtils.isEmpty(parent)) {
            return null;
        }
        StringBuilder builder = new StringBuilder(parent);
        builder.append("/").append("plugin_").append(apkMd5).append(".pl");
        return builder.toString();
    }

    /**
     * The same name with ".part" added, e.g. "/data/x/plugin_abc.pl.part". An empty parent gives
     * null, as in getDownloadPath.
     */
    public String getPartDownloadPath(String parent) {
        if (TextUtils.isEmpty(parent)) {
            return null;
        }
        StringBuilder builder = new StringBuilder(parent);
        builder.append("/").append("plugin_").append(apkMd5).append(".pl.part");
        return builder.toString();
    }
}
