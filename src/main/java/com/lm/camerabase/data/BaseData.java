package com.lm.camerabase.data;

/**
 * Base of the data items passed along the camera pipeline; each kind names itself by an id.
 */
public class BaseData {

    public final String id;

    public BaseData(String id) {
        this.id = id;
    }
}
