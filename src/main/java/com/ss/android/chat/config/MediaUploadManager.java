/*
 * Creates chat image and video messages from local files, saves them through ImManager and starts
 * their uploads, and downloads videos into a local file per key. One payload extra is shared by
 * every message made in a single send call, so one upload serves all of their conversations. While
 * that upload runs, the extra sits in the extras map under its key, where getExtra can find it,
 * and an upload event reporting it uploaded removes it. Video download progress, success and
 * failure are posted to EventBus as DownloadTask events carrying the video key.
 */
package com.ss.android.chat.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ss.android.chat.ChatModule;
import com.ss.android.chat.download.DownloadCallback;
import com.ss.android.chat.download.FileDownloader;
import com.ss.android.chat.download.task.DownloadTask;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.ImManager;
import com.ss.android.chat.sdk.im.MessageFactory;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.chat.ui.bean.ChatImageMessageExtra;
import com.ss.android.chat.ui.bean.ChatVideoMessageExtra;
import com.ss.android.chat.ui.bean.VideoDownloadExtra;
import com.ss.android.chat.upload.ImageUploader;
import com.ss.android.chat.upload.UploadHelper;
import com.ss.android.chat.upload.VideoUploader;
import com.ss.android.chat.upload.events.ImageUploadEvent;
import com.ss.android.chat.upload.events.VideoUploadEvent;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;
import com.ss.baselibrary.retrofitMode.mode.chat.GetVideoPlayResponse;
import com.ss.baselibrary.network.retrofit.ResponseCallback;

import java.io.File;
import java.util.HashMap;

public class MediaUploadManager {
    /**
     * Holds the extras of uploads started by sendImages or sendVideos, keyed by the extra's
     * getKey(). resend does not add entries here.
     */
    private HashMap<String, Object> extras = new HashMap<>();
    private String currentKey;
    private static MediaUploadManager instance = new MediaUploadManager();

    private MediaUploadManager() {
        // Registering here, on the eagerly built singleton, is what lets the two @Subscriber
        // methods receive upload events for the life of the process.
        EventBus.register(this);
    }

    @Subscriber
    private void onVideoUploadEvent(VideoUploadEvent event) {
        // Events whose extra is not yet uploaded leave the entry in place, so getExtra keeps
        // returning it.
        if (event.extra.uploaded()) {
            extras.remove(event.extra.getKey());
        }
    }

    @Subscriber
    private void onImageUploadEvent(ImageUploadEvent event) {
        if (event.extra.uploaded()) {
            extras.remove(event.extra.getKey());
        }
    }

    public static MediaUploadManager getInstance() {
        return instance;
    }

    public ChatMessage sendImage(@NonNull String conversationId, String path, boolean isOriginal, boolean sendComplete) {
        return sendImages(new String[]{conversationId}, path, isOriginal, sendComplete);
    }

    /**
     * Needs at least one conversation id; with an empty array no message is built, but the upload
     * is still started and msgs[0] then throws ArrayIndexOutOfBoundsException.
     */
    public ChatMessage sendImages(@NonNull String[] conversationIds, String path, boolean isOriginal, boolean sendComplete) {
        ChatMessage[] msgs = new ChatMessage[conversationIds.length];
        ChatImageMessageExtra extra = new ChatImageMessageExtra();
        extra.localPath = path;
        extra.original = isOriginal;
        for (int i = 0; i < conversationIds.length; i++) {
            ChatMessage msg = MessageFactory.createImageMessage(conversationIds[i], (ImageMessage) null);
            // The same extra object is set on every message, so later changes to it are seen by
            // all of them.
            msg.setPayload(extra);
            msg.setPayloadJson(extra.toContent());
            // Each message is saved before the upload starts, so it exists locally even if the
            // upload never finishes.
            ImManager.getInstance().updateMsg(msg);
            msgs[i] = msg;
        }
        extras.put(extra.getKey(), extra);
        // The original flag goes to the uploader as 1 or 0. The uploader gets the whole message
        // array, so one upload of the file covers every conversation.
        UploadHelper.uploadImage(new File(path), isOriginal ? 1 : 0, new ImageUploader(msgs, sendComplete)).execute2();
        // Only the first conversation's message is returned, even when several were created.
        return msgs[0];
    }

