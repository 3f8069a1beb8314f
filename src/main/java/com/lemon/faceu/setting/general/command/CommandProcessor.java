/*
 * Turns developer commands typed as text starting with "//" into actions. These include showing
 * build and device details on a text screen, copying identifiers to the clipboard, writing flags
 * into KVSysConfigStorage, switching debug logging, zipping ANR traces and starting a manual log
 * upload. handleCommand matches the command by prefix and hands it to one static helper, and most
 * helpers end with a toast or a call to showTextInActivity. Debug mode is persisted under config
 * key 22 so that restoreDebugMode can reapply it. Log upload runs in two steps: ManualLogUploader
 * first gets a file key and token from FileTokenRequest, then queues the upload in its callback.
 */
package com.lemon.faceu.setting.general.command;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.lemon.faceu.common.buildinfo.BuildInfo;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.database.StorageManager;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lemon.faceu.common.util.RecentLogs;
import com.lemon.faceu.common.utlis.ChannelUtils;
import com.lemon.faceu.compatibility.SvrDeviceInfo;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.openglfilter.config.DebugConfig;
import com.lemon.faceu.openglfilter.movie.MediaConfig;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.setting.R;
import com.lemon.faceu.setting.log.UploadLogProcessor;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.SerializeUtils;
import com.lm.components.utils.StringUtils2;
import com.lm.components.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommandProcessor {
    /**
     * Branches are tested with startsWith in order, so trailing text is ignored unless a branch
     * parses it; "//versionabc" still shows version info. command is dereferenced directly and
     * must not be null. Returns true only for the first group of commands; unknown commands and
     * the codec and bitrate commands return false.
     */
    public static boolean handleCommand(Context context, String command) {
        String bitrateFlag = "//bitrate=";
        if (command.startsWith("//version")) {
            showVersionInfo(context);
        } else if (command.startsWith("//setdeviceinfo")) {
            // The trimmed text after the keyword becomes the device info; "//setdeviceinfo" alone
            // yields "", which setDeviceInfo turns into null.
            String deviceInfo = command.substring("//setdeviceinfo".length()).trim();
            setDeviceInfo(context, deviceInfo);
        } else if (command.startsWith("//uploadlog")) {
            uploadLog(command);
        } else if (command.startsWith("//getfingerprint")) {
            copyFingerprint(context);
        } else if (command.startsWith("//showerrorlog")) {
            showErrorLog(context);
        } else if (command.startsWith("//showdirection")) {
            setDirectionEnabled(context, true);
        } else if (command.startsWith("//hidedirection")) {
            setDirectionEnabled(context, false);
        } else if(command.startsWith("//enableforcehighphone")) {
            KVSysConfigStorage.getInstance().setInt(20100, 1);
            ToastUtils.makeText(context,"已设置，请重新打开摄像头！", Toast.LENGTH_LONG).show();
        } else if (command.startsWith("//disableforcehighphone")) {
            KVSysConfigStorage.getInstance().setInt(20100, 0);
            ToastUtils.makeText(context,"已设置，请重新打开摄像头！", Toast.LENGTH_LONG).show();
        } else if(command.startsWith("//copyanr")) {
            copyAnr();
        } else if (command.startsWith("//goindebugmode")) {
            enterDebugMode();
        } else if (command.startsWith("//gooutdebugmode")) {
            exitDebugMode();
        } else if (command.startsWith("//gettdid")) {
            copyDeviceIdentifiers(context);
        } else {
            // these commands are applied but still reported as not handled
            if(command.startsWith("//useffmpeg")){
                SvrDeviceInfo.recordConfig.useFFmpeg = true;
                ToastUtils.makeText(context,"已切换到软编",Toast.LENGTH_LONG).show();
            } else if(command.startsWith("//usemediacodec")){
                SvrDeviceInfo.recordConfig.useFFmpeg = false;
                ToastUtils.makeText(context,"已切换到硬编",Toast.LENGTH_LONG).show();
            } else if (command.startsWith("//bitrate")){
                // "//bitrate=8" gives "8". Without "=", indexOf returns -1 and the substring
                // starts at index 9, just past "//bitrate", so "//bitrate8" also gives "8".
                String rateStr = command.substring(command.indexOf(bitrateFlag)+bitrateFlag.length());
                try {
                    int rate = Integer.parseInt(rateStr);
                    // The value is scaled by 1024 * 1024, so 8 becomes 8388608; an empty or
                    // non-numeric string lands in the catch and the toast echoes the raw text.
                    MediaConfig.INSTANCE.setMaxFileSize(rate * 1024 * 1024);
                    ToastUtils.makeText(context, "成功设置码率到" + rate + "M！", Toast.LENGTH_LONG).show();
                } catch (Exception e){
                    ToastUtils.makeText(context, "设置码率到" + rateStr + "失败，请输入数字！", Toast.LENGTH_LONG).show();
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Copies four labelled lines (server device id, user id, install id, SSIDs) to the clipboard,
     * toasts them and also opens them in SimpleTextActivity.
     */
    private static void copyDeviceIdentifiers(Context context) {
        String text = String.format("tdid:%s\nuid:%s\niid:%s\nssid:%s",
                AppLogInfoService.getInstance().getServerDeviceId(),
                LoginUserUtils.INSTANCE.getUserId(),
                AppLogInfoService.getInstance().getInstallId(),
                AppLogInfoService.getInstance().getSSIDs());
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("value", text));
        ToastUtils.makeText(context, String.format("%s 已复制到粘贴板", text), Toast.LENGTH_SHORT).show();
        showTextInActivity(context, text);
    }

    /**
     * Writes 1 or 0 under config key 20095 and flushes before confirming.
     */
    private static void setDirectionEnabled(Context context, boolean enabled) {
        KVSysConfigStorage.getInstance().setInt(20095, enabled ? 1 : 0);
        KVSysConfigStorage.getInstance().flush();
        ToastUtils.makeText(context, context.getString(R.string.str_device_saved), Toast.LENGTH_LONG).show();
    }

    /**
     * "//uploadlog 3" leaves "3" after trimming, so logs for 3 days are requested; the result
     * arrives later in ManualLogUploader.onFileToken.
     */
    static void uploadLog(String command) {
        String days = command.substring("//uploadlog".length()).trim();
        int validDays = StringUtils2.parseInt(days, 1);

        // start upload
        ManualLogUploader mlu = new ManualLogUploader(validDays);
        mlu.start();
    }


    /**
     * Builds five "label: value" lines from android.os.Build and copies them as plain text; unlike
     * copyDeviceIdentifiers it opens no text screen.
     */
    static void copyFingerprint(Context context) {
        String fp = "manufacture: " + Build.MANUFACTURER + "\n" +
                "model: " + Build.MODEL + "\n" +
                "version_release: " + Build.VERSION.RELEASE + "\n" +
                "version_incremental: " + Build.VERSION.INCREMENTAL + "\n" +
                "display: " + Build.DISPLAY + "\n";
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("value", fp));
        ToastUtils.makeText(context, "内容已复制粘贴板！", Toast.LENGTH_LONG).show();
    }



    static void showErrorLog(Context context) {
        String result = com.lemon.faceu.common.util.RecentLogs.getInstance().dumpLogs();
        showTextInActivity(context, result);
    }

    static void showVersionInfo(Context context) {
        StringBuilder info = new StringBuilder();
        String versionName = "";
        try {
            // If the lookup throws, versionName stays "" and the report still opens.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // "[ver   ]" prints versionCode as eight hex digits, so 0x1234 shows as 0x00001234. "[verN
        // ]" appends ".9" to the version name, and tinkerId is wrapped in angle brackets, so an
        // empty value shows as "<>".
        info.append(BuildInfo.info())
                .append("[update_version_code]  ").append(5212).append("\n" )
                .append("[grayVersionCode] ").append(9).append("\n")
                .append("[ver   ] ").append(String.format("0x%08x", Constants.versionCode)).append("\n")
                .append("[ch    ] ").append(ChannelUtils.getChannel(context)).append("\n")
                .append("[verN  ] ").append(versionName).append(".").append(9).append("\n")
                .append("[Manu  ] ").append(Build.MANUFACTURER).append("\n")
                .append("[Model ] ").append(Build.MODEL).append("\n")
                .append("[did   ] ").append(AppLogInfoService.getInstance().getServerDeviceId()).append("\n")
                .append("[tinkerId   ] ").append("<").append(tinkerId).append(">").append("\n");
        showTextInActivity(context, info.toString());
    }

    static void setDeviceInfo(Context context, String deviceInfo) {
        // An empty argument is normalised to null, so key 1 is stored as null rather than "".
        if (deviceInfo == null || deviceInfo.isEmpty()) {
            deviceInfo = null;
        }

        KVSysConfigStorage.getInstance().setString(1, deviceInfo);

        KVSysConfigStorage.getInstance().flush();
        ToastUtils.makeText(context, context.getString(R.string.str_device_saved), Toast.LENGTH_LONG).show();
    }

    /**
     * The text travels as the "text" extra, the key SimpleTextActivity reads back.
     */
    static void showTextInActivity(Context context, String text) {
        Intent intent = new Intent(context, SimpleTextActivity.class);
        intent.putExtra("text", text);
        context.startActivity(intent);
    }

    /**
     * Re-enables debug mode only when key 22 holds 1; when it holds anything else, including the
     * default 0, logging is left untouched.
     */
    public static void restoreDebugMode() {
        boolean needDebug = KVSysConfigStorage.getInstance().getInt(22, 0) == 1;
        if (needDebug) {
            setDebugMode(true);
            Logger2.i("CommandProcessor", "enter into debug mode");
        }
    }

    /**
     * Persists 1 under key 22 first, so restoreDebugMode can bring debug mode back later.
     */
    static void enterDebugMode() {
        KVSysConfigStorage.getInstance().setInt(22, 1);
        setDebugMode(true);
    }

    /**
     * Sets the Logger2 level to 0 when enabled and 2 otherwise, and changes both DebugConfig flags
     * together; storage is not touched here.
     */
    static void setDebugMode(boolean enable) {
        Logger2.setLogLevel(enable ? 0 : 2);
        DebugConfig.debugEnabled = enable;
        DebugConfig.verboseEnabled = enable;
    }




    static void exitDebugMode() {
        KVSysConfigStorage.getInstance().setInt(22, 0);
        setDebugMode(false);
    }

    /**
     * The copying and zipping run on the io scheduler, and the result comes back on the main
     * thread for the toast. No Context is passed in, so the toast uses the one from AppSettings.
     */
    static void copyAnr() {
        Observable.just(1).map(new Function<Integer, Boolean>() {
            @Override
            public Boolean apply(Integer input) throws Exception {
                return zipAnrAsync(input);
            }

            Boolean zipAnrAsync(Integer input) {
                return zipAnrTraces();
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        showCopyResult(aBoolean);
                    }

                    void showCopyResult(Boolean ret) {
                        if (ret) {
                            ToastUtils.makeText(AppSettings.getInstance().getContext(), "已复制anr！", Toast.LENGTH_LONG).show();
                        } else {
                            ToastUtils.makeText(AppSettings.getInstance().getContext(), "复制出错！", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * A missing source is skipped silently and a failed copy is only logged; only successfully
     * copied destinations are added to srcs, so the zip lists only files that were written.
     */
    static void copyAnrFile(List<String> srcs, File s, File d ) {
        if (!s.exists()) {
            return;
        }
        if (FileUtils.copyFile(s, d)) {
            srcs.add(d.getAbsolutePath());
        } else {
            Logger2.e("CommandProcessor", "copy anr file failed");
        }
    }

    /**
     * Looks for traces.txt and traces_1.txt through traces_9.txt under /data/anr, ten candidates
     * in all, copies them into the volatile cache directory, then zips the copies into
     * logDir/anr.zip.
     */
    static boolean zipAnrTraces() {
        List<String> filesToZip = new ArrayList<>();

        // zip traces.txt
        File src = new File("/data/anr", "traces.txt");
        File dst = new File(Constants.volatileCacheDir, "traces.txt");
        copyAnrFile(filesToZip, src, dst);

        // zip traces_N.txt
        for (int i = 1; i < 10; i++) {
            String fn = "traces_" + i + ".txt";
            src = new File("/data/anr", fn);
            dst = new File(Constants.volatileCacheDir, fn);
            copyAnrFile(filesToZip, src, dst);
        }

        // If no file was copied, false is returned and zipFiles is never called.
        if (filesToZip.isEmpty()) {
            return false;
        }

        return FileUtils.zipFiles((String[]) filesToZip.toArray(new String[filesToZip.size()]), FileUtils.joinPath(Constants.logDir, "anr.zip"));
    }


    /**
     * days is fixed at construction, start sends the token request with prefix "manuallog", and
     * onFileToken builds the upload job once the server replies.
     */
    static class ManualLogUploader implements FileTokenRequest.FileTokenListener {
        int days;
        public ManualLogUploader(int days) {
            this.days = days;
        }

        public void start() {
            FileTokenRequest ftr = new FileTokenRequest("manuallog", this);
            ftr.start();
        }

        @Override
        public void onFileToken(boolean ret, String fileKey, String fileToken) {
            Context context = AppSettings.getInstance().getContext();
            if (ret) {
                UploadLogProcessor.UploadParams param = new UploadLogProcessor.UploadParams();
                param.createTime = System.currentTimeMillis();
                param.fileKey = fileKey;
                param.fileToken = fileToken;
                // startDay is today's date as an eight-character yyyyMMdd string in the US locale.
                param.startDay = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                param.validDay = String.valueOf(days);
                param.netLevel = "mobile";

                // data stays null when serialization throws; then only the log line appears, with
                // no upload and no toast.
                byte[] data = null;
                try {
                    data = SerializeUtils.serialize(param);
                } catch (Exception e) {
                    Logger2.e("CommandProcessor", "serialize failed, " + e.getMessage());
                }
                if (data != null) {
                    // The params are stored as a scene of type 1, and startUpload finds the job
                    // through the returned id.
                    long dataId = StorageManager.getInstance().getDataStore().addScene(1, data, 0);
                    UploadLogProcessor lp = new UploadLogProcessor();
                    lp.startUpload(dataId);
                    ToastUtils.makeText(context, context.getString(R.string.str_manual_log_success), Toast.LENGTH_LONG).show();
                }
            } else {
                // Reached for a failed request and also for a reply FileTokenRequest could not
                // parse.
                ToastUtils.makeText(context, context.getString(R.string.str_manual_log_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    private static String tinkerId = "";
}
