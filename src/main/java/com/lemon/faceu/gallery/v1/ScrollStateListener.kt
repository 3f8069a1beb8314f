/*
 * Pauses the image pipeline while a RecyclerView settles after a fling. It resumes the pipeline on
 * every other scroll state, whether idle or dragging.
 */
package com.lemon.faceu.gallery.v1

import android.support.v7.widget.RecyclerView

import com.lemon.faceu.gallery.GalleryUtils

class ScrollStateListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            // 惯性滑动时暂停加载
            GalleryUtils.pauseImagePipeline()
        } else {
            // 静止或拖拽时恢复加载
            GalleryUtils.resumeImagePipeline()
        }
    }
}
