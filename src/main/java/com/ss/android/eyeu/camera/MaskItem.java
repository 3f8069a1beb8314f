package com.ss.android.eyeu.camera;

import android.content.Context;

import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.baselibrary.retrofitMode.mode.CloudFile;

import java.io.File;

/**
 * One mask of the camera's strip: the empty "none" entry, a mask that ships with the app (by name),
 * or a cloud file, ready once its zip is unpacked into its mask folder.
 */
public class MaskItem {

    public static class MaskInfo {
        public String name = "";
        public String path = "";
        public String icon = "";
    }

    private final MaskInfo maskInfo = new MaskInfo();
    private CloudFile cloudFile;

    /** the "none" entry */
    public MaskItem() {
    }

    /** a mask that ships with the app, under assets/mask/&lt;name&gt; */
    public MaskItem(Context context, String name) {
        maskInfo.name = name;
        maskInfo.path = "mask/" + name;
    }

    public MaskItem(Context context, CloudFile file) {
        cloudFile = file;
        maskInfo.name = file.path;
        maskInfo.icon = file.icon;
        maskInfo.path = CameraFileUtils.getMaskPath(context, file);
    }

    public boolean isReady() {
        if (cloudFile == null) {
            return true;
        }
        String[] files = new File(maskInfo.path).list();
        return files != null && files.length > 0;
    }

    public CloudFile getCloudFile() {
        return cloudFile;
    }

    public MaskInfo getMaskInfo() {
        return maskInfo;
    }
}
