/*
 * Plays a video full screen and closes when playback completes. start passes the data string and
 * type as extras. Type 1 treats the data as a chat message key: the cached file plays if present,
 * and otherwise a download starts and its progress arrives as DownloadTask events on the message
 * bus. Other non-zero types play the data as a local file path, and a missing type or empty data
 * shows an error toast and finishes.
 */
package com.ss.android.eyeu.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.chat.ChatModule;
import com.ss.android.chat.download.task.DownloadTask;
import com.ss.android.chat.manager.ChatMediaManager;
import com.ss.android.chat.ui.widget.ArcProgress;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.messagebus.EventBusHelper;
import com.ss.android.messagebus.Subscriber;

import java.io.File;

public class VideoPreviewActivity extends BaseActivity {

    @Bind(R.id.video_view) VideoView videoView;
    @Bind(R.id.progress) ArcProgress arcProgress;

    /**
     * Key of a type 1 video, also matched against the URL of each download event.
     */
    private String messageKey;
    // 1: video of a chat message that may need downloading, other non-zero values: local file path
    private int messageType;

    public static void start(@NonNull Context context, @NonNull String data, int type) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("e_data", data);
        intent.putExtra("e_type", type);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Subscriber
    private void onVideoDownloadEvent(DownloadTask downloadEvent) {
        // Events for other downloads are ignored.
        if (downloadEvent.getUrl().equals(messageKey)) {
            if (downloadEvent.extra.downloaded()) {
                // Download done: play from the cached file path and hide the progress ring.
                playVideo(Uri.parse("file://" + ChatModule.getVideoFilePath(messageKey)));
                arcProgress.setVisibility(View.GONE);
            } else if (downloadEvent.extra.downloading()) {
                arcProgress.setProgress(downloadEvent.extra.progress);
            } else if (downloadEvent.extra.downloadFail()) {
                // On failure a toast is shown and the screen closes.
                ToastUtils.showToast(this, "下载视频失败");
                arcProgress.setVisibility(View.GONE);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_preview);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ButterKnife.bind(this);
        String data = getIntent().getStringExtra("e_data");
        messageType = getIntent().getIntExtra("e_type", 0);

        if (messageType == 0 || TextUtils.isEmpty(data)) {
            showPlayError();
        } else {
            if (messageType == 1) {
                messageKey = data;
                // Registered before any download starts so no event is missed; onDestroy
                // unregisters under the same type check.
                EventBusHelper.register(this);
                String videoPath = ChatModule.getVideoFilePath(messageKey);
                if (new File(videoPath).exists()) {
                    playVideo(Uri.parse("file://" + ChatModule.getVideoFilePath(data)));
                    arcProgress.setVisibility(View.GONE);
                } else {
                    ChatMediaManager.getInstance().downloadVideo(messageKey);
                    arcProgress.setVisibility(View.VISIBLE);
                    // A small non-zero progress is shown until the first download event arrives.
                    arcProgress.setProgress(1);
                }
            } else {
                arcProgress.setVisibility(View.GONE);
                playVideo(Uri.parse("file://" + data));
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (messageType == 1) {
            EventBusHelper.unregister(this);
        }
        super.onDestroy();
    }

    private void playVideo(Uri uri) {
        videoView.setVideoURI(uri);
        videoView.start();
        // Completion finishes the activity, so the preview plays the video once.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }

    private void showPlayError() {
        ToastUtils.showToast(this, "获取播放地址失败");
        finish();
    }

}
