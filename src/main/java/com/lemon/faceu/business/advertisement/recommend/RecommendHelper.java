/*
 * Reads a JSON list of recommendation pages saved in the key-value store, parses it into
 * RecommendItem objects, downloads each item's background and button images into a local
 * "recommend" directory, and decides which item, if any, may be shown now. saveRecommendPage must
 * have stored the JSON before loadRecommendList returns anything. downloadingUrls is shared
 * between the download starter, the download callback and getRecommendToShow, so an item is held
 * back while its files are still being fetched. Daily and total display counters and the last
 * background URL live in the same store, and getRecommendToShow resets them when the day or the
 * background changes. deleteExpiredFiles removes every file in the directory that no item inside
 * its show window maps to.
 */
package com.lemon.faceu.business.advertisement.recommend;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.download.DownloadListener2;
import com.lm.components.download.DownloadManager2;
import com.lm.components.download.DownloadRequest;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.thread.TaskType;
import com.lm.components.utils.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendHelper{

    private static final String TAG = "RecommendHelper";


    /**
     * URLs whose download was started by downloadIfNotExist. Values are only ever put as true, and
     * readers use Boolean.TRUE.equals, so a missing key means "not downloading". The synchronized
     * wrapper serializes each single get, put and remove across threads.
     */
    public static final Map<String, Boolean> downloadingUrls = Collections.synchronizedMap(new HashMap<String, Boolean>());


    /**
     * Returns an empty list when nothing is stored or the stored text is not a JSON object.
     * Otherwise the whole result comes from parseRecommendJson.
     */
    public static List<RecommendItem> loadRecommendList(){
        String json = KVSysConfigStorage.getInstance().getString("sys_info_sticker_recommend_page_json");
        if (TextUtils.isEmpty(json)){
            return Collections.emptyList();
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }

        List<RecommendItem> dataList = parseRecommendJson(jsonObject);

        return dataList;
    }

    /**
     * Expects a top-level "cm" object holding "url_prefix" and a "cd" array of item objects, each
     * with a nested "play" object. Any missing required field throws JSONException, which the
     * catch below turns into an empty list, so one malformed item discards every item. A "cd"
     * array with zero entries gives an empty, non-null list.
     */
    public static List<RecommendItem> parseRecommendJson(JSONObject json){
        if (json == null){
            Logger2.w(TAG, "parseJsonToData: shootingRec == null");
            return Collections.emptyList();
        }

        try{


            // The prefix is joined to both res_url and btn_url by plain concatenation. For
            // example, prefix "a/" and res_url "b.png" give "a/b.png", with no separator added.
            String urlPrefix = json.getJSONObject("cm").getString("url_prefix");

            List<RecommendItem> dataList = new ArrayList<>();

            // JSONObject.get throws when "cd" is absent, so that case ends in the catch and
            // returns an empty list.
            Object cd = json.get("cd");

            if (cd == null){
                return dataList;
            }

            if (cd instanceof JSONArray){
                JSONArray cdJson = (JSONArray) cd;

                for (int i = 0; i < cdJson.length(); i++) {
                    RecommendItem data = new RecommendItem();

                    JSONObject recommendObj = (JSONObject) cdJson.get(i);

                    String name = recommendObj.getString("name");
                    int resType = recommendObj.getInt("res_type");

                    String resUrl = recommendObj.getString("res_url");

                    int audioSwitch = recommendObj.optInt("audio_switch", 1); //没有这个字段时默认给1

                    int width = recommendObj.getInt("width");
                    int height = recommendObj.getInt("height");

                    int dailyCount = recommendObj.getInt("dailycount");
                    int totalCount = recommendObj.getInt("totalcount");

                    // Times are in seconds. A missing starttime defaults to the parse moment, so
                    // the item is live at once. endtime has no default and must be present.
                    long startTime = recommendObj.optLong("starttime", System.currentTimeMillis() / 1000L);
                    long endTime = recommendObj.getLong("endtime");


                    data.setName(name);
                    data.setResType(resType);

                    data.setBackgroundUrl(urlPrefix+resUrl);
                    data.setAudioSwitch(audioSwitch);
                    data.setWidth(width);
                    data.setHeight(height);
                    data.setDailyCount(dailyCount);
                    data.setTotalCount(totalCount);
                    data.setStartTime(startTime);
                    data.setEndTime(endTime);

                    //设置play btn的信息
                    JSONObject playObj = recommendObj.getJSONObject("play");
                    int actionType = playObj.getInt("action_type");
                    String btnUrl = playObj.getString("btn_url");
                    String deeplink = playObj.getString("deeplink");
                    int btnWidth = playObj.getInt("width");
                    int btnHeight = playObj.getInt("height");

                    // Button position fractions default to 0.5 and 0.05 when absent. They are
                    // narrowed to float when stored.
                    double locLeft = playObj.optDouble("loc_left", 0.5d);
                    double locDown = playObj.optDouble("loc_down", 0.05d);

                    RecommendItem.PlayButton btn = new RecommendItem.PlayButton();

                    btn.setButtonUrl(urlPrefix+btnUrl);
                    btn.setActionType(actionType);
                    btn.setDeeplink(deeplink);
                    btn.setWidth(btnWidth);
                    btn.setHeight(btnHeight);
                    btn.setLocLeft((float) locLeft);
                    btn.setLocDown((float) locDown);

                    data.setPlayButton(btn);
                    dataList.add(data);

                }

            }else if (cd instanceof JSONObject){
                // A "cd" object instead of an array yields an empty list.
                Logger2.d(TAG, "cd is a JsonObject, do nothing");
            }

            return dataList;
        } catch(JSONException e){
            Logger2.w(TAG, "parseJsonToData: json = " + json.toString(), e);
            e.printStackTrace();
            return Collections.emptyList();
        }

    }


    /**
     * Does nothing unless the item has a background URL, a play button and a button URL. Only
     * resType 1 or 2 downloads the background. The button image is fetched for every resType. Each
     * download that starts registers its URL in downloadingUrls, and RecommendDownloadCallback
     * removes it.
     */
    public static void downloadIfNotExist(RecommendItem data) {
        if (data == null){
            Logger2.w(TAG, "downloadRecommendFileIfNotExist: data == null");
            return;
        }

        if (TextUtils.isEmpty(data.getBackgroundUrl())){
            Logger2.w(TAG, "downloadRecommendFileIfNotExist: background url is empty");
            return;
        }

        if (data.getPlayButton() == null || TextUtils.isEmpty(data.getPlayButton().getButtonUrl())){
            Logger2.w(TAG, "downloadRecommendFileIfNotExist: btn url is empty");
            return;
        }

        switch (data.getResType()){
            case 1:
            case 2:
                  if (!isBackgroundFileExist(data)){
                        String filePath = getBackgroundFilePath(data);
                        DownloadManager2.getInstance().download(AppSettings.getInstance().getContext(), data.getBackgroundUrl(), filePath, new RecommendDownloadCallback(data.getBackgroundUrl()));

                        // Marks the background URL as in flight. getRecommendToShow then returns
                        // null for this item until the callback clears the entry.
                        downloadingUrls.put(data.getBackgroundUrl(), true);

                    }else {
                        Logger2.d(TAG, "downloadRecommendFileIfNotExist: background file is exist!");
                    }
                break;
            default:
                break;
        }

        //下载play button到本地
        if (!isButtonFileExist(data)){
            RecommendItem.PlayButton playButton = data.getPlayButton();
            String btnPath = getButtonFilePath(playButton);
            DownloadManager2.getInstance().download(AppSettings.getInstance().getContext(), playButton.getButtonUrl(), btnPath, false,
                    new RecommendDownloadCallback(playButton.getButtonUrl()));

            downloadingUrls.put(playButton.getButtonUrl(), true);

        }else {
            Logger2.d(TAG, "downloadRecommendFileIfNotExist: btn bg filte is exist!");
        }

    }

    /**
     * 判断现在的时间是否是可以展示的时间范围内
     */
    public static boolean isInShowTime(RecommendItem data) {
        // Both bounds are inclusive and compared in seconds. With start 100, end 200 and now 200
        // the result is true. At 201 it is false. A null item is never in show time.
        if (data == null){
            return false;
        }

        boolean startAndEnd = false;

        long currentSeconds = System.currentTimeMillis() / 1000L;

        if (currentSeconds >= data.getStartTime() && currentSeconds <= data.getEndTime()) {
            startAndEnd = true;
        }

        return startAndEnd;

    }

    /**
     * Throws IllegalArgumentException on a null item or an empty URL, so callers check first. The
     * file name depends only on the URL, so the same URL always maps to the same file.
     * deleteExpiredFiles and the existence checks rely on that.
     */
    public static String getBackgroundFilePath(RecommendItem data){
        if (data == null){
            throw new IllegalArgumentException("args can not be null");
        }

        if (TextUtils.isEmpty(data.getBackgroundUrl())){
            throw new IllegalArgumentException("bg url can not be empty");
        }

        return getRecommendDir() + File.separator + getFileName(data.getBackgroundUrl());
    }

    /**
     * Same mapping as getBackgroundFilePath, applied to the button URL and with the same
     * exceptions.
     */
    public static String getButtonFilePath(RecommendItem.PlayButton data){
        if (data == null){
            throw new IllegalArgumentException("args can not be null");
        }

        if (TextUtils.isEmpty(data.getButtonUrl())){
            throw new IllegalArgumentException("playbtn url can not be empty");
        }

        return getRecommendDir() + File.separator + getFileName(data.getButtonUrl());
    }


    /**
     * The root is recomputed on every call. If storage state changes between a download and a
     * later check, the two calls can resolve to different roots, and the check will not see the
     * file.
     */
    private static String getRecommendDir() {
        // Use the external files dir when storage is built-in or mounted and the dir exists,
        // otherwise use the internal files dir
        final String cachePath;
        if (!Environment.isExternalStorageRemovable() ||
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = AppSettings.getInstance().getContext().getExternalFilesDir(null);
            if (externalCacheDir != null && externalCacheDir.exists()) {
                cachePath = externalCacheDir.getAbsolutePath() + File.separator + "recommend";
            }else{
                cachePath = AppSettings.getInstance().getContext().getFilesDir().getAbsolutePath() + File.separator + "recommend";
            }
        } else {
            cachePath = AppSettings.getInstance().getContext().getFilesDir().getAbsolutePath() + File.separator + "recommend";
        }

        return cachePath;

    }

    /**
     * The single point where URLs become local names. Downloads, existence checks and deletion all
     * go through it, so they stay consistent.
     */
    private static String getFileName(String url){

        return FileNameUtils.toFileName(url);
    }


    /**
     * 根据data中的url来判定背景文件是否存在本地
     */
    public static boolean isBackgroundFileExist(RecommendItem data){
        // Returns false for a null item or an empty URL instead of letting getBackgroundFilePath
        // throw.
        if (data == null){
            return false;
        }

        if (TextUtils.isEmpty(data.getBackgroundUrl())){
            return false;
        }

        File file = new File(getBackgroundFilePath(data));

        return file.exists();
    }

    /**
     * 根据data中的url来判定button文件是否存在本地
     */
    public static boolean isButtonFileExist(RecommendItem data){
        // Returns false at the first missing piece (item, button or URL), so getButtonFilePath is
        // only reached with a usable URL.
        if (data == null){
            return false;
        }

        if (data.getPlayButton() == null){
            return false;
        }

        if (TextUtils.isEmpty(data.getPlayButton().getButtonUrl())){
            return false;
        }

        File file = new File(getButtonFilePath(data.getPlayButton()));

        return file.exists();
    }

    public static String getCurrentBgUrl() {
        // The empty-string default lets getRecommendToShow call equals on the result without a
        // null check.
        return KVSysConfigStorage.getInstance().getString("sys_info_sticker_recommend_current_bg_url", "");
    }


    public static void setCurrentBgUrl(String currentBgUrl) {
        KVSysConfigStorage.getInstance().setString("sys_info_sticker_recommend_current_bg_url", currentBgUrl);
    }

    public static int getLocalVersion() {
        return KVSysConfigStorage.getInstance().getInt("sys_info_sticker_recommend_local_version", 0);
    }

    /**
     * The JSON written here is what loadRecommendList and deleteExpiredFiles read back. The
     * version sits beside it for getLocalVersion.
     */
    public static void saveRecommendPage(int version, String json){
        KVSysConfigStorage.getInstance().setString("sys_info_sticker_recommend_page_json", json);
        KVSysConfigStorage.getInstance().setInt("sys_info_sticker_recommend_local_version", version);
    }

    public static int getTotalCount() {
        return KVSysConfigStorage.getInstance().getInt("sys_info_sticker_recommend_total_count", 0);
    }

    public static void setTotalCount(int totalCount) {
        // The value is set first, then a flush of the whole store is posted as a DATABASE task.
        // Persistence to disk happens on that task, not on the calling thread.
        KVSysConfigStorage.getInstance().setInt("sys_info_sticker_recommend_total_count", totalCount);

        ThreadHelper.postTask(new Runnable() {
            @Override
            public void run() {
                KVSysConfigStorage.getInstance().flush();
            }
        }, "flush", TaskType.DATABASE);
    }

    public static void setTodayCount(int todayCount) {
        KVSysConfigStorage.getInstance().setInt("sys_info_sticker_recommend_count_of_today", todayCount);

        ThreadHelper.postTask(new Runnable() {
            @Override
            public void run() {
                KVSysConfigStorage.getInstance().flush();
            }
        }, "flush", TaskType.DATABASE);
    }

    public static int getTodayCount() {
        return KVSysConfigStorage.getInstance().getInt("sys_info_sticker_recommend_count_of_today", 0);
    }

    /**
     * Resets both counters but posts no flush, unlike the setters above.
     */
    public static void resetCounts(){

        KVSysConfigStorage.getInstance().setInt("sys_info_sticker_recommend_total_count", 0);
        KVSysConfigStorage.getInstance().setInt("sys_info_sticker_recommend_count_of_today", 0);

    }


    /**
     * 这个函数, 获得应该展示的推荐页的对象.
     * 如果为空, 代表不需要展示
     */
    public static RecommendItem getRecommendToShow(Bundle intentBundle){

        // Returns null as soon as any gate fails. The gates run in this order: launch flag, global
        // switch, stored list, show window, button action type, in-flight downloads, counter
        // resets, daily limit, and both files present on disk. Counter resets run before the
        // daily-limit test, so a new day or a new background is judged with fresh counters.
        if (intentBundle != null){
            if (intentBundle.getInt("from_where_to_decorate", 0) == 1){
                Logger2.i(TAG, "showRecommendPageIfReady: from single camera, return");
                return null;
            }
        }


        // A missing key defaults to 1, meaning showing is allowed. Only a stored 0 disables it.
        int shouldShow = KVSysConfigStorage.getInstance().getInt("sys_info_sticker_recommend_should_show", 1);
        if (shouldShow == 0){
            Logger2.i(TAG, "showRecommendPageIfReady: SYS_INFO_STICKER_RECOMMEND_SHOULD_SHOW == false");
            return null;
        }

        List<RecommendItem> dataList = RecommendHelper.loadRecommendList();

        //获得当前本地的配置好的数据
        if (dataList.isEmpty()){
            Logger2.i(TAG, "showRecommendPageIfReady: dataList is empty");
            return null;
        }

        RecommendItem data = null;

        // List order decides: the first item whose window contains now wins, even if later items
        // also qualify.
        for(RecommendItem item : dataList){
            if (RecommendHelper.isInShowTime(item)){
                data = item;
                break;
            }
        }

        //如果没有有效的data, 则result 直接返回不需要进入

        if (data == null){
            //因为是不需要进入的
            Logger2.i(TAG, "showRecommendPageIfReady: data == null, probably is not right time to show recommend");
            return null;
        }



        //如果btn, 或者button 的类型不为直接跳转, 那么就返回不需要打开这个广告闪屏
        if (data.getPlayButton() == null || data.getPlayButton().getActionType() != 1 ){
            Logger2.i(TAG, "showRecommendPageIfReady: btn is null or btn url is empty or btn action != deeplink");
            return null;
        }

        //此刻, 还要再判断一下, 是正在下载的文件中是否包含, 此时判定的url
        if (!downloadingUrls.isEmpty()){
            String resUrl = data.getBackgroundUrl();

            // The background and button URLs are checked separately. Either one still in flight
            // blocks the item.
            if (Boolean.TRUE.equals(downloadingUrls.get(resUrl))){
                return null;
            }

            //获得 data 中的 playButton
            RecommendItem.PlayButton playButton = data.getPlayButton();

            if (playButton != null){
                String playBtnUrl = playButton.getButtonUrl();

                if (Boolean.TRUE.equals(downloadingUrls.get(playBtnUrl))){
                    return null;
                }
            }


        }


        //判定一下当前的背景图是不是最新的, 不是最新的应该重置计数
        String bgUrl = RecommendHelper.getCurrentBgUrl();

        // A different background URL from the stored one clears both the total and today counters.
        if (!bgUrl.equals(data.getBackgroundUrl())) {
            RecommendHelper.resetCounts();
        }


        //获取每天检查的时间戳, 如果不等于今天则清除每天的累积
        long lastCheckTime = KVSysConfigStorage.getInstance().getLong("sys_info_recommend_daily_check_millis", 0L);
        Date currentDate = new Date(System.currentTimeMillis());
        Date lastCheckDate = new Date(lastCheckTime);

        // The day comes from the local calendar (year, month and day of month). A zero timestamp
        // on first run differs from today, so the first call always resets the today count and
        // stamps the time.
        if (currentDate.getYear() != lastCheckDate.getYear() || currentDate.getMonth() != lastCheckDate.getMonth() || currentDate.getDate() != lastCheckDate.getDate()) {
            Logger2.i(TAG, "getDataIsReadyToShow: date changed!reset today count!");
            RecommendHelper.setTodayCount(0);

            // The stamp is written only when the day changes, so it records the first check of
            // each day.
            KVSysConfigStorage.getInstance().setLong("sys_info_recommend_daily_check_millis", System.currentTimeMillis());
        }


        //判定现在展示的次数, 是否超过了每天规定的次数.
        int todayCountInStorage = RecommendHelper.getTodayCount();

        // -1 means no daily limit and 0 means never show. Otherwise, showing stops once today's
        // count reaches the limit. With a limit of 3, counts 0 to 2 pass and a count of 3 returns
        // null.
        if (data.getDailyCount() != -1 && (data.getDailyCount() == 0 || todayCountInStorage >= data.getDailyCount())) {
            Logger2.i(TAG, "showRecommendPageIfReady: today great than config count, do not show recommend");
            return null;
        }


        File backgroundFile = new File(getBackgroundFilePath(data));
        File btnFile = new File(getButtonFilePath(data.getPlayButton()));

        //都为true的时候, 才打开这个页面
        if (backgroundFile.exists() && btnFile.exists()){
            return data;
        }else{
            return null;
        }


    }

    /**
     * A file survives only if its name matches an item's background or button file name and that
     * item is inside its show window now. Files of items whose window has not started yet are also
     * deleted. If the stored list is empty, every file in the directory is removed.
     */
    public static void deleteExpiredFiles() {
        List<RecommendItem> recommendList = loadRecommendList();

        File recommendDir = new File(getRecommendDir());
        if (!recommendDir.exists() || !recommendDir.isDirectory()){
            return;
        }

        // listFiles returns null on an I/O error, which ends the method without deleting anything.
        File[] files = recommendDir.listFiles();
        if (files == null){
            return;
        }

        for (File file : files){
            String name = file.getName();
            boolean shouldDelete = true;
            for (RecommendItem item : recommendList){
                if ((name.equals(getFileName(item.getBackgroundUrl()))
                        || name.equals(getFileName(item.getPlayButton().getButtonUrl())))
                        && RecommendHelper.isInShowTime(item)){
                    shouldDelete = false;
                    break;
                }
            }

            if (shouldDelete){
                file.delete();
            }


        }




    }


    /**
     * One instance per URL. The captured URL is the key it clears from downloadingUrls.
     */
    public static class RecommendDownloadCallback extends DownloadListener2{

        private String mUrl;

        public RecommendDownloadCallback(String url){
            super();

            mUrl = url;
        }

        @Override
        public void onProgress(DownloadRequest downloadReq) {
            Logger2.d(TAG, "onDownloadSuccess() called with url:" + mUrl);
            // The entry is removed on a progress report. From then on getRecommendToShow stops
            // treating this URL as in flight.
            downloadingUrls.remove(mUrl);
        }

        @Override
        public void onError(DownloadRequest downloadReq, Exception e) {
            // The downloadingUrls entry stays in place here, so getRecommendToShow keeps returning
            // null for the owning item while the entry remains.
            Logger2.d(TAG, "onDownloadFailure() failed url:" + mUrl);
        }
    }

}
