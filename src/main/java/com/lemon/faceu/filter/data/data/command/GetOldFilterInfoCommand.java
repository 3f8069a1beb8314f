/*
 * Reads the stored filter infos from the FilterStore off the calling thread and exposes the first
 * result as a Single. run starts the load on the RxJava io scheduler at once and returns the
 * Single. The load pushes into a serialized BehaviorSubject, which keeps the latest value or
 * error, so a subscriber that arrives after the load still receives it. attach must run first so
 * that filterRepo is set.
 */
package com.lemon.faceu.filter.data.data.command;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.data.data.DataConsumer;
import com.lemon.faceu.filter.data.data.AbstractDataHolder;
import com.lemon.faceu.filter.data.data.FilterLocalData;
import com.lemon.faceu.filter.data.data.b.FilterStore;
import com.lemon.faceu.sdk.utils.Logger2;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Loads the stored filter infos on a background thread and hands out the first result.
 */
public class GetOldFilterInfoCommand implements Command<Object>,
        DataConsumer<FilterLocalData> {
    private FilterStore filterRepo;

    public GetOldFilterInfoCommand() {}

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public void attach(AbstractDataHolder holder) {
        setLocalData((FilterLocalData) holder);
    }

    @Override
    public Object run() {
        return fetchOldFilterInfos();
    }

    public io.reactivex.Single<List<FilterInfo>> fetchOldFilterInfos() {
        // Serialized so that calls from the io thread reach subscribers one at a time.
        final io.reactivex.subjects.Subject subject = io.reactivex.subjects.BehaviorSubject.create().toSerialized();
        final io.reactivex.Observable loadObserver = io.reactivex.Observable.just(1);
        // observeOn moves delivery of the one item to an io thread, so the repository read happens
        // there.
        loadObserver.observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(
                new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        loadOldInfos(integer);
                    }

                    public void loadOldInfos(Integer version) {
                        try {
                            List<FilterInfo> infos =
                                    filterRepo.getFilterInfos();
                            // The lock is the anonymous Consumer itself and is held only around
                            // the emission.
                            synchronized (this) {
                                subject.onNext(infos);
                            }
                        } catch (Exception e) {
                            Logger2.e(TAG, "failed to get old effctinfos", e);
                            synchronized (this) {
                                subject.onError(e);
                            }
                        }
                    }
                });
        // take(1) completes after the first list, so singleOrError emits that list, or the
        // exception from the load.
        return subject.take(1L).singleOrError();
    }

    public void setLocalData(FilterLocalData localData) {
        this.filterRepo = localData.getStore();
    }

    /** The TAG name of the logger for command execution */
    private static final String TAG = "GetSingleCommand";
    }
