/*
 * Decides where captured media is saved and builds related names and paths. getSaveDir prefers a
 * stored directory, then a camera folder found once per process by probing vendor packages and
 * existing folders, then a fixed photo directory, and getSaveHint turns the same choices into
 * user-facing text. The rest derives per-user internal folders, unique temp files and timestamped
 * names, writes a list.txt, and asks the media scanner to index saved files.
 */
package com.lemon.faceu.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lemon.faceu.common.R;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.Constants;
import com.lm.components.utils.AppContext;
import com.lm.components.utils.FileNameUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.IOUtils;
import com.lm.components.utils.LocaleUtils;
import com.lm.components.utils.StringUtils2;
import com.lemon.faceu.sdk.utils.Logger2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class StorageUtil {

    public static String getSaveDir(boolean saveLocal){
        // Config key 20143 holds a chosen directory and empty means none; saveLocal does not
        // affect the result.
        String saveDir = KVSysConfigStorage.getInstance().getString(20143, "");
        if(TextUtils.isEmpty(saveDir)){
            File defaultDir = new File(getDefaultSaveDir());
            // The detected camera folder is used only if it exists now; the fallback
            // Constants.cameraPhotoDir is returned unchecked.
            if (defaultDir.exists())
                saveDir = defaultDir.getAbsolutePath();
            else
                saveDir = Constants.cameraPhotoDir;
        }
        return saveDir;
    }

    public static String getDefaultSaveDir(){
        // After the first call sets the flag, Constants.cameraDir is returned without probing; an
        // empty probe result keeps its existing value.
        if(!dirInitialized){
            String candidate = findCameraDir(AppContext.getAppContext());
            if(!TextUtils.isEmpty(candidate)){
                Constants.cameraDir = candidate;
            }
            dirInitialized = true;
        }
        return Constants.cameraDir;
    }

    //标识默认相机目录是否初始化过
    private static boolean dirInitialized = false;

    // === Public Methods ===========================================================

    /**
     * 根据已安装的厂商包获取相机路径
     * @param context 上下文
     * @return 默认相机路径，为空的时候表示没有找到相机目录
     */
    public static String findCameraDir(Context context){
        String result = "";

        PackageInfo packageInfo;
        int i;
        // Starts at 1, so entry 0 is never probed; the first installed package among entries 1 to
        // 5 stops the loop with i as its index, and a missing package throws and is skipped.
        for(i = 1; i < excludedPackages.length; i++){
            try{
                packageInfo = context.getPackageManager().getPackageInfo(excludedPackages[i], 0);
                if(packageInfo != null){
                    break;
                }
            }catch (Throwable t){
                // 未安装该包，继续查找
            }
        }

        //未匹配到任何厂商包, 则使用默认相机路径
        if(i >= excludedPackages.length) { i = 0; }

        String sdRoot = Constants.sdPath;
        // When nothing matched, i left the loop at 6 and was reset to 0, so case 0 is the generic
        // layout. Each case tries folders under the sd root and leaves the result empty when none
        // exists; case 1, for example, takes /Camera and only otherwise /DCIM.
        switch (i) {
            case 0:
                File tmp = new File(sdRoot, "/DCIM/100MEDIA");
                if(tmp.exists()){
                    result = tmp.getAbsolutePath();
                }
            break;
            case 1:
                tmp = new File(sdRoot, "/Camera");
                if(tmp.exists()){
                    result = tmp.getAbsolutePath();
                    break;
                }else{
                    tmp = new File(sdRoot, "/DCIM");
                    if(tmp.exists()){
                        result = tmp.getAbsolutePath();
                        break;
                    }
                }
                break;
            case 2:
                tmp = new File(sdRoot, "/DCIM/100ANDRO");
                if(tmp.exists()){
                    result = tmp.getAbsolutePath();
                }
                break;
            case 3:
                tmp = new File(sdRoot, "/Camera");
                if(tmp.exists()){
                    result = tmp.getAbsolutePath();
                }
                break;
            case 4:
                tmp = new File(sdRoot, "/相机");
                if(tmp.exists()){
                    result = tmp.getAbsolutePath();
                    break;
                }else{
                    tmp = new File(sdRoot, "/相机/照片");
                    if(tmp.exists()){
                        result = tmp.getAbsolutePath();
                        break;
                    }
                }
                break;
            case 5:
                tmp = new File(sdRoot, "/照相机/Camera");
                if(tmp.exists()){
                    result = tmp.getAbsolutePath();
                }
                break;
            default:
                result = "";
                break;
        }

        return result;
    }

    public static String getSaveHint(boolean saveLocal){
        String saveLocalDir = KVSysConfigStorage.getInstance().getString(20143, "");
        // With nothing stored, an existing camera folder is shown relative to the sd root: with
        // sdPath /sdcard and camera folder /sdcard/DCIM/Camera the suffix is /DCIM/Camera.
        if(TextUtils.isEmpty(saveLocalDir)){
            String hint;
            File defaultCameraDir = new File(getDefaultSaveDir());
            if (defaultCameraDir.exists()) {
                hint = AppSettings.getInstance().getContext().getString(R.string.str_save_to)
                        + getDefaultSaveDir().replace(Constants.sdPath, "");

            } else {
                hint = AppSettings.getInstance().getContext().getString(R.string.str_save_to)
                        + "/DCIM/Camera";

            }
            return hint;
        }

        if(Constants.cameraPhotoDir.equals(saveLocalDir)){
            return AppSettings.getInstance().getContext().getString(R.string.str_save_to) + "/DCIM/Camera";

        }
        if(Constants.appRootSdDir.equals(saveLocalDir)){
            if(LocaleUtils.isFiuFiuBuild()){
                return AppSettings.getInstance().getContext().getString(R.string.str_save_to) + "/FiuFiu/FiuFiu";
            }else{
                return AppSettings.getInstance().getContext().getString(R.string.str_save_to) + "/FaceU/FaceU";
            }
        }
        // Only the currently detected camera folder matches here; a stored path matching none of
        // the known folders gets the save-failed text.
        if(getDefaultSaveDir().equals(saveLocalDir)){
            return AppSettings.getInstance().getContext().getString(R.string.str_save_to_camera_dir);
        }

        //目录异常，取默认值
        return AppSettings.getInstance().getContext().getString(R.string.str_save_failed);
    }


    /**
     * 生成文件名
     * @return faceu_yyyyMMddHHmmss
     */
    public static String generateFileName(){
        // Fourteen digits from year to second in the device time zone; Locale.US keeps them ASCII
        // whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date currentDate = new Date(System.currentTimeMillis());
        return "faceu_" + sdf.format(currentDate);
    }

    public static String generateFileNameWithTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        Date currentDate = new Date(System.currentTimeMillis());
        // A negative timestamp is written as 0, e.g. -5 yields faceu_0_ followed by the current
        // time digits; the timestamp never feeds the time part.
        if (timestamp < 0) {
            timestamp = 0;
        }
        return "faceu_" + timestamp + "_" + sdf.format(currentDate);
    }


    /**
     * 字符串哈希算法函数
     * @param input 输入字符串
     * @return 输出哈希字符串
     */
    @NonNull
    public static String hashString(String input){
        return FileNameUtils.hash(input);
    }

    /**
     * 获取app内部的数据文件保存目录，该目录不会受存储卡的状态影响，且用户卸载app后数据将被清除
     * @return  /data/data/%pkgName/[FaceU/FiuFiu]
     */
    public static String getAppInternalDir(){
        String dataPath = AppSettings.getInstance().getContext().getApplicationInfo().dataDir;

        String dirFullPath;
        if(LocaleUtils.isFiuFiuBuild()){
            dirFullPath = dataPath + "/FiuFiu";
        }else{
            dirFullPath = dataPath + "/FaceU";
        }
        // A failed ensureDir is only logged; the path is returned either way, so callers cannot
        // tell from the result.
        boolean succ = StringUtils2.ensureDir(dirFullPath);
        if(!succ){
            Logger2.e(TAG, "create app internal directory failed!|dir:" + dirFullPath);
        }
        return dirFullPath;
    }

    /**
     * Returns the int stored under keyStr in the private "user" preferences, where -1 means
     * absent; on first use it stores the current time in tenths of a second, and the int cast
     * keeps only its low 32 bits.
     */
    private static int getUserKey(Context context, String keyStr){
        SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        int result = sp.getInt(keyStr, -1);
        if(result != -1){
            return result;
        }
        result = (int)(System.currentTimeMillis() / 100);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(keyStr + "", result);
        // commit writes synchronously, so the key is persisted before getUserDir hashes it into a
        // folder name.
        editor.commit();

        return result;
    }

    /**
     * 获取用户数据文件保存目录(app内部), 对相同用户保证返回相同的目录
     */
    public static String getUserDir(Context context, String userIdentify){
        // The folder name hashes the identity joined with its stored key, so the same identity
        // gets the same folder while the preferences survive; clearing them makes a new key and a
        // new folder.
        String userDirName = StorageUtil.hashString(userIdentify + "_" + getUserKey(context, userIdentify));

        String userDir = StorageUtil.getAppInternalDir() + "/" + userDirName;

        boolean succ = StringUtils2.ensureDir(userDir);
        if(!succ){
            Logger2.e(TAG, "create user directory failed!|+dir:" + userDir);
        }

        return userDir;
    }

    public static File createTempFile(String dir, String format){
        StringUtils2.ensureDir(dir);
        File tempFile;
        // Retries until a hash of the time and a random number below 1000000 names no existing
        // file; the File is returned without being created, and format is appended as given, e.g.
        // ".jpg".
        while (true) {
            String fileName = FileNameUtils.hash(System.currentTimeMillis()+ "-" + random.nextInt(1000000)) + format;
            tempFile = new File(dir + "/" + fileName);
            if (!tempFile.exists()) {
                return tempFile;
            }
        }

    }

    // ===  Media Scanner Methods ===================================================

    /**
     * 让文件显示在相册中
     * @param filePath 传入全路径
     */
    public static void scanFile(String filePath) {
        Context context = AppSettings.getInstance().getContext();
        scanFileToMedia(context, filePath);
    }

    /**
     * 让文件显示在相册中
     * @param context 上下文
     * @param filePath 传入全路径
     */
    private static void scanFileToMedia(Context context, String filePath){
        if(context == null){
            Logger2.e(TAG, "scanFileToMediaSotre context is null");
            return;
        }
        if(TextUtils.isEmpty(filePath)){
            return;
        }
        scanFileInternal(context, filePath);
    }

    //扫描文件
    private static void scanFileInternal(Context context, String filePath){
        if(context == null){
            Logger2.e(TAG, "scanFileToMediaSotre context is null");
            return;
        }

        // The scan is asynchronous and its callback only logs, so callers get no signal when
        // indexing ends; a missing file is logged and skipped.
        File localFile = new File(filePath);
        if(localFile.exists()){
            MediaScannerConnection.scanFile(context,
                    new String[]{localFile.getAbsolutePath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener(){
                        public void onScanCompleted(String path, Uri uri){
                            Logger2.i(TAG, "scan completed:%s", path);
                        }

                    }
            );
        }else{
            Logger2.e(TAG, "scan file, but file is empty");
        }
    }

    /**
     * 将文件写入到目录 dirPath/list.txt中
     * @param dirPath 写入的路径
     * @param lines 被写入到目录的文件字符串
     * @return 返回list.txt的路径，失败时返回"/"
     */
    public static String writeListFile(String dirPath, List<String> lines) {
        // Starts as the "/" failure value and is replaced only after every line was written; a
        // null file from FileUtils.createFile is turned into an exception so it takes the same
        // path.
        String targetPath = "/";

        BufferedOutputStream bufferedOutputStream = null;
        try {
            File listTxt = FileUtils.createFile(dirPath, "list.txt");

            if (listTxt == null) {
                throw new Exception("create file failed");
            }

            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(listTxt));


            for (String line : lines) {
                String log = "file '" + line + "'";
                // Each entry becomes one line of the form file 'entry'.
                bufferedOutputStream.write(("file '" + line + "'\n").getBytes());
                Logger2.i(TAG, "Writing to list file: " + log);
            }

            targetPath = listTxt.getAbsolutePath();
            return targetPath;

        } catch (final Exception e) {
            Logger2.i(TAG, "writeLinesToFile failed!", e);
            targetPath = "/";
        } finally {
            // Runs on both the return and the exception path, so the stream is closed either way.
            IOUtils.safeClose(bufferedOutputStream);
        }

        return targetPath;
    }

    /**
     * Order matters: the index of the first installed package picks the folder layout in
     * findCameraDir's switch, and entry 0 is never probed.
     */
    private static final String[] excludedPackages = new String[]{
            "com.htc",
            "com.meizu.mstore",
            "com.sonyericsson.android.camera",
            "com.yulong.android.settings.backup",
            "com.bbk.account",
            "com.gionee.account"
    };

    private static final String TAG = "FuStorageUtil";

    static Random random = new Random(System.currentTimeMillis());
}
