package com.ss.android.chat.config;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.bytedance.common.newmedia.wschannel.ConnectionState;
import com.bytedance.common.newmedia.wschannel.WsChannelClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lm.components.localserver.LocalServer;
import com.ss.android.chat.ChatSdk;
import com.ss.android.chat.R;
import com.ss.android.chat.sdk.ImConfig;
import com.ss.android.chat.sdk.db.MessageStore;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.ImManager;
import com.ss.android.chat.sdk.im.MessageRecord;
import com.ss.android.chat.ui.widget.ImageRow;
import com.ss.android.eyeu.wschannel.FrontierConfig;
import com.ss.android.mediaselector.util.ImageLoader;
import com.ss.baselibrary.BaseUrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import frontier.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An image message: stored, uploaded to the local server (the app's API host), then sent through the IM channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaUploadManagerTest {

    /** The account as the app glue reports it to the IM layer. */
    static class Account implements MessageRecord {
        public long getMessageId() { return 7; }
        public void setStatus(int status) { }
        public long getClientId() { return 51; }
        public void setRetries(int retries) { }
        public String getPayloadText() { return "token51"; }
        public void onSend() { }
        public void onReceive() { }
    }

    private LocalServer server;
    private ImServer imServer;
    private File image;
    private String savedHost;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.facebook.soloader.SoLoader.setInTestMode();
        Fresco.initialize(app);
        ImageLoader.init(app);
        ChatSdk.init(app);
        server = LocalServer.start();
        savedHost = BaseUrlConfig.apiHost;
        BaseUrlConfig.apiHost = server.url("").replaceAll("/$", "");
        imServer = new ImServer();
        FrontierConfig.url = imServer.url();
        ImConfig config = new ImConfig();
        config.setLogEnabled(true);
        ImManager.getInstance().init(app, new Account(), config);
        image = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() throws Exception {
        ImManager.getInstance().onUserLogout();
        imServer.close();
        BaseUrlConfig.apiHost = savedHost;
        server.close();
        waitFor(() -> !WsChannelClient.isConnected());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static ChatMessage stored(String key, long clientId) {
        for (ChatMessage message : MessageStore.getInstance().getRecentMessages(key, 10)) {
            if (message.getClientId() == clientId) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void imageIsUploadedThenSentWithItsUrl() throws Exception {
        FrontierConfig.getInstance(RuntimeEnvironment.getApplication()).start();
        waitFor(() -> WsChannelClient.isConnected());
        ImManager.getInstance().onConnectionState(ConnectionState.CONNECTED);
        waitFor(() -> ImManager.getInstance().isOnline());
        server.answer("/im/image/upload/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"image_url\":\"http://img.example/shot.png\"}}");

        ChatMessage message = MediaUploadManager.getInstance().sendImage("88", image.getPath(), true, false);
        long clientId = message.getClientId();
        // the IM server answers the send with its id: status 2 (sent), with the uploaded url as content
        waitFor(() -> stored("88", clientId) != null && stored("88", clientId).getSendStatus() == 2);
        ChatMessage sent = stored("88", clientId);
        assertTrue(sent.getMessageId() > 0);
        assertTrue(sent.getContent().contains("http://img.example/shot.png"));
        assertTrue(server.requests().get(0).bodyText().contains("filename=\"shot.png\""));
    }

    @Test
    public void refusedUploadFailsTheMessageAndItsRowShowsIt() throws Exception {
        server.answer("/im/image/upload/", 200, "application/json", "{\"message\":\"error\",\"toast\":\"too large\"}");
        ChatMessage message = MediaUploadManager.getInstance().sendImage("89", image.getPath(), true, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageRow row = new ImageRow(activity, true);
        activity.setContentView(row);
        row.setMessage(message);

        long clientId = message.getClientId();
        waitFor(() -> stored("89", clientId) != null && stored("89", clientId).getSendStatus() == 3);
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_status).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.arc_progress).getVisibility());
    }
}
