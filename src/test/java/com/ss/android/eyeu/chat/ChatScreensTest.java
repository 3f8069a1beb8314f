package com.ss.android.eyeu.chat;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import com.bytedance.common.newmedia.wschannel.WsChannelClient;
import com.bytedance.common.newmedia.wschannel.WsChannelManager;
import com.bytedance.im_proto.InstantMessageProtos;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.soloader.SoLoader;
import com.lm.components.localserver.LocalServer;
import com.ss.android.chat.cache.DatabaseHelper;
import com.ss.android.chat.cache.ExpressDao;
import com.ss.android.chat.sdk.db.DbManager;
import com.ss.android.chat.sdk.db.MessageStore;
import com.ss.android.chat.sdk.db.task.AsyncLoader;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.ImManager;
import com.ss.android.chat.sdk.queue.MsgQueueItem;
import com.ss.android.chat.sdk.queue.MsgQueueManager;
import com.ss.android.chat.ui.widget.express.EmojiconResources;
import com.ss.android.common.AppContext;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.account.api.ApiData;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.android.eyeu.wschannel.FrontierConfig;
import com.ss.android.messagebus.MessageBus;
import com.ss.baselibrary.BaseUrlConfig;
import com.ss.baselibrary.retrofitMode.mode.Profile;
import com.ss.baselibrary.retrofitMode.mode.chat.IExpressResponse;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import frontier.ImServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screens from the older app's start: logged in as 142, the app's IM channel runs against
 * the stand-in IM server on loopback (FrontierConfig.url), and a friend talks to 142 on a
 * connection of its own. The IM layer and the account store are one per process and keep the
 * account's message store open, so every test is 142 and each talks to a friend of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatScreensTest {
    private static final long ME = 142;

    private ImServer server;
    private WebSocket friend;
    /** What the server pushes to the friend. */
    private final List<InstantMessageProtos.Message> friendGot = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ImServer();
        FrontierConfig.url = server.url();
        // the host has no native library folder for Fresco's loader to scan
        SoLoader.setInTestMode();
        // the app starts; its background start work (the plugin install that starts the IM
        // channel) runs once the device has registered with the app-log service, which gives the
        // server device id that the channel's address names
        List<Runnable> startWork = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(startWork::add);
        // the app's IM glue is one per process and reads the account store of the app that made
        // it: an earlier test's app made it, so this test's app makes its own, as a new process would
        Object glue = ReflectionHelpers.getStaticField(com.ss.android.eyeu.im.ImManager.class, "instance");
        MessageBus.unregister(glue);
        ReflectionHelpers.setStaticField(com.ss.android.eyeu.im.ImManager.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        TeaAgent.init(TeaConfigBuilder.create(app, true, null, (AppContext) app).build());
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable work : startWork) {
            work.run();
        }
    }

    @After
    public void tearDown() throws Exception {
        if (friend != null) {
            friend.close(1000, null);
        }
        // the login and the channel's connect may each have sent an online request: every reply
        // lands and its callback (an AsyncLoader task) runs before the logout, as a no-op load
        // started after them calls back last; a later one would turn the IM layer (one per
        // process) online again, and the next test's login would not go online
        waitFor(() -> ImManager.getInstance().isOnline() && !onlineRequestLeft());
        shadowOf(Looper.getMainLooper()).idle();
        boolean[] loaded = {false};
        AsyncLoader.load(() -> null, result -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        ImManager.getInstance().onUserLogout();
        server.close();
        waitFor(() -> !WsChannelClient.isConnected());
        assertFalse("the IM layer is left offline", ImManager.getInstance().isOnline());
        FrontierConfig.url = "ws://frontier.example/ws/v2";
    }

    /** Whether an online request (2) is still in the IM queue, asked on the queue's own thread. */
    private static boolean onlineRequestLeft() throws Exception {
        MsgQueueManager queue = MsgQueueManager.getInstance();
        FutureTask<Boolean> left = new FutureTask<>(() -> {
            for (String name : new String[]{"writeQueue", "waitingQueue", "retryQueue"}) {
                for (MsgQueueItem item : ReflectionHelpers.<List<MsgQueueItem>>getField(queue, name)) {
                    if (item.getCmd() == 2) {
                        return true;
                    }
                }
            }
            return false;
        });
        ReflectionHelpers.<Handler>getField(queue, "handler").post(left);
        return left.get(10, TimeUnit.SECONDS);
    }

    /** The IM queue's timers run on real time: up to 20 s of it. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * A login as the account screens store it: the session key (which the account server also
     * gives the IM server), then the profile with its token, which connects the IM channel.
     */
    private void logIn() {
        server.addSession("token" + ME, String.valueOf(ME));
        UserAccountStore account = (UserAccountStore) UserAccountStore.getInstance();
        ApiData data = new ApiData();
        data.sessionKey = "token" + ME;
        account.saveLoginInfo(data, "13800000000");
        Profile profile = new Profile();
        profile.user_id = ME;
        profile.token = "im" + ME;
        profile.name = "me";
        account.saveProfile(profile);
    }

    /** The friend comes online on its own connection and sends a text to 142. */
    private void friendSends(long friendId, String text) {
        friendOnline(friendId);
        friend.send(ByteString.of(InstantMessageProtos.Request.newBuilder().setCmd(5).setSequenceId(2).setAppKey("token" + friendId)
                .setMessage(InstantMessageProtos.Message.newBuilder().setType(7).setClientId(System.nanoTime()).setFromId(friendId)
                        .setToId(String.valueOf(ME)).setContent("{\"text\":\"" + text + "\"}"))
                .build().toByteArray()));
    }

    /** The friend's own connection (once): what the server pushes to it is kept in friendGot. */
    private void friendOnline(long friendId) {
        if (friend == null) {
            friend = new OkHttpClient().newWebSocket(new Request.Builder().url(server.url() + "?uid=" + friendId).build(),
                    new WebSocketListener() {
                        @Override
                        public void onMessage(WebSocket socket, ByteString bytes) {
                            try {
                                InstantMessageProtos.Response response = InstantMessageProtos.Response.parseFrom(bytes.toByteArray());
                                for (InstantMessageProtos.MessageList.MessageEntry entry : response.getMessageList().getGroupIdMessagesList()) {
                                    friendGot.addAll(entry.getMessagesList());
                                }
                            } catch (Exception e) {
                                throw new AssertionError(e);
                            }
                        }
                    });
            friend.send(ByteString.of(InstantMessageProtos.Request.newBuilder().setCmd(2).setSequenceId(1)
                    .setAppKey("token" + friendId).build().toByteArray()));
        }
    }

    private static ChatMessage stored(long friendId, String text) {
        for (ChatMessage message : MessageStore.getInstance().getRecentMessages(String.valueOf(friendId), 20)) {
            if (message.getContent().equals("{\"text\":\"" + text + "\"}")) {
                return message;
            }
        }
        return null;
    }

    /** The texts a list shows once laid out on a screen. */
    private static List<String> shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The chat with the friend, as the session list starts it. */
    private static ChatFragment openChat(long friendId) {
        Application app = RuntimeEnvironment.getApplication();
        SSChatActivity.startChatByUid(app, String.valueOf(friendId));
        Intent intent = shadowOf(app).getNextStartedActivity();
        SSChatActivity chat = Robolectric.buildActivity(SSChatActivity.class, intent).setup().get();
        return (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void send(ChatFragment chat, String text) {
        chat.sendMessageBar.inputEditText.setText(text);
        chat.sendMessageBar.sendButton.performClick();
    }

    /** Logs in, waits to be online and opens the main screen, whose first tab is the session list. */
    private SessionFragment sessionList() throws Exception {
        logIn();
        waitFor(() -> ImManager.getInstance().isOnline());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SessionFragment sessions = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SessionFragment) {
                sessions = (SessionFragment) fragment;
            }
        }
        assertNotNull("the main screen's first tab is the session list", sessions);
        return sessions;
    }

    @Test
    public void sessionListOpensTheChat() throws Exception {
        SessionFragment sessions = sessionList();
        MainActivity main = (MainActivity) sessions.getActivity();
        RecyclerView list = sessions.recyclerView;

        friendSends(78, "hello");
        waitFor(() -> shown(list).contains("hello"));
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            collect(list.getChildAt(i), row);
            if (row.contains("hello")) {
                list.getChildAt(i).performClick();
            }
        }

        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the row opens the chat", next);
        assertEquals(SSChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("78", next.getStringExtra("e_uid"));
        SSChatActivity chat = Robolectric.buildActivity(SSChatActivity.class, next).setup().get();
        assertTrue(chat.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChatFragment);
    }

    @Test
    public void sessionListWarnsWhenTheNetworkIsDown() throws Exception {
        SessionFragment sessions = sessionList();
        MainActivity main = (MainActivity) sessions.getActivity();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // the network goes away while the session list is shown
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sessions.updateNetworkState();
        shown(sessions.recyclerView);
        View warning = sessions.recyclerView.findViewById(R.id.container);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        assertNotNull("the list carries the network notice", warning);
        assertTrue(warning.isShown());
        ((View) warning.getParent()).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void chatSendsStoresAndShowsMessages() throws Exception {
        logIn();
        waitFor(() -> ImManager.getInstance().isOnline());
        friendSends(79, "are you there");
        waitFor(() -> stored(79, "are you there") != null);
        ChatFragment chat = openChat(79);
        RecyclerView list = chat.chatMessageListView.listView;
        waitFor(() -> shown(list).contains("are you there"));

        send(chat, "hi there");
        // stored in the account's message store, then sent through the codec: the server's id comes
        // back, and the friend gets the message
        assertTrue(DbManager.getDatabase().getPath().endsWith("/" + ME + ".db"));
        waitFor(() -> stored(79, "hi there") != null && stored(79, "hi there").getSendStatus() == 2);
        assertTrue(stored(79, "hi there").getMessageId() > 0);
        waitFor(() -> friendGot.size() == 1);
        assertEquals("{\"text\":\"hi there\"}", friendGot.get(0).getContent());
        assertEquals(ME, friendGot.get(0).getFromId());
        assertTrue(shown(list).contains("hi there"));

        friendSends(79, "see you");
        waitFor(() -> shown(list).contains("see you"));
    }

    @Test
    public void messageSentWhileOfflineIsQueuedAndSentWhenTheChannelReturns() throws Exception {
        // the IM server can't be reached at login
        server.close();
        waitFor(() -> !WsChannelClient.isConnected());
        logIn();
        // the IM layer takes the account as the app's start does for a stored login (init), so
        // what is queued before the channel first connects is kept for this account
        com.ss.android.eyeu.im.ImManager.getInstance().connectIm();
        ChatFragment chat = openChat(80);
        send(chat, "later");
        waitFor(() -> stored(80, "later") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("stored as sending", 1, stored(80, "later").getSendStatus());
        assertTrue(shown(chat.chatMessageListView.listView).contains("later"));

        // the IM server is back and the channel comes back: the queued message goes out and the
        // server's id comes back
        server = new ImServer();
        server.addSession("token" + ME, String.valueOf(ME));
        FrontierConfig.url = server.url();
        FrontierConfig.getInstance(RuntimeEnvironment.getApplication()).start();
        waitFor(() -> stored(80, "later").getSendStatus() == 2);
        assertTrue(stored(80, "later").getMessageId() > 0);

        // the channel drops and comes back while the IM layer keeps its session (it only pulls):
        // what was written meanwhile goes out too
        WsChannelManager.getInstance().unRegisterWsApp(RuntimeEnvironment.getApplication());
        waitFor(() -> !WsChannelClient.isConnected());
        send(chat, "meanwhile");
        waitFor(() -> stored(80, "meanwhile") != null);
        FrontierConfig.getInstance(RuntimeEnvironment.getApplication()).start();
        waitFor(() -> stored(80, "meanwhile").getSendStatus() == 2);
    }

    @Test
    public void expressionStripShowsPicturesAndEmojiPanelOpens() throws Exception {
        logIn();
        ChatFragment chat = openChat(84);
        // a word of the expression list as its sync stores it, with a picture of 80x40
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wow.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IExpressResponse.ImageInfo image = new IExpressResponse.ImageInfo();
        image.url = Uri.fromFile(picture).toString();
        image.width = 60;
        image.height = 60;
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDao(ExpressDao.class)
                .saveExpressions("wow", Collections.singletonList(image));
        // typing the word shows the strip; the loaded picture sets its row's aspect ratio
        chat.sendMessageBar.inputEditText.setText("wow");
        RecyclerView strip = chat.iExpressView.findViewById(R.id.list);
        waitFor(() -> {
            shown(strip);
            return strip.getChildCount() == 1
                    && ((SimpleDraweeView) strip.getChildAt(0).findViewById(R.id.image)).getAspectRatio() == 2f;
        });

        // the emoji panel opens on its first page of emojis
        chat.sendMessageBar.expressButton.performClick();
        View panel = chat.chatInputPanel.findViewById(R.id.panel_root);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> emojis = new ArrayList<>();
        collect(panel, emojis);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(emojis.contains(EmojiconResources.EMOJIS[0].getEmoji()));
    }

    @Test
    public void inputSwitchesBetweenKeyboardAndPanel() throws Exception {
        logIn();
        ChatFragment chat = openChat(85);
        View panel = chat.chatInputPanel.findViewById(R.id.panel_root);
        ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        chat.sendMessageBar.expressButton.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(keyboard.isSoftInputVisible());
        chat.sendMessageBar.expressButton.performClick();
        assertTrue(keyboard.isSoftInputVisible());
        assertTrue(chat.sendMessageBar.inputEditText.hasFocus());
        // a touch on the message list hides the panel
        chat.chatMessageListView.listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void keyboardOpeningHidesThePanel() throws Exception {
        logIn();
        ChatFragment chat = openChat(86);
        View panel = chat.chatInputPanel.findViewById(R.id.panel_root);
        chat.sendMessageBar.expressButton.performClick();
        // the keyboard opens: the window, and so the screen's root, loses the keyboard's height
        View root = chat.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                root.getHeight() - KeyboardUtil.getKeyboardHeight(root.getContext()), View.MeasureSpec.EXACTLY));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void cardSentToSeveralFriendsGoesToEach() throws Exception {
        logIn();
        waitFor(() -> ImManager.getInstance().isOnline());
        friendOnline(81);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        EyeuFriends card = new EyeuFriends();
        card.user_id = 90;
        card.name = "Zoe";
        // the send screen hands the main screen a card for two friends
        main.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("send_type", 2).putExtra("send_list_userid", new long[]{81, 82}).putExtra("friend_data", card));

        waitFor(() -> friendGot.size() == 1);
        assertEquals(8, friendGot.get(0).getType());
        assertTrue(friendGot.get(0).getContent().contains("\"nickname\":\"Zoe\""));
        waitFor(() -> MessageStore.getInstance().getRecentMessages("82", 5).size() == 1
                && MessageStore.getInstance().getRecentMessages("82", 5).get(0).getSendStatus() == 2);
    }

    @Test
    public void cardSentFromTheChatIsNotSentAgainWhenTheScreenIsRecreated() throws Exception {
        logIn();
        waitFor(() -> ImManager.getInstance().isOnline());
        friendOnline(84);
        EyeuFriends card = new EyeuFriends();
        card.user_id = 90;
        card.name = "Zoe";
        // the send screen opens the chat with a card for the friend
        ActivityController<SSChatActivity> chat = Robolectric.buildActivity(SSChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SSChatActivity.class).putExtra("e_uid", "84")
                        .putExtra("send_type", 2).putExtra("friend_data", card)).setup();
        waitFor(() -> friendGot.size() == 1);

        // the screen is turned
        chat.recreate();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(1, MessageStore.getInstance().getRecentMessages("84", 5).size());
        assertEquals(1, friendGot.size());
    }

    @Test
    public void messageTheServerRefusesShowsWhy() throws Exception {
        logIn();
        waitFor(() -> ImManager.getInstance().isOnline());
        ChatFragment chat = openChat(83);
        send(chat, "hi stranger");
        waitFor(() -> stored(83, "hi stranger") != null && stored(83, "hi stranger").getSendStatus() == 2);
        // the send reply as the IM layer hands it on when the server refuses it: 83 is no friend (10)
        ChatMessage refused = stored(83, "hi stranger");
        refused.setRetries(10);
        refused.setSendStatus(3);
        ImManager.getInstance().listeners.notifyMessageRemoved("83", refused);
        String alert = RuntimeEnvironment.getApplication().getString(R.string.chat_not_contact_alert,
                "snssdk1138://addfriends?uid=83&source=3");
        waitFor(() -> MessageStore.getInstance().getRecentMessages("83", 5).size() == 2);
        assertEquals(alert, MessageStore.getInstance().getRecentMessages("83", 5).get(1).getContent());
        waitFor(() -> chat.chatMessageListView.messageAdapter.getItemCount() == 2);
    }

    @Test
    public void magicExpressionReplyIsSent() throws Exception {
        logIn();
        waitFor(() -> ImManager.getInstance().isOnline());
        friendOnline(87);
        // opened as a chat row opens it (no expression ships to play); the friend's row is answered
        MagicExpressActivity.startMagicExpressSimple(RuntimeEnvironment.getApplication(), "smile", "87", false);
        MagicExpressActivity magic = Robolectric.buildActivity(MagicExpressActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        magic.magicChatView.addMessage("87", "friend", "hi");
        magic.findViewById(R.id.text1).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((TextView) reply.findViewById(R.id.input)).setText("got it");
        reply.findViewById(R.id.chat_send).performClick();
        waitFor(() -> friendGot.size() == 1);
        assertEquals("{\"text\":\"got it\"}", friendGot.get(0).getContent());
    }

    @Test
    public void loginNoticeThatFailedIsSentAgain() throws Exception {
        logIn();
        waitFor(() -> ImManager.getInstance().isOnline());
        LocalServer api = LocalServer.start();
        String savedHost = BaseUrlConfig.apiHost;
        BaseUrlConfig.apiHost = api.url("");
        try {
            api.answer("/eyeu/account/login_notify/", 500, "application/json", "");
            // the IM layer reports 142 put offline (1), as often as it happens
            waitFor(() -> {
                com.ss.android.eyeu.im.ImManager.getInstance().setStatus(1);
                return api.requests().size() >= 2;
            });
        } finally {
            BaseUrlConfig.apiHost = savedHost;
            api.close();
        }
    }
}
