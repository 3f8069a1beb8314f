/*
 * Installs a filter bundled in the app's assets. It copies the zip into the common disk cache,
 * unzips it into a temporary directory, moves the resource folder to the filter directory as
 * id_version_d, and deletes the cached zip. The work runs on a background thread, and a small
 * state machine sends the outcome to onLoadSuccess or onLoadFailed, which set the download status
 * and report through LoadCallback. Each instance handles one filter and works on a copy of the
 * given FilterInfo; the callback receives that copy.
 */
package com.lemon.faceu.filter.data.data;

import com.lemon.faceu.common.cache.CacheFactory;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.filter.FilterParamsParser;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.openglfilter.gpuimage.util.ZipHelper;
import com.lemon.faceu.sdk.cache.DiskCache;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.state.StateMachine;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class LocalFilterLoader {

    private static final String TAG = "FilterLoaderLocalData";
    /**
     * Non-null once start has run, which is how a second start is rejected.
     */
    private FilterInfo filterInfo = null;
    private LoadCallback callback;

    /**
     * Put before the zip path to form the string that is hashed into the disk cache key;
     * unzipFromZip and reuseCachedZip must build it the same way to reach the same entry.
     */
    private String mUrlPrefix = "local://";

    private StateMachine stateMachine = new StateMachine();
    private File tempDir;
    private File resourceDir;

    public LocalFilterLoader(){
        // State 0 is the start. execute maps state 1 to success and state 2 to failure, and
        // startUnzipTask dispatches action 0 on success and action 1 on failure.
        stateMachine.addTransition(0, 0, 1);
        stateMachine.addTransition(0, 1, 2);
    }

    public void start(FilterInfo filterInfo, LoadCallback listener){
        // A call with a null filter returns before this field is set, so it does not use up the
        // instance.
        if(this.filterInfo != null)
            throw new RuntimeException("this object can't use twice, please instantiate another object!");

        if(filterInfo == null)
            return;


        // Works on a copy, so the caller sees status and unzip path changes only through the
        // object passed to the callback.
        this.filterInfo = new FilterInfo(filterInfo);
        this.callback = listener;
        execute();
    }

    /**
     * Runs the handler for the current state; dispatchAction calls it again after each transition.
     */
    void execute(){
        switch (stateMachine.getState()){
            case 0:{
                startUnzipTask();
                break;
            }

            case 1:{
                onLoadSuccess();
                break;
            }

            case 2:{
                onLoadFailed();
                break;
            }
        }
    }

    void startUnzipTask(){
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {

                // 判断滤镜是否已经下载过
                String dirPath = Constants.filterDir + "/" + filterInfo.getResourceId() + "_" + filterInfo.getVersion() +"_d";

                // An existing id_version_d directory from an earlier load counts as success
                // without reading the asset.
                File dirFile = new File(dirPath);
                if(dirFile.exists()){
                    filterInfo.setUnzipUrl(dirPath);
                    dispatchAction(0);
                    return;
                }

                // The move and zip deletion run only after a successful unzip; on any failure, the
                // temporary directory is removed if one was created, and then the failure is
                // dispatched.
                if (unzipFromZip() && reuseCachedZip()) {
                    dispatchAction(0);
                } else {
                    if (tempDir != null) {
                        FileUtils.safeDeleteFileOrDir(tempDir.getAbsolutePath());
                    }
                    dispatchAction(1);
                }
            }
        }, "unzip_local_filter");
    }

    boolean unzipFromZip() {
        String strUrl = mUrlPrefix + filterInfo.getZipUrl();

        long filterId = filterInfo.getResourceId();
        String key = StorageUtil.hashString(strUrl);
        if (!copyZipFromAssets(key))
            return false;

        //判断zip目录有效性，并生成解压目标目录
        String outPath = Constants.volatileCacheDir + "/" + filterInfo.getResourceId() + "_" + filterInfo.getVersion();
        // The current time in milliseconds and this object's hash code make the directory name
        // differ between runs and loaders.
        tempDir = new File(outPath + "_temp" + System.currentTimeMillis() + this.hashCode());
        if (tempDir.exists()) {
            FileUtils.safeDeleteFile(tempDir);
        }

        //预解析压缩包，验证完整性
        Map<String, ArrayList<ZipHelper.ZipEntryInfo>> mapFile2Zip = null;
        // The zip is read twice: first to list and check its entries, then reopened for the actual
        // unzip, because the first stream is consumed and closed.
        InputStream is = CacheFactory.openStream(CacheFactory.getCommonCache(), key, null);
        try {
            mapFile2Zip = ZipHelper.getFileList(is);
        } catch (Exception e) {
            Logger2.e(TAG, "Exception on get file list from zip, errorMsg:%s, filterId:%d, url:%s",
                    e.getMessage(), filterId, strUrl);
        }finally {
            IOUtils.safeClose(is);
        }
        // A listing error leaves the map null and fails the load.
        if(mapFile2Zip == null){
            return false;
        }

        //压缩包文件解压到临时目录
        is = CacheFactory.openStream(CacheFactory.getCommonCache(), key, null);
        boolean success = false;
        try {
            // A null stream leaves success false.
            if (null != is){
                ZipHelper.unzip(is, tempDir, mapFile2Zip);
                success = true;
            }
        } catch (Exception e) {
            success = false;
            Logger2.e(TAG, "Exception on unzip " + key + " " + e.getMessage());
        }finally {
            IOUtils.safeClose(is);
        }

        //验证解压是否成功
        if (!success){
            return false;
        }

        // 查找解压后资源文件夹
        File parentDir = tempDir;
        File[] files = parentDir.listFiles();
        if (files == null) {
            Logger2.e(TAG, "unzip file? have not file");
            return false;
        } else if (files.length != 1) {
            Logger2.e(TAG, "zip file have multiple files, count: " + files.length);
        }

        resourceDir = null;
        for (File f : files) {
            if (f.isDirectory()) {
                resourceDir = f;
                break;
            }
        }

        if (resourceDir == null) {
            Logger2.e(TAG, "res folder can't found!");
            return false;
        }

        return true;
    }

    /**
     * Moves the resource folder into place, then drops the zip from the disk cache; a failed move
     * fails the load and keeps the zip.
     */
    boolean reuseCachedZip(){
        // 将解压出的资源目录重命名为id_version_d
        if (!moveUnzipDir()) {
            return false;
        }

        // 删除压缩包
        String strUrl = mUrlPrefix + filterInfo.getZipUrl();
        String key = StorageUtil.hashString(strUrl);
        if (CacheFactory.isCached(CacheFactory.getCommonCache(), key)) {
            CacheFactory.getCommonCache().delete(key);
        }

        return true;
    }

    void onLoadSuccess(){
        Logger2.i(TAG, "loader filter finish success");
        // Marks the copy as loaded and stores its parsed parameters before calling back.
        filterInfo.setDownloadStatus(3);
        //保存资源配置信息
        FilterParamsParser.saveFilterParams(FilterStorageV2.getInstance(), filterInfo.getResourceId(), filterInfo.getUnzipPath());

        if (callback != null)
            callback.onFilterLoaded(filterInfo);
    }

    void onLoadFailed(){
        Logger2.i(TAG, "filter download finish failed");
        // Failure also calls onFilterLoaded; callers tell the outcomes apart by download status, 2
        // here and 3 on success.
        filterInfo.setDownloadStatus(2);
        if (callback != null)
            callback.onFilterLoaded(filterInfo);
    }

    boolean moveUnzipDir(){

        //根据目录转移资源
        String outPath = Constants.filterDir + "/" + filterInfo.getResourceId() + "_" + filterInfo.getVersion() +"_d";
        // An older folder at the target is deleted first so the rename can take its place; if that
        // deletion fails, the load fails.
        if(FileUtils.isDir(outPath))
            if(!FileUtils.safeDeleteFileOrDir(outPath)) {
                Logger2.e(TAG, "remove directory failed, " + outPath);
                return false;
            }

        // A failed rename fails the load, and startUnzipTask then deletes the temporary directory.
        if(!resourceDir.renameTo(new File(outPath))){
            Logger2.e(TAG, "rename to %s failed!", outPath);
            return false;
        }

        // 移除解压缩目录
        FileUtils.safeDeleteFileOrDir(tempDir.getAbsolutePath());

        filterInfo.setUnzipUrl(outPath);
        return true;
    }

    public boolean copyZipFromAssets(String key){
        boolean result = true;
        InputStream ins = null;
        DiskCache dc;
        try{

            // Opens the asset named by the zip url and streams it into the common cache under the
            // key; any IOException returns false.
            ins = AppSettings.getInstance().getContext().getResources().getAssets().open(filterInfo.getZipUrl());

            dc = CacheFactory.getCommonCache();
            CacheFactory.saveStream(ins, dc, key, false);

        }catch (IOException ioe){
            result = false;
            Logger2.e(TAG, "copy zip from assert failed, errMsg: " + ioe.getMessage());
        }finally {
            IOUtils.safeClose(ins);
        }

        return result;
    }

    public interface LoadCallback{
        void onFilterLoaded(FilterInfo filterInfo);
    }

    void dispatchAction(int action){
        // An action with no rule for the current state is logged and ignored, and the state stays
        // unchanged.
        if(!stateMachine.hasTransition(stateMachine.getState(), action)){
            Logger2.e(TAG, "no rule for state-action %d-%d", stateMachine.getState(), action);
            return;
        }

        Logger2.i(TAG, "state-action %d-%d", stateMachine.getState(), action);
        stateMachine.transition(action);
        execute();
    }
}
