package com.ss.android.eyeu.edit.controller;

/** Follows the edit layers (the bars) as they move in and out. */
public interface LayerListener {

    /** 0: the layer is out, 1: it is in */
    void onProgress(float progress);

    void onFinish();
}