    public void resend(ChatMessage msg) {
        // a message that was never stored is saved first
        if (msg.getClientId() == 0) {
            ImManager.getInstance().updateMsg(msg);
        }
        // Only image and video payloads are uploaded again; any other payload is at most saved by
        // the step above.
        if (msg.getPayload() instanceof ChatImageMessageExtra) {
            ChatImageMessageExtra extra = (ChatImageMessageExtra) msg.getPayload();
            ChatMessage[] msgs = new ChatMessage[]{msg};
            // The file path and original flag come from the payload stored on the message, and
            // this uploader is built without the sendComplete argument used by sendImages.
            UploadHelper.uploadImage(new File(extra.localPath), extra.original ? 1 : 0, new ImageUploader(msgs)).execute2();
        } else if (msg.getPayload() instanceof ChatVideoMessageExtra) {
            ChatVideoMessageExtra extra = (ChatVideoMessageExtra) msg.getPayload();
            ChatMessage[] msgs = new ChatMessage[]{msg};
            UploadHelper.uploadVideo(new File(extra.localPath), new VideoUploader(msgs)).execute2();
        }
    }

    public ChatMessage sendVideo(@NonNull String conversationId, String path, boolean sendComplete) {
        return sendVideos(new String[]{conversationId}, path, sendComplete);
    }

    public ChatMessage sendVideos(@NonNull String[] conversationIds, String path, boolean sendComplete) {
        ChatMessage[] msgs = new ChatMessage[conversationIds.length];
        ChatVideoMessageExtra extra = new ChatVideoMessageExtra();
        extra.localPath = path;
        for (int i = 0; i < conversationIds.length; i++) {
            ChatMessage msg = MessageFactory.createVideoMessage(conversationIds[i], (VideoMessage) null);
            msg.setPayload(extra);
            msg.setPayloadJson(extra.toContent());
            ImManager.getInstance().updateMsg(msg);
            msgs[i] = msg;
        }
        extras.put(extra.getKey(), extra);
        UploadHelper.uploadVideo(new File(extra.localPath), new VideoUploader(msgs, sendComplete)).execute2();
        return msgs[0];
    }

    // returns true when a download was started, false when the file is already cached
    public boolean downloadVideo(@NonNull final String key) {
        // The cache path is derived from the key alone, so an existing file at that path counts as
        // already downloaded and no request is made.
        final File file = new File(ChatModule.getVideoFilePath(key));
        if (!file.exists()) {
            UploadHelper
                    .getApiProvider()
                    .getSnsApi()
                    .getVideoPlayUrl(key)
                    .enqueue(new ResponseCallback<GetVideoPlayResponse>() {
                        @Override
                        public void onSuccess(GetVideoPlayResponse response) {
                            super.onSuccess(response);
                            String url = response.playUrl;
                            // An empty play URL ends the flow here without posting any
                            // DownloadTask, so listeners get neither progress nor failure for it.
                            if (!TextUtils.isEmpty(url)) {
                                downloadVideoFile(key, url, file.getAbsolutePath());
                            }
                        }

                        @Override
                        public void onMessage(ResponseMessage message) {
                            super.onMessage(message);
                            // A failure message from the play-URL request is reported as a
                            // download failure under the same key, the same way a failed file
                            // download is.
                            VideoDownloadExtra extra = new VideoDownloadExtra();
                            extra.setDownloadFail();
                            EventBus.post(new DownloadTask(key, extra));
                        }
                    });
            return true;
        }
        return false;
    }

    private void downloadVideoFile(final String key, final String url, String path) {
        currentKey = key;
        // Every callback builds a new DownloadTask with a fresh VideoDownloadExtra, so each event
        // carries only its own state and, for progress, its percent.
        FileDownloader.createDownloadTask(url, path, new DownloadCallback() {
            @Override
            public void onProgress(int percent) {
                DownloadTask task = new DownloadTask(key, new VideoDownloadExtra());
                task.extra.setDownloading();
                task.extra.progress = percent;
                EventBus.post(task);
            }

            @Override
            public void onSuccess(File file) {
                DownloadTask task = new DownloadTask(key, new VideoDownloadExtra());
                task.extra.setDownloaded();
                EventBus.post(task);
            }

            @Override
            public void onFailure(Throwable throwable) {
                DownloadTask task = new DownloadTask(key, new VideoDownloadExtra());
                task.extra.setDownloadFail();
                EventBus.post(task);
            }
        }).execute2();
    }

    @Nullable
    public Object getExtra(String key) {
        return extras.get(key);
    }
}
