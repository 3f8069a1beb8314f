package com.ss.android.eyeu.common.service.api;

import com.ss.baselibrary.retrofitMode.mode.CloudFile;

import java.util.List;

/** The cloud files (masks and stickers) the app keeps, in their order. */
public interface CloudFileApi {
    List<CloudFile> getCloudFiles();
}
