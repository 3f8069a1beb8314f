/*
 * Builds a beautify FilterInfo for one resource id and passes it, with the caller's listener, to a
 * new LocalFilterLoader on the calling thread, since isAsync is false. Version 3 and detail type 4
 * are fixed, and only the zip name depends on the id.
 */
package com.lemon.faceu.filter.data.data.command;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.data.data.LocalFilterLoader;

/**
 * 按id构建美型滤镜信息，并交给本地加载器处理
 */
public class AddBeautifyFilterCommand implements Command<Object> {


    private long mId;
    private FilterDataManager.FilterLoadListener listener;

    @Override
    public Object run() {
        return execute();
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    public AddBeautifyFilterCommand(long id, FilterDataManager.FilterLoadListener listener){
        this.mId = id;
        this.listener = listener;
    }

    public Void execute() {
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.setResourceId(mId);
        filterInfo.setVersion(3L);
        filterInfo.setCategory("beautify");
        filterInfo.setDetailType(4);
        // Ids 1, 2 and 3 pick the long, round and old face zips. Every other id, including 0 or a
        // negative one, falls back to the normal zip.
        String zipUrl = mId==1L?"decorate_face_long.zip":
                mId==2L?"decorate_face_round.zip":
                        mId==3L?"decorate_face_old.zip":"decorate_face_normal.zip";
        filterInfo.setZipUrl(zipUrl);
        filterInfo.setDetailType(4);
        (new LocalFilterLoader()).start(filterInfo,listener);
        return null;
    }
}
