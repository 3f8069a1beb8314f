/*
 * Merges the remote filter list from a FilterStruct with the locally stored list and writes the
 * result back. execute blocks on the Single for the local infos and keys both sides by resource
 * id. It turns matched remote entries into updates when their version is newer or setting 1012 is
 * 1, unknown ones into inserts, and local ones missing remotely into use-status-2 updates. It then
 * starts the info and label writes and resets setting 1012. bindDependencies, normally reached
 * through attach, must run first to supply settings, the info store and the label database.
 */
package com.lemon.faceu.filter.data.data.command;

import android.annotation.SuppressLint;
import android.util.LongSparseArray;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.FilterLocalData;
import com.lemon.faceu.filter.data.data.b.FilterStore;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：更新滤镜信息，数据库增删改查(通过io.reactivex.Single<List<FilterInfo>>订阅)
 */
public class UpdateFilterInfoCommand implements Command<Object>, DataConsumer<FilterLocalData> {

    //参数
    private FilterStruct filterStruct;
    /**
     * execute calls blockingGet on this, so the calling thread waits for it, and an error from the
     * Single surfaces as an exception.
     */
    private io.reactivex.Single<List<FilterInfo>> infoObservable;

    //修改数据使用
    private FilterStore infoDao;
    private FilterStorageV2 labelDao;
    private KVSysConfigStorage prefs;

    @Override
    public void attach(AbstractDataHolder holder) {
        bindDependencies((FilterLocalData) holder);
    }

    @Override
    public Object run() {
        return execute();
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    public UpdateFilterInfoCommand(FilterStruct def, io.reactivex.Single<List<FilterInfo>> o) {
        this.filterStruct = def;
        this.infoObservable = o;
    }

    @SuppressLint("CheckResult")
    private io.reactivex.Completable saveFilterInfos(final List<FilterInfo> inserts, final List<FilterInfo> updates) {
        final io.reactivex.subjects.Subject subject = io.reactivex.subjects.BehaviorSubject.create().toSerialized();
        // No scheduler is set, so both writes run inside subscribe on the calling thread. The
        // BehaviorSubject keeps the outcome, so a later subscriber to the returned Completable
        // still sees completion or the error.
        io.reactivex.Observable.just(1).subscribe(new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                try {
                    infoDao.saveFilterInfos(inserts);
                    infoDao.updateFilterInfos(updates);
                    synchronized (this) {
                        subject.onNext(true);
                    }
                } catch (Exception e) {
                    Logger2.e("UpdateFilterInfoCommand", "failed to insert effect infos", e);
                    synchronized (this) {
                        subject.onError(e);
                    }
                }
            }
        });

        return io.reactivex.Completable.fromObservable(subject.take(1L));
    }

    public Void execute() {

        List<FilterInfo> updateFilters = new ArrayList<>();
        List<FilterInfo> addFilters = new ArrayList<>();

        List<FilterInfo> remoteFilters = filterStruct.getAllFilterInfoList();
        List<FilterInfo> localFilters = infoObservable.blockingGet();
        LongSparseArray<FilterInfo> localInfoMap = new LongSparseArray<>();
        for (FilterInfo info : localFilters) {
            localInfoMap.put(info.getResourceId(), info);
        }

        LongSparseArray<FilterInfo> remoteInfoMap = new LongSparseArray<>();
        if (remoteFilters != null) {
            for (FilterInfo info : remoteFilters) {
                // Entries flagged as none register their category-to-id pair in EffectUtils.
                if (info.isNone()) EffectUtils.putNameId(info.getCategory(), info.getResourceId());
                remoteInfoMap.put(info.getResourceId(), info);

                //记录下后台配置的默认选中滤镜信息id
                if (info.getDetailType() == 5) {
                    prefs.setLong("sys_default_filter_checked_id", info.getResourceId());
                }

                // A matched id becomes an update only if the remote version is higher or setting
                // 1012 is 1: local 2 against remote 3 updates, while local 3 against remote 3 with
                // the setting at 0 writes nothing. Either way the id leaves the local map, so it
                // is not marked down line.
                if (localInfoMap.size() > 0 && localInfoMap.indexOfKey(info.getResourceId()) >= 0) {
                    if ((localInfoMap.get(info.getResourceId()).getVersion() < info.getVersion()) || prefs.getInt(1012, 0)==1) {
                        // 直接使用本地信息更新（localInfoMap中）
                        FilterInfo localInfo = localInfoMap.get(info.getResourceId());
                        // With the same zip URL and local download status 3, the local status and
                        // unzip path are carried onto the remote info.
                        if (info.getZipUrl().equals(localInfo.getZipUrl()) && localInfo.getDownloadStatus() == 3) {
                            info.setDownloadStatus(localInfo.getDownloadStatus());
                            info.setUnzipUrl(localInfo.getUnzipPath());
                            Logger2.i("UpdateFilterInfoCommand", "update info without url change");
                        }
                        // A changed zip URL sets download status 4. With the same URL but another
                        // local status, the remote object's status stands.
                        if (!info.getZipUrl().equals(localInfo.getZipUrl())) {
                            info.setDownloadStatus(4);
                        }

                        // Visibility and the collection, download, use and failure times are taken
                        // from the local record.
                        info.setVisible(localInfo.isVisible());
                        info.setCollectionTime(localInfo.getCollectionTime());
                        info.setDownloadTime(localInfo.getDownloadTime());
                        info.setUseTime(localInfo.getUseTime());
                        info.setUpdateFailTime(localInfo.getUpdateFailTime());
                        info.setUseStatus(1);
                        updateFilters.add(info);
                    }
                    localInfoMap.remove(info.getResourceId());

                } else {
                    // New ids are inserted with use status 1 and the full bit mask.
                    info.setUseStatus(1);
                    info.setBitMask(info.getAllBitMask());
                    addFilters.add(info);
                }
            }
        }
        // Local entries left here have no remote match and are stored with use status 2. If the
        // remote list is null, every local info ends up here.
        for (int i = 0; i < localInfoMap.size(); i++) {
            FilterInfo info = localInfoMap.valueAt(i);
            info.setUseStatus(2);
            Logger2.i("UpdateFilterInfoCommand", info.getResourceId() + " is down line");
            updateFilters.add(info);
        }

        //写入数据库
        saveFilterInfos(addFilters, updateFilters);

        // 保存滤镜类目信息
        saveFilterLabels(filterStruct.getAllFilterLabelInfoList());

        // Reset after the info write and the start of the label write, so the next run compares
        // versions unless the setting is set to 1 again.
        prefs.setInt(1012, 0);
        return null;
    }

    public void bindDependencies(FilterLocalData session) {
        prefs = session.getSettings();
        infoDao = session.getStore();
        labelDao = session.getDatabase();
    }

    private io.reactivex.Completable saveFilterLabels(final List<FilterLabelInfo> labels) {

        final io.reactivex.subjects.Subject subject = io.reactivex.subjects.BehaviorSubject.create().toSerialized();

        // Same pattern as saveFilterInfos, but observeOn moves the write to the io scheduler, so
        // it may still be running when execute returns.
        io.reactivex.Observable.just(1)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        try {
                            labelDao.replaceLabelInfos(labels);
                            synchronized (this) {
                                subject.onNext(true);
                            }
                        } catch (Exception e) {
                            Logger2.e("UpdateFilterInfoCommand", "failed to insert filter label infos", e);
                            synchronized (this) {
                                subject.onError(e);
                            }
                        }
                    }
                });

        return io.reactivex.Completable.fromObservable(subject.take(1L));
    }
}
