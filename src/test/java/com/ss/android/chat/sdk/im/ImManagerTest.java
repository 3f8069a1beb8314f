package com.ss.android.chat.sdk.im;

import android.app.Application;
import android.os.Looper;

import com.bytedance.common.newmedia.wschannel.ConnectionState;
import com.bytedance.common.newmedia.wschannel.WsChannelClient;
import com.bytedance.im_proto.InstantMessageProtos;
import com.ss.android.chat.sdk.ImConfig;
import com.ss.android.chat.sdk.db.MessageStore;
import com.ss.android.chat.sdk.db.task.AsyncLoader;
import com.ss.android.chat.sdk.im.message.TextMessage;
import com.ss.android.chat.sdk.message.SessionState;
import com.ss.android.eyeu.wschannel.FrontierConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import frontier.ImServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM layer as the app joins it: ImManager.init with the account, the frontier channel started
 * by FrontierConfig against the stand-in IM server, and the channel's CONNECTED state handed to
 * ImManager, as the app glue does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImManagerTest {

    /** The account as the app glue reports it; it stands for eyeu/im/ImManager. */
    static class Account implements MessageRecord {
        final long uid;

        Account(long uid) {
            this.uid = uid;
        }

        public long getMessageId() { return 7; }
        public void setStatus(int status) { }
        public long getClientId() { return uid; }
        public void setRetries(int retries) { }
        public String getPayloadText() { return "token" + uid; }
        public void onSend() { }
        public void onReceive() { }
    }

    private ImServer server;

    @Before
    public void setUp() throws Exception {
        server = new ImServer();
        FrontierConfig.url = server.url();
    }

    @After
    public void tearDown() throws Exception {
        // the IM layer is one per process: the next test starts logged out, with the channel down
        ImManager.getInstance().onUserLogout();
        server.close();
        waitFor(() -> !WsChannelClient.isConnected());
    }

    /** The queue thread's timers and backoff run on real time: up to 20 s of it. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private void start(long uid) throws Exception {
        ImConfig config = new ImConfig();
        config.setLogEnabled(true);
        ImManager.getInstance().init(RuntimeEnvironment.getApplication(), new Account(uid), config);
        // the new session drops the store's table-name cache on the loaders' thread: read the store after that
        boolean[] cleared = {false};
        AsyncLoader.load(() -> null, result -> cleared[0] = true);
        waitFor(() -> cleared[0]);
    }

    private void connect() throws Exception {
        FrontierConfig.getInstance(RuntimeEnvironment.getApplication()).start();
        waitFor(() -> WsChannelClient.isConnected());
        ImManager.getInstance().onConnectionState(ConnectionState.CONNECTED);
        waitFor(() -> ImManager.getInstance().isOnline());
    }

    private static ChatMessage stored(String key, String content) {
        for (ChatMessage message : MessageStore.getInstance().getRecentMessages(key, 10)) {
            if (content.equals(message.getContent())) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void sentMessageIsStoredSentThroughTheCodecAndListed() throws Exception {
        start(42);
        connect();
        TextMessage text = new TextMessage();
        text.text = "hi";
        ChatMessage message = MessageFactory.createTextMessage("77", text);
        String content = message.getContent();
        ImManager.getInstance().sendMsg(message);

        // the server's id comes back in the send reply and is stored with status 2 (sent)
        waitFor(() -> stored("77", content) != null && stored("77", content).getSendStatus() == 2);
        ChatMessage saved = stored("77", content);
        assertTrue(saved.getMessageId() > 0);
        assertEquals(42, saved.getFromId());

        // the session's list, as the chat screen loads it
        final List<ChatMessage> listed = new ArrayList<>();
        ImManager.getInstance().addListener("77", new MessageListenerAdapter() {
            @Override
            public void onMsgsUpdated(String key, List<ChatMessage> messages) {
                listed.addAll(messages);
            }
        });
        ImManager.getInstance().loadMsgList("77", 20);
        waitFor(() -> listed.size() == 1);
        assertEquals(content, listed.get(0).getContent());
    }

    @Test
    public void receivedFrameIsDecodedStoredAndHandedToListeners() throws Exception {
        start(43);
        final List<ChatMessage> got = new ArrayList<>();
        ImManager.getInstance().addListener("78", new MessageListenerAdapter() {
            @Override
            public void onMsgsLoadedWithUnread(String key, List<ChatMessage> messages, int unReadCount) {
                got.addAll(messages);
            }
        });
        // the session list hears of the new message as one unread in session 78
        final List<Integer> unread = new ArrayList<>();
        ImManager.getInstance().addListener("", new MessageListenerAdapter() {
            @Override
            public void onMsgsSynced(Map<String, SessionState> sessions) {
                if (sessions.containsKey("78")) {
                    unread.add(sessions.get("78").newCount);
                }
            }
        });
        connect();

        // the friend (78) comes online on its own connection and sends to 43
        WebSocket friend = new OkHttpClient().newWebSocket(new Request.Builder().url(server.url() + "?uid=78").build(),
                new WebSocketListener() { });
        friend.send(ByteString.of(InstantMessageProtos.Request.newBuilder().setCmd(2).setSequenceId(1)
                .setAppKey("token78").build().toByteArray()));
        friend.send(ByteString.of(InstantMessageProtos.Request.newBuilder().setCmd(5).setSequenceId(2).setAppKey("token78")
                .setMessage(InstantMessageProtos.Message.newBuilder().setType(7).setClientId(5).setFromId(78)
                        .setToId("43").setContent("{\"text\":\"hello\"}"))
                .build().toByteArray()));

        waitFor(() -> got.size() == 1);
        assertEquals("{\"text\":\"hello\"}", got.get(0).getContent());
        assertEquals(78, got.get(0).getFromId());
        assertTrue(stored("78", "{\"text\":\"hello\"}") != null);
        waitFor(() -> unread.contains(1));
        friend.close(1000, null);
    }

    @Test
    public void storedMessagesAreListedAgainAfterSwitchingBackToTheAccount() throws Exception {
        start(45);
        ChatMessage message = MessageFactory.createTextMessage("81", new TextMessage());
        List<ChatMessage> messages = new ArrayList<>();
        messages.add(message);
        assertTrue(MessageStore.getInstance().insertOrUpdateMessages("81", messages));

        ImManager.getInstance().onUserLogout();
        start(46);
        ImManager.getInstance().onUserLogout();
        start(45);
        assertTrue(stored("81", message.getContent()) != null);
    }

    @Test
    public void messageSentWhileTheChannelIsDownIsQueuedAndRetried() throws Exception {
        start(44);
        TextMessage text = new TextMessage();
        text.text = "later";
        ChatMessage message = MessageFactory.createTextMessage("79", text);
        String content = message.getContent();
        ImManager.getInstance().sendMsg(message);
        waitFor(() -> stored("79", content) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, stored("79", content).getSendStatus());

        connect();
        waitFor(() -> stored("79", content).getSendStatus() == 2);
        assertTrue(stored("79", content).getMessageId() > 0);
    }
}
