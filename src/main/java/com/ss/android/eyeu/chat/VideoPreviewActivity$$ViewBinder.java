/*
 * Binds VideoPreviewActivity's videoView and arcProgress fields to the required views with ids
 * video_view and progress. Both fields are nulled on unbind, so the activity no longer references
 * those views.
 */
package com.ss.android.eyeu.chat;

import android.view.View;

import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

public class VideoPreviewActivity$$ViewBinder<T extends com.ss.android.eyeu.chat.VideoPreviewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.video_view, "field 'videoView'");
        target.videoView = finder.castView(view, R.id.video_view, "field 'videoView'");
        view = finder.findRequiredView(source, R.id.progress, "field 'arcProgress'");
        target.arcProgress = finder.castView(view, R.id.progress, "field 'arcProgress'");
    }

    @Override
    public void unbind(T target) {
        target.videoView = null;
        target.arcProgress = null;
    }
}
