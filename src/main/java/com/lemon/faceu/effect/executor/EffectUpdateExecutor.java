/*
 * Keeps the local effect catalog in step with the configuration the server sends. updateIfStale
 * posts an IO task that asks the server only when the stored last-check time is at least one
 * period old, or when no local structure can be built. requestServerUpdate blocks overlapping
 * requests with the static isUpdating flag, sends the stored resource version, and hands the reply
 * to UpdateResponseHandler. The handler calls applyServerStruct on a worker thread.
 * applyServerStruct sorts the server effects against the stored online effects into inserts,
 * updates and offline marks, saves groups and then effects, and reports to the listener. A silent
 * download of offline and dirty effects runs at most once while the class is loaded: after the
 * first success, or after the first failure that finds local data.
 */
package com.lemon.faceu.effect.executor;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.alibaba.fastjson.JSON;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectConfigData;
import com.lemon.faceu.common.effectstg.EffectGroupInfo;
import com.lemon.faceu.common.effectstg.EffectGroupStorage;
import com.lemon.faceu.common.effectstg.EffectGroupStorageBase;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.effectstg.EffectStorageBase;
import com.lemon.faceu.common.effectstg.OnlineStickerInfo;
import com.lemon.faceu.common.events.EffectUpdateSuccessEvent;
import com.lemon.faceu.common.events.NewUserPanelEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.effect.EffectPanelState;
import com.lemon.faceu.effect.panel.core.downloader.EffectSilentDownloader;
import com.lemon.faceu.effect.panel.ui.PanelConstants;
import com.lemon.faceu.effect.panel.util.EffectCleaner;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.networks.http.HttpScene;
import com.lm.components.networks.NetworkManager;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.thread.TaskType;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectUpdateExecutor {
    /**
     * Static, so it is shared by every instance. It is set under the class lock in
     * requestServerUpdate and cleared by the response handlers, so only one request is in flight
     * across all instances.
     */
    private static volatile boolean isUpdating = false;
    /**
     * Starts true and is cleared right after the first silentDownload call in applyServerStruct or
     * onFailure2, so later responses skip the silent download.
     */
    private static boolean silentUpdatePending = true;
    /**
     * Called back from background threads, not from the caller's thread: onFail(1004) comes from
     * the IO task, and the other callbacks come from the handler's posted runnables.
     */
    private UpdateListener listener;

    //本地的持久化的EffectConfigData
    private EffectConfigData localStruct = null;

    /**
     * Both storages are taken from their singletons when the executor is built and are shared by
     * every read and write in this class.
     */
    private EffectStorageBase effectStorage = EffectStorage.getInstance();
    private EffectGroupStorageBase groupStorage = EffectGroupStorage.getInstance();



    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * 尝试更新特效资源
     *
     * @param period 更新周期，单位毫秒
     */
    public void updateIfStale(final long period) {
        Logger2.i("EffectUpdateExecutor", "try update EffectUpdateExecutor");
        ThreadHelper.postTask(new Runnable() {
            @Override
            public void run() {
                // Key 20214 holds the time the handlers last recorded. With the default 0, the
                // first call always passes the check. Example: with period 3,600,000, a check
                // 1,800,000 ms ago skips the request unless no local structure exists.
                long lastTimeCheck = KVSysConfigStorage.getInstance().getLong(20214, 0);
                long now = System.currentTimeMillis();
                if (now - lastTimeCheck >= period) {
                    requestServerUpdate();
                    //更新周期范围内,当本地无特效资源时,主动请求特效更新
                } else if (getLocalStruct() == null) {
                    // Resetting key 20204 makes requestServerUpdate send resource_version 0, the
                    // same value it sends when UrlHostManagerV2.forceFullUpdate is set.
                    KVSysConfigStorage.getInstance().setInt(20204, 0);
                    Logger2.e("EffectUpdateExecutor", "update by get local struct is null this is exception logic");
                    requestServerUpdate();
                }
            }
        }, "tryUpdateEffect", TaskType.IO);
    }

    /**
     * 尝试请求 后台 获取 特效资源,频率为 每小时一次
     */
    public void tryUpdateHourly() {
        // 1 * 60 * 60 * 1000 = 3,600,000 ms.
        updateIfStale(1 * 60 * 60 * 1000);
    }

    /**
     * 获取上次的UI持久化储存的结构体
     */
    public EffectConfigData getLocalStruct() {
        // Any exception from the storage reads is caught and logged, and the method returns null,
        // just as it does for empty storage.
        try {
            // localStruct is assigned only here. Once built, it is returned as it is on later
            // calls, and applyServerStruct does not rebuild it.
            if (localStruct == null) {

                List<EffectGroupInfo> infos = groupStorage.getEffectGroups();
                // With no stored groups, nothing is cached, so the next call tries the storage
                // again.
                if (infos.size() == 0) {
                    Logger2.e("EffectUpdateExecutor", "storage is null");
                    return null;
                }

                // Each group's effects are filled from effect storage, using the group's item ids.
                for (EffectGroupInfo eInfo : infos) {
                    List<Long> ids = eInfo.getItems();
                    eInfo.setEffectInfos(effectStorage.getEffectsByIds(ids));
                }

                localStruct = new EffectConfigData();
                localStruct.setFirsts(infos);
                // Reads the same keys that applyServerStruct writes: 20209 for the check id and
                // 20207 for the URL prefix.
                localStruct.setCheckedId(KVSysConfigStorage.getInstance().getInt(20209, 0));
                localStruct.setUrlPrefix(KVSysConfigStorage.getInstance().getString(20207, ""));
            }
            return localStruct;
        } catch (Exception e) {
            Logger2.e("EffectUpdateExecutor", "getLocalStruct is null");
        }
        return null;
    }

    /**
     * 请求服务器,获取 特效资源
     */
    private void requestServerUpdate() {
        // The class lock makes the check and the set atomic across instances and threads. A second
        // caller gets onFail(1004) while a request is in flight, or returns silently if it has no
        // listener, and sends nothing.
        synchronized (EffectUpdateExecutor.class) {
            if (isUpdating) {
                if (listener != null) {
                    listener.onFail(1004);
                    Logger2.e("EffectUpdateExecutor", "update fail by conflict updating");
                }
                return;
            } else {
                isUpdating = true;
            }
        }
        Logger2.i("EffectUpdateExecutor", "update effect by url " + UrlHostManagerV2.effectResourcesUrl);
        Map<String, Object> params = new HashMap<>();
        params.put("pf", String.valueOf(AppSettings.getInstance().getPlatform()));

        // When forceFullUpdate is nonzero, 0 is sent and the stored version is ignored.
        if (0 != UrlHostManagerV2.forceFullUpdate) {
            params.put("resource_version", 0);
        } else {
            params.put("resource_version", KVSysConfigStorage.getInstance().getInt(20204, 0));
        }

        params.put("vr", String.valueOf(Constants.versionCode));
        HttpScene scene = new HttpScene(UrlHostManagerV2.effectResourcesUrl, params, null);
        // The request is asynchronous. isUpdating stays true until one of the handler callbacks
        // clears it.
        NetworkManager.getInstance().sendRequest(scene, new UpdateResponseHandler());
    }

    /**
     * 处理服务器的更新结构
     */
    private void applyServerStruct(EffectConfigData serverStruct, Single<List<EffectInfo>> oldInfosObj) {
        // isDebug is true when key 1011 holds 1. Then every effect already stored goes into the
        // update list even if its version is the same. The success handler resets 1011 to 0.
        boolean isDebug = KVSysConfigStorage.getInstance().getInt(1011, 0) == 1;

        //处理路由限制，保存checkId 和 URL 前缀
        KVSysConfigStorage.getInstance().setLong(20209, serverStruct.getCheckedId());
        // These keys are written before the diff, so they keep the server values even if a later
        // step throws.
        KVSysConfigStorage.getInstance().setString(20207, serverStruct.getUrlPrefix());

        //需要新建的组
        List<EffectGroupInfo> groupInfos = new ArrayList<>(serverStruct.getFirsts());
        //需要更新的特效
        List<EffectInfo> updateEffects = new ArrayList<>();
        //需要新建的特效
        List<EffectInfo> insertEffects = new ArrayList<>();
        //服务器下发的所有特效
        List<EffectInfo> eInfos = serverStruct.getEffectInfos();

        final Long now = System.currentTimeMillis();
        // Waits for the storage read that the handler started before parsing. An error from that
        // read is rethrown here and ends in the handler's catch.
        List<EffectInfo> oldEffectsList = oldInfosObj.blockingGet();

        //转为 sparseMap
        LongSparseArray<EffectInfo> oldEffectMap = new LongSparseArray<>();
        for (EffectInfo eInfo : oldEffectsList) {
            oldEffectMap.put(eInfo.getEffectId(), eInfo);
        }
        // True when storage held any online effects. In that case the groups are read again from
        // the database after saving.
        boolean update = oldEffectMap.size() > 0;

        LongSparseArray<EffectInfo> newEffectMap = new LongSparseArray<>();

        boolean hasNew = false;
        //遍历 服务器 效果 ---------------------------------------------------------
        for (EffectInfo eInfo : eInfos) {
            // Indexes every server effect by id, so the group pass below can find each item.
            newEffectMap.put(eInfo.getEffectId(), eInfo);
            //并集: 本地包含的资源 (Map-LongSparseArray 快速查找) ---------------------------------------------------------
            if (oldEffectMap.size() > 0 && oldEffectMap.indexOfKey(eInfo.getEffectId()) >= 0) {
                // An effect that is both on the server and stored needs an update only when its
                // version differs.
                boolean needUpdate = oldEffectMap.get(eInfo.getEffectId()).getVersion() != eInfo.getVersion();
                //若版本有变化
                if (needUpdate || isDebug) {
                    EffectInfo oldEffectInfo = oldEffectMap.get(eInfo.getEffectId());
                    String oldZip = oldEffectInfo.getZip();
                    // If the stored copy has download status 3 and the server zip differs from it,
                    // the new record gets status 4 and isAutoUpdate 1.
                    if (oldZip != null && !oldZip.equals(eInfo.getZip()) && oldEffectInfo.getDownloadStatus() == 3) {
                        eInfo.setDownloadStatus(4);
                        eInfo.setIsAutoUpdate(1);
                    }
                    //处理服务器下发的在线特效
                    if (serverStruct.getOnlineStickers() != null) {
                        for (OnlineStickerInfo osInfo : serverStruct.getOnlineStickers()) {

                            // Matches on id, old version at most the sticker version, and old
                            // status neither 0 nor 2. The sticker version, as seconds, must lie
                            // within onlineTimer days of now. Example: with onlineTimer 3 the
                            // window is 259,200,000 ms, so a version 172,800,000 ms old passes.
                            if (osInfo.getId().longValue() == eInfo.getEffectId()
                                    && oldEffectInfo.getVersion() <= osInfo.getVersion() && oldEffectInfo.getDownloadStatus() != 0 && oldEffectInfo.getDownloadStatus() != 2
                                    && (now - osInfo.getVersion() * 1000L < serverStruct.getOnlineTimer() * 86400000L)) {
                                eInfo.setDownloadStatus(3);

                                // net 0 gives isAutoUpdate 2; any other value gives 3.
                                if (osInfo.getNet() == 0) {
                                    eInfo.setIsAutoUpdate(2);
                                } else {
                                    eInfo.setIsAutoUpdate(3);
                                }
                                Logger2.i("EffectUpdateExecutor", "auto update id is " + osInfo.getId() + " version is " + osInfo.getVersion());
                                eInfo.setUpdateVersion(osInfo.getVersion());
                                eInfo.setUpdateFailTime(0);
                            }
                        }
                    }
                    //版本未变化时沿用本地的标签类型
                    if (!needUpdate) {
                        // The stored tag type is kept only when the version is unchanged, which
                        // happens only on the debug path.
                        eInfo.setTagType(oldEffectInfo.getTagType());
                    }
                    // Stored effects that are unchanged, and not in debug mode, are neither
                    // updated nor inserted.
                    updateEffects.add(eInfo);
                }

                // Removing each match leaves in oldEffectMap only the effects the server no longer
                // sends. These are marked offline below.
                oldEffectMap.remove(eInfo.getEffectId());
            } else {
                // 本地不存在的特效
                if (isRecentlyOnline(now, eInfo)) {
                    // Only effects that came online within two days set hasNew. Every inserted
                    // effect gets use status 1 and bit mask -1.
                    eInfo.setIsNew(1);
                    hasNew = true;
                }
                eInfo.setUseStatus(1);
                eInfo.setBitMask(-1L);
                insertEffects.add(eInfo);
            }
        }

        //若组中存在特效ID
        for (EffectGroupInfo gInfo : groupInfos) {
            // Server effects are appended to any list the server already gave the group. Otherwise
            // a new list is attached.
            List<EffectInfo> effectInfos = gInfo.getEffectInfos();
            if (effectInfos == null) {
                effectInfos = new ArrayList<>();
                gInfo.setEffectInfos(effectInfos);
            }

            // getItems must not return null, or the loop throws.
            List<Long> ids = gInfo.getItems();
            List<Long> wrongIds = new ArrayList<>();
            for (Long id : ids) {
                // 判断 id 能否在服务器下发的特效中找到相应特效
                EffectInfo eInfo = newEffectMap.get(id);
                if (eInfo != null) {
                    effectInfos.add(eInfo);
                } else {
                    wrongIds.add(id);
                }
            }

            for (Long id : wrongIds) {
                // Removal happens after the loop, which avoids a concurrent modification of ids.
                // Because id is a Long, remove(Object) is chosen and deletes the first equal
                // entry, not an index.
                ids.remove(id);
                Logger2.e("EffectUpdateExecutor", "waring: you give me bad effectId " + id);
            }
        }
        Logger2.i("EffectUpdateExecutor", "finish to diff map");
        //标记下线特效
        // 下架的特效 =旧集合-并集
        for (int i = 0; i < oldEffectMap.size(); ++i) {
            EffectInfo eInfo = oldEffectMap.valueAt(i);
            // Every stored effect missing from the server gets use status 2 and is saved with the
            // updates.
            eInfo.setUseStatus(2);
            Logger2.i("EffectUpdateExecutor", eInfo.getEffectId()
                    + " is down line");
            updateEffects.add(eInfo);
        }

        // 数据库   1.变更groupInfo 2.新建/变更 effectInfo -------------------------------
        effectStorage.setBusy(true);
        // Both writes start as soon as their methods are called; this chain waits for their
        // results, so the groups reread below see the saved effects. onErrorComplete turns a
        // failure into completion, so busy is cleared in every case.
        insertGroupInfos(groupInfos)
                .andThen(insertEffectInfos(insertEffects, updateEffects))
                .onErrorComplete()
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        // Runs after both writes, even a failed one, because onErrorComplete comes
                        // earlier in the chain.
                        effectStorage.setBusy(false);
                    }
                }).blockingAwait();

        // When storage already had effects, each group's effects are read back from the database,
        // so the listener sees stored state. On a first fill the groups keep the server objects
        // just saved.
        if (update) {
            //从数据库重新读取组内特效
            for (EffectGroupInfo gInfo : serverStruct.getFirsts()) {
                List<Long> ids = gInfo.getItems();
                gInfo.setEffectInfos(effectStorage.getEffectsByIds(ids));
            }
        }
        if (listener != null) {
            listener.onSuccess(serverStruct);
        }
        // Passes the server URL prefix. The flag is cleared only after the call returns.
        if (silentUpdatePending) {
            silentDownload(serverStruct.urlPrefix, effectStorage);
            silentUpdatePending = false;
        }

        //有新增特效时发送消息
        if (hasNew) {
            // Posted only when some inserted effect came online recently.
            EffectUpdateSuccessEvent event = new EffectUpdateSuccessEvent();
            EventBus.getInstance().post(event);
        }
    }

    /**
     * Starts the online-effects read on the RxJava IO scheduler at call time. The handler calls
     * this before parsing, so the read overlaps the parse. The BehaviorSubject keeps the list or
     * error until blockingGet subscribes. take(1).firstOrError yields a Single of the first list,
     * or the error.
     */
    private Single<List<EffectInfo>> getOldEffectInfos() {
        io.reactivex.subjects.Subject<List<EffectInfo>> oldInfosAs = io.reactivex.subjects.BehaviorSubject.<List<EffectInfo>>create().toSerialized();
        io.reactivex.Observable.just(1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        try {
                            List<EffectInfo> infos = effectStorage.getOnlineEffects();
                            synchronized (this) {
                                oldInfosAs.onNext(infos);
                            }
                        } catch (Exception e) {
                            Logger2.e("EffectUpdateExecutor", "failed to get old effctinfos", e);
                            synchronized (this) {
                                oldInfosAs.onError(e);
                            }
                        }

                    }
                });

        return oldInfosAs.take(1).firstOrError();
    }

    /**
     * Starts saving the groups on the IO scheduler at once. The returned Completable completes on
     * the first onNext, or fails with the save error.
     */
    private io.reactivex.Completable insertGroupInfos(final List<EffectGroupInfo> groups) {
        io.reactivex.subjects.Subject<Boolean> result = io.reactivex.subjects.BehaviorSubject.<Boolean>create().toSerialized();
        io.reactivex.Observable.just(1).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                try {
                    groupStorage.saveGroups(groups);
                    synchronized (this) {
                        result.onNext(true);
                    }
                } catch (Exception e) {
                    Logger2.e("EffectUpdateExecutor", "failed to insert group infos", e);
                    synchronized (this) {
                        result.onError(e);
                    }
                }
            }
        });
        return io.reactivex.Completable.fromObservable(result.take(1));
    }

    /**
     * Works like insertGroupInfos for the effect save. For new users it also posts
     * NewUserPanelEvent(2) when the panel is shown and (3) otherwise, before completing.
     */
    private io.reactivex.Completable insertEffectInfos(final List<EffectInfo> toInsert, final List<EffectInfo> toUpdate) {
        io.reactivex.subjects.Subject<Boolean> result = io.reactivex.subjects.BehaviorSubject.<Boolean>create().toSerialized();
        io.reactivex.Observable.just(1).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.functions.Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                try {
                    effectStorage.saveEffects(toInsert, toUpdate);
                    if (AppSettings.getInstance().isNewUser()) {
                        if (EffectPanelState.getInstance().isPanelShown()) {
                            EventBus.getInstance().post(new NewUserPanelEvent(2));
                        } else {
                            EventBus.getInstance().post(new NewUserPanelEvent(3));
                        }
                    }
                    synchronized (this) {
                        result.onNext(true);
                    }
                } catch (Exception e) {
                    Logger2.e("EffectUpdateExecutor", "failed to insert effect infos", e);
                    synchronized (this) {
                        result.onError(e);
                    }
                }

            }
        });

        return io.reactivex.Completable.fromObservable(result.take(1));
    }


    //上线两天的为新
    private boolean isRecentlyOnline(long now, EffectInfo info) {
        // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which fits in an int. Example: onlineTs one
        // day ago gives 86,400,000, so the result is true.
        return (now - info.getOnlineTs()) < 2 * 24 * 60 * 60 * 1000;
    }

    /**
     * 静默下载模式
     */
    private void silentDownload(String urlPrefix, EffectStorageBase Storage) {
        // Auto-update effects are cleared first, even when the prefix is empty and no download
        // follows.
        EffectCleaner.clearAutoUpdateEffects((EffectStorage) Storage);
        if (TextUtils.isEmpty(urlPrefix)) {
            Logger2.e("EffectUpdateExecutor", "silent download effect fail by prefix is null");
            return;
        }
        List<EffectInfo> offineInfos = Storage.getOfflineEffects();
        List<EffectInfo> dirtyInfos = Storage.getDirtyEffects();
        // Returns when both lists are empty, so no downloader is created.
        if (offineInfos.size() == 0 && dirtyInfos.size() == 0) {
            Logger2.i("EffectUpdateExecutor", "not need silent update");
            return;
        }

        EffectSilentDownloader silentDownloader = new EffectSilentDownloader(urlPrefix, Storage);
        // Offline effects go with false and dirty effects with true, each through the same
        // downloader.
        silentDownloader.downloadSilently(offineInfos, false);
        silentDownloader.downloadSilently(dirtyInfos, true);
    }

    /**
     * 解析跳转url
     *
     * @param url 跳转的url
     */
    private void parseJumpUrl(String url) {
        //如果是新用户，则解析出组id和特效id
        if (AppSettings.getInstance().isNewUser()) {
            // Runs only for new users with a non-empty URL. group_id and effect_id go to
            // PanelConstants.stepSize and magicOffset. A non-numeric value makes Long.parseLong
            // throw, which ends in the handler's catch with onFail(1002) before applyServerStruct
            // runs.
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                String groupId = uri.getQueryParameter("group_id");
                String effectId = uri.getQueryParameter("effect_id");
                if (!TextUtils.isEmpty(groupId)) {
                    PanelConstants.stepSize = Long.parseLong(groupId);
                }
                if (!TextUtils.isEmpty(effectId)) {
                    PanelConstants.magicOffset = Long.parseLong(effectId);
                }
            }
        }
    }


    /**
     * Both callbacks repost their work through ThreadHelper.post, so parsing, database writes and
     * listener calls happen off the network callback.
     */
    private class UpdateResponseHandler implements HttpScene.SceneListener {

        @Override
        public void onSuccess2(HttpScene scene, final JSONObject data) {
            Logger2.d("EffectUpdateExecutor", "onSceneSuccess : " + Thread.currentThread().getName());
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    final EffectConfigData serverInfo;
                    try {
                        Logger2.i("EffectUpdateExecutor", "start to handle the data");
                        // Called before parsing, so the database read runs while the JSON is
                        // mapped.
                        Single<List<EffectInfo>> oldEffectInfos = getOldEffectInfos();
                        // A reply without a data object throws JSONException, which leads to
                        // onFail(1002).
                        JSONObject jsonData = data.getJSONObject("data");
                        String jumpUrl = jsonData.optString("channel_jump_url", "");
                        parseJumpUrl(jumpUrl);

                        // fastjson maps the data object onto EffectConfigData.
                        serverInfo = JSON.parseObject(jsonData.toString(), EffectConfigData.class);
                        applyServerStruct(serverInfo, oldEffectInfos);
                        // The version and check time are stored only after applyServerStruct
                        // returns, so an error leaves the next request on the old version.
                        KVSysConfigStorage.getInstance().setInt(20204, serverInfo.getVersion());
                        //清空调试模式
                        KVSysConfigStorage.getInstance().setInt(1011, 0);
                        //记录请求时间
                        KVSysConfigStorage.getInstance().setLong(20214, System.currentTimeMillis());
                    } catch (Exception e) {
                        // Any exception is reported as 1002, including storage errors rethrown by
                        // applyServerStruct, not only JSON errors.
                        isUpdating = false;
                        if (listener != null) {
                            listener.onFail(1002);
                            Logger2.e("EffectUpdateExecutor", "update fail by json exception");
                        }
                        e.printStackTrace();
                    }
                    // Reached on both the success and the exception paths, so cleanup of
                    // offline effects follows every handled response.
                    isUpdating = false;
                    EffectCleaner.clearDownLineEffects(effectStorage);
                }
            }, "resource scene success thread!!");
        }

        @Override
        public void onFailure2(HttpScene scene, final JSONObject data) {
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the flag first, so a new request can start during this handling.
                    isUpdating = false;
                    Logger2.i("EffectUpdateExecutor", "error: " + String.valueOf(data));
                    //请求失败但本地有特效时,触发静默下载
                    if (silentUpdatePending) {
                        // If there is no local structure, the silent download stays pending for a
                        // later response.
                        EffectConfigData configData = getLocalStruct();
                        if (configData != null) {
                            silentDownload(configData.urlPrefix, effectStorage);
                            silentUpdatePending = false;
                        }
                    }
                    int errorCode = 1001;
                    if (data != null) {
                        int ret = data.optInt("ret");
                        // For ret 3502 the current time is stored under 20214, so updateIfStale
                        // waits a full period before retrying, and the code is 1003. Any other
                        // failure reports 1001.
                        if (ret == 3502) {
                            KVSysConfigStorage.getInstance().setLong(20214, System.currentTimeMillis());
                            Logger2.e("EffectUpdateExecutor", "update fail by version error");
                            errorCode = 1003;
                        } else {
                            Logger2.e("EffectUpdateExecutor", "update fail by net error");
                        }

                    } else {
                        Logger2.e("EffectUpdateExecutor", "update fail by net error");
                    }
                    if (listener != null) {
                        listener.onFail(errorCode);
                    }

                }
            }, "resource scene failed thread!!");

        }
    }

    /**
     * The error codes used here: 1001 for failures logged as network errors, 1002 for exceptions
     * while handling a reply, 1003 for ret 3502, and 1004 for a request made while another is in
     * flight.
     */
    public interface UpdateListener {
        void onSuccess(EffectConfigData serverData);
        void onFail(int error);
    }
}
