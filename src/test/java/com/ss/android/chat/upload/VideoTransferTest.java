package com.ss.android.chat.upload;

import android.app.Application;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.lm.components.localserver.LocalServer;
import com.ss.android.chat.ChatModule;
import com.ss.android.chat.ChatSdk;
import com.ss.android.chat.config.MediaUploadManager;
import com.ss.android.chat.download.task.DownloadTask;
import com.ss.android.chat.sdk.ImConfig;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.ImManager;
import com.ss.android.chat.sdk.im.MessageRecord;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.transfer.StoryReleaser;
import com.ss.android.chat.upload.events.StorySendEvent;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.BaseUrlConfig;
import com.ss.baselibrary.network.RetrofitManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat videos against the local server on the app's API host: a sent video is uploaded and released
 * as a story; a received one is downloaded to the chat video cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoTransferTest {

    static class Account implements MessageRecord {
        public long getMessageId() { return 7; }
        public void setStatus(int status) { }
        public long getClientId() { return 52; }
        public void setRetries(int retries) { }
        public String getPayloadText() { return "token52"; }
        public void onSend() { }
        public void onReceive() { }
    }

    private LocalServer server;
    private String savedHost;
    private final List<Object> events = new ArrayList<>();

    @Subscriber
    private void onStory(StorySendEvent event) {
        events.add(event);
    }

    @Subscriber
    private void onDownload(DownloadTask task) {
        events.add(task);
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatSdk.init(app);
        server = LocalServer.start();
        savedHost = BaseUrlConfig.apiHost;
        BaseUrlConfig.apiHost = server.url("");
        // as the app's start does: its API answers use underscore names, and the chat API is on the host
        RetrofitManager.setGson(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create());
        UploadHelper.apiProvider = new SnsApiProvider();
        ImConfig config = new ImConfig();
        config.setLogEnabled(true);
        ImManager.getInstance().init(app, new Account(), config);
        EventBus.register(this);
    }

    @After
    public void tearDown() {
        EventBus.unregister(this);
        ImManager.getInstance().onUserLogout();
        BaseUrlConfig.apiHost = savedHost;
        server.close();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private DownloadTask lastDownload() {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i) instanceof DownloadTask) {
                return (DownloadTask) events.get(i);
            }
        }
        return null;
    }

    @Test
    public void sentVideoIsUploadedAndReleasedAsAStory() throws Exception {
        server.answer("/im/video/get_upload_url/", 200, "application/json", "{\"message\":\"success\",\"data\":{\"upload_url\":\""
                + server.url("/video/upload/") + "\",\"video_id\":\"v42\"}}");
        server.answer("/video/upload/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"poster_url\":\"http://img.example/v42.jpg\",\"width\":320,\"height\":240}}");
        server.answer("/eyeu/story/release/", 200, "application/json", "{\"message\":\"success\",\"data\":{}}");
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});

        ChatMessage message = MediaUploadManager.getInstance().sendVideo("90", clip.getPath(), true);
        waitFor(() -> !events.isEmpty());
        StorySendEvent story = (StorySendEvent) events.get(0);
        assertEquals(1, story.mediaType);
        assertEquals("v42", story.url);
        assertTrue(message.getContent().contains("v42"));
        String release = server.requests().get(2).bodyText();
        assertTrue(release, release.contains("type=1") && release.contains("video_id=v42") && !release.contains("image_url"));
    }

    @Test
    public void refusedStoryReleasePostsNoEvent() throws Exception {
        server.answer("/eyeu/story/release/", 200, "application/json", "{\"message\":\"error\",\"errcode\":3}");
        ImageMessage image = new ImageMessage();
        image.url = "http://img.example/a.png";
        StoryReleaser.releaseImageStory(image);
        waitFor(() -> server.requests().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(server.requests().get(0).bodyText().contains("type=0"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void receivedVideoIsDownloadedOnce() throws Exception {
        byte[] video = new byte[50000];
        Arrays.fill(video, (byte) 7);
        server.answer("/im/video/get_play_url/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"play_url\":\"" + server.url("/media/v43.mp4") + "\"}}");
        server.answer("/media/v43.mp4", 200, "video/mp4", video);

        assertTrue(MediaUploadManager.getInstance().downloadVideo("v43"));
        waitFor(() -> lastDownload() != null && lastDownload().extra.downloaded());
        assertEquals("v43", lastDownload().getUrl());
        assertArrayEquals(video, Files.readAllBytes(new File(ChatModule.getVideoFilePath("v43")).toPath()));
        // the cached file is not fetched again
        assertFalse(MediaUploadManager.getInstance().downloadVideo("v43"));
    }

    @Test
    public void unreachableVideoAddressReportsAFailedDownload() throws Exception {
        LocalServer gone = LocalServer.start();
        String url = gone.url("/media/v44.mp4");
        gone.close();
        server.answer("/im/video/get_play_url/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"play_url\":\"" + url + "\"}}");

        MediaUploadManager.getInstance().downloadVideo("v44");
        waitFor(() -> lastDownload() != null && lastDownload().extra.downloadFail());
        assertFalse(new File(ChatModule.getVideoFilePath("v44")).length() > 0);
    }

    @Test
    public void missingVideoReportsAFailedDownload() throws Exception {
        server.answer("/im/video/get_play_url/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"play_url\":\"" + server.url("/media/v45.mp4") + "\"}}");

        MediaUploadManager.getInstance().downloadVideo("v45");
        waitFor(() -> lastDownload() != null && lastDownload().extra.downloadFail());
        assertFalse(new File(ChatModule.getVideoFilePath("v45")).length() > 0);
    }
}
