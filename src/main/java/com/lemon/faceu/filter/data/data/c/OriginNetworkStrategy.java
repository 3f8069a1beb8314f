/*
 * Fetches the filter catalogue from the server and merges it into the local filter state.
 * updateWithListeners registers listeners and sends at most one request at a time, guarded by the
 * static updating flag. ResponseHandler uses the static handling flag to let only one reply
 * through until it is finished, and moves the work onto a background task. handleWhenReady then
 * polls every 100 ms until it can flip FilterDataManager's initialized flag from false to true,
 * which serialises it with other holders of that flag. processData parses the reply, copies each
 * filter's local state from the database, queues a fixed sequence of commands, notifies listeners,
 * and finally clears all three flags so the next update can run.
 */
package com.lemon.faceu.filter.data.data.c;

import android.annotation.SuppressLint;
import android.support.v4.util.LongSparseArray;

import com.alibaba.fastjson.JSON;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterManager;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.data.data.FilterDownloadListener;
import com.lemon.faceu.filter.data.data.command.ClearFilterCacheCommand;
import com.lemon.faceu.filter.data.data.command.DebugSelectDefaultFilterCommand;
import com.lemon.faceu.filter.data.data.command.FailGetFilterInfoCommand;
import com.lemon.faceu.filter.data.data.command.GetOldFilterInfoCommand;
import com.lemon.faceu.filter.data.data.command.InitFilterInfoCommand;
import com.lemon.faceu.filter.data.data.command.MigrateFilterInfoCommand;
import com.lemon.faceu.filter.data.data.command.SaveDiskConfigCommand;
import com.lemon.faceu.filter.data.data.command.SetDefaultCheckedIdCommand;
import com.lemon.faceu.filter.data.data.command.SetFilterStructCommand;
import com.lemon.faceu.filter.data.data.command.UpdateFilterCategoriesCommand;
import com.lemon.faceu.filter.data.data.command.UpdateFilterInfoCommand;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.http.HttpScene;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.thread.TaskType;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class OriginNetworkStrategy implements FilterListener {

    /**
     * Static, so it is shared by every instance; while it is set, any other success or failure
     * callback does nothing.
     */
    private static AtomicBoolean handling = new AtomicBoolean(false);
    /**
     * Static and shared by all instances; it stays true from the moment a request is sent until
     * the response path clears it, so further calls only add their listeners.
     */
    private static volatile boolean updating = false;
    /**
     * This is the caller's list and it is appended to in place, so it must support addAll;
     * processData reads it to notify listeners, and the failure path hands it to
     * FailGetFilterInfoCommand.
     */
    private List<FilterDownloadListener> listeners;
    private String updateUrl = UrlHostManagerV2.newFilterResourceUrl;
    /**
     * Captured when the request is built, and stored as the previous request region only after the
     * reply's data has parsed.
     */
    private String requestRegion;

    public OriginNetworkStrategy(List<FilterDownloadListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void updateWithListeners(List<FilterDownloadListener> updateListeners) {
        // 更新状态
        if (null != updateListeners) {
            // Listeners are added even while a request is in flight, so they still hear the result
            // of the request already running.
            listeners.addAll(updateListeners);
        }

        if (updating) {
            return;
        } else {
            updating = true;
        }

        // Posts state 1 before the request goes out; processData posts 2 once the new data has
        // been queued.
        FilterDataManager.getInstance().postFilterChanged(1);

        // 开始网络请求
        Logger2.i("OriginNetworkStrategy", "update effect by url " + updateUrl);

        // The stored version (key 1013, default 0) goes out as config_version, unless the location
        // differs from the last parsed request's region. For example, a stored 7 with a changed
        // location sends 0.
        int configVersion = KVSysConfigStorage.getInstance().getInt(1013, 0);
        final String nextLocation = AppSettings.getInstance().getLocation();
        final String oldLocal = AppSettings.getInstance().getPreRequestRegion();
        requestRegion = nextLocation;
        // getLocation must return a non-null value here, or this call throws.
        if (!nextLocation.equals(oldLocal)) {
            configVersion = 0;
        }


        Map<String, Object> args = new HashMap<>();
        args.put("pf", String.valueOf(AppSettings.getInstance().getPlatform()));
        // Any non-zero hostType sends 0, whatever the stored or region-adjusted version is.
        if (UrlHostManagerV2.hostType != 0) {
            args.put("config_version", 0);
        } else {
            args.put("config_version", configVersion);
        }
        args.put("vr", String.valueOf(Constants.versionCode));
        // the host setting as it stands now (remote settings may have moved it since this was made)
        updateUrl = UrlHostManagerV2.newFilterResourceUrl;
        HttpScene httpScene = new HttpScene(updateUrl, args, null);

        // The reply arrives in ResponseHandler; updating stays true until that path clears it.
        NetworkManager.getInstance().sendRequest(httpScene, new ResponseHandler());
    }

    private class ResponseHandler implements HttpScene.SceneListener {

        @SuppressLint("CheckResult")
        @Override
        public void onSuccess2(HttpScene scene, final JSONObject response) {
            Logger2.i("OriginNetworkStrategy", "start to handle the data");
            // Proceeds only if no other reply is being handled; the receive time is stored under
            // key 1014 before the work is handed off.
            if (handling.compareAndSet(false, true)) {
                KVSysConfigStorage.getInstance().setLong(1014, System.currentTimeMillis());

                // Moves the handling off the network callback, because handleWhenReady may
                // reschedule itself and processData reads the database.
                ThreadHelper.postTask(new Runnable() {
                    @Override
                    public void run() {
                        handleWhenReady(response);
                    }
                }, "null", TaskType.NORMAL);
            }
        }

        @Override
        public void onFailure2(HttpScene scene, JSONObject errJson) {
            if (handling.compareAndSet(false, true)) {
                // On failure the listeners go to FailGetFilterInfoCommand and both flags are reset
                // at once so a later call can retry; the initialized flag is left untouched.
                FilterDataManager.getInstance().submitTask(new FailGetFilterInfoCommand(errJson, listeners));
                updating = false;
                handling.set(false);
            }
        }
    }

    private void handleWhenReady(final JSONObject response) {
        // Treats the manager's initialized flag as a lock: it goes ahead only when the flag moves
        // from false to true, and otherwise retries after 100 ms. processData's finally block
        // releases it. While the flag stays true, this keeps rescheduling itself.
        if (FilterDataManager.getInstance().compareAndSetInitialized(false, true)) {
            processData(response);
        } else {
            ThreadHelper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleWhenReady(response);
                }
            }, "", 100L);
        }
    }

    /**
     * The order matters. Old filter data is requested before the new struct is parsed, local state
     * is merged before any command receives the struct, and SaveDiskConfigCommand is queued after
     * the listeners are notified.
     */
    private void processData(JSONObject response) {
        try {
            // 1. 先获取老版本的数据
            Single oldFilterObservable = FilterDataManager.getInstance().submitTaskForResult(new GetOldFilterInfoCommand(), Single.class);

            // 2. 解析新数据
            FilterStruct newStruct = JSON.parseObject(response.getJSONObject("data").toString(), FilterStruct.class);
            // Saved only after the data object has parsed, so a reply without usable data keeps
            // the old region and the next request compares against it again.
            AppSettings.getInstance().setPreRequestRegion(requestRegion);

            // 2.1 将之前的本地状态合并到新数据中
            mergeDownloadStatus(newStruct);

            // 2.2 处理新的FilterInfoList
            newStruct.handleFilterInfoToCategoryStorage();

            // 3.1 更新分类数据
            FilterDataManager.getInstance().submitTask(new UpdateFilterCategoriesCommand(newStruct));

            // 3.2 迁移旧版数据
            FilterDataManager.getInstance().submitTask(new MigrateFilterInfoCommand(newStruct));

            // 3.3 更新FilterInfo
            FilterDataManager.getInstance().submitTask(new UpdateFilterInfoCommand(newStruct, oldFilterObservable));

            // 3.5 设置默认选中Id
            FilterDataManager.getInstance().submitTask(new SetDefaultCheckedIdCommand(newStruct));

            // 3.6 设置FilterManager中CategoryList属性
            FilterManager.getInstance().setFilterCategoryList(newStruct.getFilterCategoryList());

            Logger2.i("OriginNetworkStrategy", "finish to diff map");

            // 4.1 设置FilterStruct
            FilterDataManager.getInstance().submitTask(new SetFilterStructCommand(newStruct));

            // 4.2 初始化FilterInfo
            FilterDataManager.getInstance().submitTask(new InitFilterInfoCommand(newStruct));

            // 5. 刷新默认滤镜
            if (FilterDataManager.getInstance().isFilterSetPrimary()) {
                // Queued only when isFilterSetPrimary is true; otherwise the category map is
                // rebuilt directly at the end instead.
                FilterDataManager.getInstance().submitTask(new DebugSelectDefaultFilterCommand());
            }

            FilterDataManager.getInstance().submitTask(new ClearFilterCacheCommand());

            // 6. 通知监听者
            int newSize = listeners.size();
            // The size is read once after all commands have been submitted, so it includes
            // listeners added by calls made while this request was running.
            if (newSize > 0) {
                for (int i = 0; i < newSize; i++) {
                    FilterDownloadListener listener = listeners.get(i);
                    listener.onDownloaded(newStruct);
                }
            }

            // 7. 保存数据
            FilterDataManager.getInstance().submitTask(new SaveDiskConfigCommand(newStruct));

            // 8. 广播状态
            FilterDataManager.getInstance().postFilterChanged(2);

            if (!FilterDataManager.getInstance().isFilterSetPrimary()) {
                FilterDataManager.getInstance().buildCategoryMap();
            }
        } catch (JSONException e) {
            // org.json throws JSONException when data is missing or is not an object. Every
            // listener then gets onProgress(1002), and commands already queued, such as the
            // old-data request, are not undone. Other exceptions are not caught here.
            int size = listeners.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    FilterDownloadListener listener = listeners.get(i);
                    listener.onProgress(1002);
                }
            }
        } finally {
            // Runs for every exit, including unchecked exceptions, so the request, handling and
            // initialized flags are all released; if any stayed set, later updates would be
            // ignored or would poll forever.
            updating = false;
            handling.set(false);
            FilterDataManager.getInstance().setInitialized(false);
        }
    }

    /**
     * For each server entry whose resource id matches a database row, the row's local fields are
     * copied onto it, in the flat list and in every category's list. This way both lists carry the
     * state whether or not they share objects. Entries with no row keep the server's values, and
     * if the database holds duplicate ids, the last row read wins.
     */
    private void mergeDownloadStatus(FilterStruct struct) {
        // 提前从数据库中获取
        List<FilterInfo> newFilterInfoList = struct.getAllFilterInfoList();
        List<FilterInfo> oldFilterInfoList = FilterStorageV2.getInstance().getFilters();
        LongSparseArray<FilterInfo> oldMap = new LongSparseArray<>();
        for (FilterInfo oldFilterInfo : oldFilterInfoList) {
            oldMap.put(oldFilterInfo.getResourceId(), oldFilterInfo);
        }


        for (FilterInfo newFilterInfo : newFilterInfoList) {
            FilterInfo oldFilterInfo = oldMap.get(newFilterInfo.getResourceId());
            if (null != oldFilterInfo) {
                copyLocalState(newFilterInfo, oldFilterInfo);
            }
        }

        List<FilterCategory> categoryList = struct.getFilterCategoryList();
        for (FilterCategory category : categoryList) {
            List<FilterInfo> filterList = category.getFilterInfoList();
            for (FilterInfo filter : filterList) {
                FilterInfo oldFilterInfo = oldMap.get(filter.getResourceId());
                if (null != oldFilterInfo) {
                    copyLocalState(filter, oldFilterInfo);
                }
            }
        }
    }

    /**
     * Overwrites only these fields; everything else on newInfo keeps the value received from the
     * server.
     */
    private void copyLocalState(FilterInfo newInfo, FilterInfo oldInfo) {
        newInfo.setDownloadStatus(oldInfo.getDownloadStatus());

        newInfo.setVisible(oldInfo.isVisible());
        newInfo.setCollectionTime(oldInfo.getCollectionTime());
        newInfo.setDownloadTime(oldInfo.getDownloadTime());

        newInfo.setUseTime(oldInfo.getUseTime());
        newInfo.setUpdateFailTime(oldInfo.getUpdateFailTime());
        newInfo.setUseStatus(oldInfo.getUseStatus());
        newInfo.setUnzipUrl(oldInfo.getUnzipPath());
    }
}
