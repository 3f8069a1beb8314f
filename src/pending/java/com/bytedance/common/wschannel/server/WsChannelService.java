/*
 * Runs as a sticky Android service that keeps one push connection open for registered client apps
 * and relays traffic between that connection and the apps' components. Requests arrive as Intents
 * or Messages and pass through handleMsg. It registers, updates or removes apps in a concurrent
 * map that is saved as a JSON array in settings, forwards app and network state, and encodes
 * outgoing messages as protobuf frames. Incoming bytes from the push manager are queued, then
 * decoded on a dispatcher thread and sent by Intent to each component whose accepted service and
 * method match. Connection reports are cached and passed to every component of each registered
 * app, while two content observers reload the URL list and the enabled flag from settings.
 */
package com.bytedance.common.wschannel.server;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bytedance.common.newmedia.wschannel.WsPushManagerFactory;
import com.bytedance.common.newmedia.wschannel.WsSettingsStore;
import com.bytedance.common.newmedia.wschannel.model.WsApi;
import com.bytedance.common.newmedia.wschannel.model.WsChannelMsg;
import com.bytedance.common.newmedia.wschannel.model.WsChannelMsg.MsgHeader;
import com.bytedance.common.plugin.interfaces.wschannel.IMessageHandler;
import com.bytedance.common.plugin.interfaces.wschannel.IWsPushManager;
import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.bytedance.common.utility.concurrent.NamedThread;
import com.bytedance.common.wschannel.app.IWsApp;
import com.bytedance.common.wschannel.app.WsBaseService;
import com.bytedance.common.wschannel.model.SsWsApp;
import com.bytedance.common.wschannel.model.WsChannelProtocol;
import com.bytedance.common.wschannel.model.WsChannelProtocol.Frame;
import com.bytedance.common.wschannel.model.WsChannelProtocol.Frame.ExtendedEntry;
import com.bytedance.common.wschannel.model.WsComponent;
import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class WsChannelService extends WsBaseService implements IMessageHandler {

    /**
     * Static, so it is shared by every instance. The dispatcher sets it true on each loop pass and
     * false when its thread ends, and onMessage reads it to decide whether a new dispatcher must
     * be started.
     */
    private static AtomicBoolean sReceiving = new AtomicBoolean(true);

    /**
     * Keyed by appKey. Writes also hold the WsChannelService class lock, so each change and the
     * saveWsApps that follows it happen together, while readers such as dispatchFrame iterate
     * without locking.
     */
    private Map<String, IWsApp> wsApps = new ConcurrentHashMap<>();
    private IWsPushManager pushManager;

    /**
     * The list instance is never reassigned; loadFrontierUrls replaces its contents in place, and
     * readers can iterate it while that happens.
     */
    private CopyOnWriteArrayList<String> frontierUrls = new CopyOnWriteArrayList<>();
    /**
     * Only the first background open reloads the URL list; later changes arrive through
     * frontierUrlsObserver.
     */
    private boolean firstOpen = true;
    /**
     * Incremented before use, so the first encoded frame carries sequence id 1.
     */
    protected AtomicLong seqId = new AtomicLong(0);
    /**
     * The last raw settings string, compared so that an unchanged value is not parsed again.
     */
    private String cachedFrontierUrls = "";
    /**
     * Stays -1 until loadFrontierEnabled reads settings. openConnection proceeds only when it is
     * above zero, so a missing setting (-1) or 0 keeps the connection closed.
     */
    private int frontierEnabled = -1;
    /**
     * Unbounded hand-off from onMessage (producer) to the dispatcher thread (consumer).
     */
    private BlockingQueue<byte[]> messageQueue = new LinkedBlockingQueue<>();
    /**
     * Created here but started in onCreate; onMessage replaces it when the running one has ended.
     */
    private NamedThread dispatcherThread = createDispatcher();
    /**
     * Together with the next two fields, holds the last report from onConnection; a state of -1
     * means nothing has been reported yet, and tryOpenConnection replays only a real state.
     */
    private int connectionType = -1;
    private int connectionState = -1;
    private String connectionUrl = "";
    /**
     * Set before a background open task starts and cleared when it finishes, so at most one open
     * task is queued at a time from openConnection.
     */
    AtomicBoolean connecting = new AtomicBoolean(false);

    /**
     * Delivered through the handler of the base service, so reloads run on that handler's thread.
     */
    private ContentObserver frontierUrlsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            if (Logger.debug()) {
                Logger.d("WsChannelService", "KEY_FRONTIER_URLS");
            }
            loadFrontierUrls();
        }
    };

    private ContentObserver frontierEnabledObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            if (Logger.debug()) {
                Logger.d("WsChannelService", "KEY_FRONTIER_ENABLED");
            }
            onFrontierEnabledChanged();
        }
    };

    @Override
    public void onCreate() {
        if (Logger.debug()) {
            Logger.d("WsChannelService", "onCreate");
        }
        super.onCreate();
        try {
            // If the factory throws, pushManager stays null and onStartCommand stops the service;
            // if only init throws, the instance is kept.
            pushManager = WsPushManagerFactory.getPushManager();
            pushManager.init(this, this);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            dispatcherThread.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The flag is loaded before any register message can reach openConnection, which reads it.
        // Saved apps are restored here, but a connection opens only after a later message asks for
        // it.
        loadFrontierEnabled();
        registerObservers();
        loadWsApps();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterObservers();
        try {
            // Interrupting makes the blocking take throw, which ends the dispatcher loop and sets
            // sReceiving to false.
            dispatcherThread.interrupt();
            if (pushManager != null) {
                pushManager.stopConnection();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Logger.debug()) {
            Logger.d("WsChannelService", "onStartCommand");
        }
        // The intent is still handled after stopSelf in this same call; the message cases check
        // pushManager for null where they use it.
        if (pushManager == null) {
            stopSelf();
        }
        handleIntent(intent);
        // A restart after the process is killed delivers a null intent, which handleIntent
        // ignores.
        return Service.START_STICKY;
    }

    /**
     * Maps the three supported actions to message codes 2, 3 and 6 and runs handleMsg at once on
     * the calling thread instead of posting to the handler. A missing state extra gives arg1 = -1.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.bytedance.article.wschannel.appstate".equals(action)) {
                int appState = intent.getIntExtra("app_state", -1);
                Message msg = handler.obtainMessage(2);
                msg.arg1 = appState;
                handleMsg(msg);
            } else if ("com.bytedance.article.wschannel.networkstate".equals(action)) {
                int networkState = intent.getIntExtra("network_state", -1);
                Message msg = handler.obtainMessage(3);
                msg.arg1 = networkState;
                handleMsg(msg);
            } else if ("com.bytedance.article.wschannel.plugindownload".equals(action)) {
                handleMsg(handler.obtainMessage(6));
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // The base class sees every message first; all cases below share one outer catch, so a
        // failure in one case never escapes.
        super.handleMsg(msg);
        if (msg != null) {
            if (Logger.debug()) {
                Logger.d("WsChannelService", "handleMsg msg.what = " + msg.what);
            }
            try {
                switch (msg.what) {
                    // register ws app
                    case 0:
                        IWsApp wsApp;
                        // The class loader must be set before unmarshalling, or the bundle cannot
                        // rebuild the app object. When the parcel is not an IWsApp the map is left
                        // alone, but openConnection still runs.
                        msg.getData().setClassLoader(SsWsApp.class.getClassLoader());
                        Parcelable parcelable = msg.getData().getParcelable("ws_app");
                        if (parcelable instanceof IWsApp) {
                            wsApp = (IWsApp) parcelable;
                            String appKey = appKey(wsApp);
                            // The same class lock is taken again in saveWsApps; Java locks are
                            // reentrant, so the nested entry does not block.
                            synchronized (WsChannelService.class) {
                                wsApps.put(appKey, wsApp);
                                saveWsApps();
                            }
                        }
                        openConnection();
                        break;
                    // unregister ws app
                    case 1:
                        msg.getData().setClassLoader(SsWsApp.class.getClassLoader());
                        parcelable = msg.getData().getParcelable("ws_app");
                        if (parcelable instanceof IWsApp) {
                            wsApp = (IWsApp) parcelable;
                            String appKey = appKey(wsApp);
                            synchronized (WsChannelService.class) {
                                wsApps.remove(appKey);
                                saveWsApps();
                            }
                        }
                        // Stops the connection only if no app is left after this removal.
                        tryStopConnection();
                        break;
                    // app state
                    case 2:
                        int appState = msg.arg1;
                        if (Logger.debug()) {
                            Logger.d("WsChannelService", "appState = " + appState);
                        }
                        if (pushManager != null) {
                            pushManager.onAppStateChanged(appState);
                        }
                        break;
                    // network state
                    case 3:
                        int networkState = msg.arg1;
                        if (Logger.debug()) {
                            Logger.d("WsChannelService", "networkState = " + networkState);
                        }
                        if (pushManager != null) {
                            pushManager.onNetworkStateChanged(networkState);
                        }
                        break;
                    // ws app parameters changed
                    case 4:
                        msg.getData().setClassLoader(SsWsApp.class.getClassLoader());
                        parcelable = msg.getData().getParcelable("ws_app");
                        if (parcelable instanceof IWsApp) {
                            wsApp = (IWsApp) parcelable;
                            String appKey = appKey(wsApp);
                            IWsApp localWsApp;
                            synchronized (WsChannelService.class) {
                                localWsApp = wsApps.get(appKey);
                                // Break inside the synchronized block leaves the switch, so an
                                // unchanged app causes no save and no parameter notification. An
                                // app not yet in the map is added here, so this case also
                                // registers it.
                                if (wsApp.equals(localWsApp)) {
                                    break;
                                }
                                wsApps.put(appKey, wsApp);
                                saveWsApps();
                            }
                            // The overload with the settings config map is preferred; a null map
                            // or any failure falls back to the overload without it.
                            try {
                                Map<String, Object> configMap = WsSettingsStore.getConfigMap();
                                if (configMap == null) {
                                    throw new IllegalArgumentException("configMap is empty !!!");
                                }
                                pushManager.onParameterChange(configMap, wsApp, frontierUrls);
                            } catch (Throwable t) {
                                t.printStackTrace();
                                pushManager.onParameterChange(wsApp, frontierUrls);
                            }
                        }
                        break;
                    // send ws channel message
                    case 5:
                        msg.getData().setClassLoader(WsChannelMsg.class.getClassLoader());
                        parcelable = msg.getData().getParcelable("payload");
                        if (parcelable instanceof WsChannelMsg) {
                            WsChannelMsg channelMsg = (WsChannelMsg) parcelable;
                            if (pushManager != null) {
                                // encodeFrame gives every send a fresh sequence id.
                                boolean sResult = pushManager.sendMessage(encodeFrame(channelMsg));
                                if (Logger.debug()) {
                                    Logger.d("WsChannelService", "send payload success = " + sResult);
                                }
                                // The sender gets the boolean result and the MD5 hex of the
                                // payload, so it can match the result to the message it sent.
                                ComponentName componentName = channelMsg.getReplayToComponentName();
                                if (componentName != null) {
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction("com.bytedance.article.wschannel.send.payload");
                                        intent.setComponent(componentName);
                                        intent.putExtra("send_result", sResult);
                                        intent.putExtra("payload_md5", DigestUtils.md5Hex(channelMsg.getPayload()));
                                        if (Logger.debug()) {
                                            Logger.d("WsChannelService", "send result = " + sResult + " payloadMd5 = " + intent.getStringExtra("payload_md5"));
                                        }
                                        startService(intent);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        break;
                    // plugin downloaded, reload push manager
                    case 6: {
                        try {
                            // Replaces the push manager with the one from the factory after a
                            // plugin download, then tries to open a connection with it.
                            pushManager = WsPushManagerFactory.getPushManager();
                            pushManager.init(this, this);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        openConnection();
                    }
                    break;
                    default:
                        break;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Queues a background open unless the flag is disabled or a task is already pending. For
     * example, if two register messages arrive quickly, the second sees connecting set and skips;
     * the first task reads the map only when it runs, so it still covers both apps.
     */
    private void openConnection() {
        if (Logger.debug()) {
            Logger.d("WsChannelService", "doOpenConnection");
        }
        if (frontierEnabled <= 0) {
            return;
        }
        if (!connecting.get()) {
            connecting.getAndSet(true);
            AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (firstOpen) {
                        firstOpen = false;
                        reloadFrontierUrls();
                    }
                    try {
                        tryOpenConnection();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    // Reached even when the open fails, because tryOpenConnection's errors are
                    // caught just above.
                    connecting.getAndSet(false);
                    return null;
                }
            }, new Void[0]);
        }
    }

    private void reloadFrontierUrls() {
        loadFrontierUrls();
    }

    /**
     * Does nothing with no apps. If already connected, it replays the cached state through
     * onConnection so a newly registered app learns it. Otherwise it calls openConnection on the
     * push manager once per registered app, each time with the shared URL list.
     */
    private void tryOpenConnection() {
        if (Logger.debug()) {
            Logger.d("WsChannelService", "tryOpenConnection");
        }
        if (wsApps != null && wsApps.size() > 0) {
            if (pushManager != null && pushManager.isConnected()) {
                Logger.d("WsChannelService", "state = " + connectionState + " url = " + connectionUrl);
                try {
                    if (connectionState != -1) {
                        JSONObject result = new JSONObject();
                        result.put("type", connectionType);
                        result.put("state", connectionState);
                        result.put("url", connectionUrl);
                        onConnection(result);
                    }
                } catch (Throwable ex) {
                    //ignore
                }
            } else {
                for (Map.Entry<String, IWsApp> entry : wsApps.entrySet()) {
                    IWsApp wsApp = entry.getValue();
                    if (wsApp != null && pushManager != null) {
                        if (Logger.debug()) {
                            Logger.d("WsChannelService", "mWsPushManager.openConnection");
                        }
                        try {
                            Map<String, Object> configMap = WsSettingsStore.getConfigMap();
                            if (configMap == null) {
                                throw new IllegalArgumentException("configMap is empty !!!");
                            }
                            pushManager.openConnection(configMap, wsApp, frontierUrls);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            pushManager.openConnection(wsApp, frontierUrls);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only once every app has been removed, so one remaining app keeps the connection open.
     */
    private void tryStopConnection() {
        if ((wsApps == null || wsApps.size() <= 0) && pushManager != null) {
            if (Logger.debug()) {
                Logger.d("WsChannelService", "mWsPushManager.stopConnection");
            }
            pushManager.stopConnection();
        }
    }

    /**
     * ws消息回调接口
     */
    @Override
    public void onMessage(byte[] msgData) {
        // offer never blocks on the unbounded queue. If the dispatcher has ended (sReceiving
        // false), a new one is started and picks up the bytes already queued.
        if (msgData != null) {
            try {
                messageQueue.offer(msgData);
                if (!sReceiving.get()) {
                    dispatcherThread = createDispatcher();
                    dispatcherThread.start();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each pass marks receiving, blocks on take and dispatches one frame. dispatchFrame catches
     * its own errors, so only an interrupt or an error outside it ends the loop.
     * Thread.interrupted also clears the interrupt flag it reads.
     */
    private NamedThread createDispatcher() {
        return new NamedThread("MessageDispatcher") {
            @Override
            public void run() {
                try {
                    while (!Thread.interrupted()) {
                        sReceiving.getAndSet(true);
                        byte[] msgData = messageQueue.take();
                        dispatchFrame(msgData);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                sReceiving.getAndSet(false);
            }
        };
    }

    /**
     * Decodes one protobuf frame into a WsChannelMsg and sends one Intent for each accepted API
     * entry that matches both the service and the method. For example, with service 5 and method
     * 1, a component listing (5, 1) under two registered apps is started twice. The frame's
     * sequence id is only logged, not copied into the message.
     */
    private void dispatchFrame(byte[] msgData) {
        if (msgData != null) {
            try {
                if (Logger.debug()) {
                    Logger.d("WsChannelService", "data = " + WsSettingsStore.getInstance().formatBytes(msgData) + " data.length = " + msgData.length);
                }
                // Malformed bytes make parseFrom throw; the outer catch drops that frame and the
                // dispatcher moves on.
                WsChannelProtocol.Frame frame = WsChannelProtocol.Frame.parseFrom(msgData);
                long seqId = frame.getSeqid();
                long logId = frame.getLogid();
                int service = frame.getService();
                int method = frame.getMethod();
                List<ExtendedEntry> headers = frame.getHeadersList();
                String payloadEncoding = frame.getPayloadEncoding();
                String payloadType = frame.getPayloadType();
                byte[] payload = null;
                if (frame.hasPayload()) {
                    // Left null when the frame has no payload field.
                    payload = frame.getPayload().toByteArray();
                }
                WsChannelMsg wsChannelMsg = new WsChannelMsg();
                // Points replies at this service, so a send made with this message reports its
                // result back here under message code 5.
                wsChannelMsg.setReplayToComponentName(new ComponentName(this,
                        WsChannelService.class));
                wsChannelMsg.setLogId(logId);
                wsChannelMsg.setService(service);
                wsChannelMsg.setMethod(method);
                if (headers != null && headers.size() >= 0) {
                    List<MsgHeader> msgHeaders = new ArrayList<>();
                    for (ExtendedEntry entry : headers) {
                        MsgHeader msgHeader = new MsgHeader();
                        msgHeader.setKey(entry.getKey());
                        msgHeader.setValue(entry.getValue());
                        msgHeaders.add(msgHeader);
                    }
                    wsChannelMsg.setMsgHeaders(msgHeaders);
                }
                wsChannelMsg.setPayloadEncoding(payloadEncoding);
                wsChannelMsg.setPayloadType(payloadType);
                wsChannelMsg.setPayload(payload);
                if (Logger.debug()) {
                    Logger.d("WsChannelService", "version =  seqId = " + seqId + " logId = " + logId + " wsChannelMsg = " + wsChannelMsg.toString());
                }
                if (wsApps != null && wsApps.size() > 0) {
                    for (Map.Entry<String, IWsApp> entry : wsApps.entrySet()) {
                        IWsApp wsApp = entry.getValue();
                        if (wsApp != null) {
                            List<WsComponent> componentList = wsApp.getComponentList();
                            if (componentList != null && componentList.size() > 0) {
                                for (WsComponent component : componentList) {
                                    if (component.getAcceptApis() != null && component.getAcceptApis().size() > 0) {
                                        ComponentName componentName = component.getComponentName();
                                        for (WsApi wsApi : component.getAcceptApis()) {
                                            if (service == wsApi.getService()
                                                    && method == wsApi.getMethod()) {
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction("com.bytedance.article.wschannel.receive.payload");
                                                    intent.setComponent(componentName);
                                                    intent.putExtra("payload", wsChannelMsg);
                                                    startService(intent);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * ws连接状态回调接口
     */
    @Override
    public void onConnection(JSONObject result) {
        // Caches the type, state and url, with defaults -1, -1 and "" for missing keys. It then
        // sends the whole JSON text to every component of each registered app, whatever APIs it
        // accepts. Called by the push manager and by tryOpenConnection when it replays a cached
        // state.
        if (result != null) {
            try {
                connectionType = result.optInt("type", -1);
                connectionState = result.optInt("state", -1);
                connectionUrl = result.optString("url", "");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (wsApps != null && wsApps.size() > 0) {
                for (Map.Entry<String, IWsApp> entry : wsApps.entrySet()) {
                    IWsApp wsApp = entry.getValue();
                    if (wsApp != null) {
                        List<WsComponent> componentList = wsApp.getComponentList();
                        if (componentList != null && componentList.size() > 0) {
                            for (WsComponent component : componentList) {
                                ComponentName componentName = component.getComponentName();
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction("com.bytedance.article.wschannel.receive.connection");
                                    intent.setComponent(componentName);
                                    intent.putExtra("connection", result.toString());
                                    startService(intent);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins device id, app id and install id with underscores; for example "d1", 13 and "i9" give
     * "d1_13_i9". A null app gives "". Two registrations with the same three ids replace each
     * other.
     */
    private String appKey(IWsApp wsApp) {
        return null == wsApp ? "" : (wsApp.getDeviceId()
                + "_" + wsApp.getAppId() + "_" + wsApp.getInstallId());
    }

    private void saveWsApps() {
        // An empty map is written as an empty list, so removed apps are not restored.
        if (wsApps != null) {
            // Each app's toJson output becomes one element; an app whose toJson throws is left out
            // while the rest are still written.
            JSONArray wsAppsJa = new JSONArray();
            synchronized (WsChannelService.class) {
                for (Map.Entry<String, IWsApp> entry : wsApps.entrySet()) {
                    try {
                        wsAppsJa.put(entry.getValue().toJson());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                WsSettingsStore.getInstance().getSettings(this).putString("ws_apps", wsAppsJa.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds each saved app with the SsWsApp builder and keys it with appKey. If the stored text
     * is not a JSON array, the exception ends the load; apps put before a failing element stay in
     * the map.
     */
    private void loadWsApps() {
        if (wsApps == null) {
            wsApps = new LinkedHashMap<>();
        }
        try {
            String wsApp = WsSettingsStore.getInstance().getSettings(this).getString("ws_apps", "");
            if (!TextUtils.isEmpty(wsApp)) {
                JSONArray wsAppJa = new JSONArray(wsApp);
                int length = wsAppJa.length();
                if (wsAppJa != null && length > 0) {
                    for (int i = 0; i < length; i++) {
                        SsWsApp app = new SsWsApp.Builder().fromJson(wsAppJa.optJSONObject(i));
                        wsApps.put(appKey(app), app);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null message, and that null is what reaches sendMessage. A null encoding,
     * type or payload makes the protobuf builder throw, and handleMsg's outer catch then skips
     * both the send and the reply Intent.
     */
    private byte[] encodeFrame(WsChannelMsg wsChannelMsg) {
        if (wsChannelMsg == null) {
            return null;
        }
        Frame.Builder frameBuilder = Frame.newBuilder();
        frameBuilder.setLogid(wsChannelMsg.getLogId());
        frameBuilder.setSeqid(seqId.incrementAndGet());
        frameBuilder.setService(wsChannelMsg.getService());
        frameBuilder.setMethod(wsChannelMsg.getMethod());
        List<MsgHeader> msgHeaders = wsChannelMsg.getMsgHeaders();
        if (msgHeaders != null) {
            for (MsgHeader msgHeader : msgHeaders) {
                ExtendedEntry.Builder headerBuilder = ExtendedEntry.newBuilder();
                headerBuilder.setKey(msgHeader.getKey()).setValue(msgHeader.getValue());
                frameBuilder.addHeaders(headerBuilder.build());
            }
        }
        frameBuilder.setPayloadEncoding(wsChannelMsg.getPayloadEncoding());
        frameBuilder.setPayloadType(wsChannelMsg.getPayloadType());
        // ByteString.copyFrom copies the bytes, so later changes to the message payload do not
        // change the frame.
        frameBuilder.setPayload(ByteString.copyFrom(wsChannelMsg.getPayload()));
        return frameBuilder.build().toByteArray();
    }

    /**
     * Skips parsing when the stored string is empty or unchanged. For example, '["u1","u2"]' gives
     * the list [u1, u2]. The cache is set before parsing, so a malformed string leaves the old
     * list in place and is not parsed again until the setting changes.
     */
    private void loadFrontierUrls() {
        try {
            String urls = WsSettingsStore.getInstance().getSettings(this).getString("frontier_urls", "");
            if (!TextUtils.isEmpty(urls) && !urls.equals(cachedFrontierUrls)) {
                cachedFrontierUrls = urls;
                JSONArray array = new JSONArray(urls);
                List<String> urlList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // optString turns a non-string element into its text form.
                    String url = array.optString(i);
                    // The new URLs replace the entries from an earlier string.
                    urlList.add(url);
                }
                frontierUrls.clear();
                frontierUrls.addAll(urlList);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    private void loadFrontierEnabled() {
        try {
            // A missing key reads as -1, which openConnection treats as disabled.
            int pushSdkEnabled = WsSettingsStore.getInstance().getSettings(this).getInt("frontier_enabled", -1);
            if (Logger.debug()) {
                Logger.d("WsChannelService", "pushSdkEnabled = " + pushSdkEnabled);
            }
            if (pushSdkEnabled != frontierEnabled) {
                frontierEnabled = pushSdkEnabled;
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * After reloading the flag, a value of zero or less stops the connection; a positive value
     * opens it only if a push manager exists and is not yet connected.
     */
    private void onFrontierEnabledChanged() {
        try {
            loadFrontierEnabled();
            if (frontierEnabled <= 0) {
                if (pushManager != null) {
                    pushManager.stopConnection();
                }
            } else {
                if (pushManager != null && !pushManager.isConnected()) {
                    openConnection();
                }
            }
        } catch (Exception e) {
            //ignore
        }
    }

    private void registerObservers() {
        try {
            // The second argument makes the observer also fire for changes under descendant URIs.
            // If registration fails, the error is ignored and no settings change is seen until the
            // service is created again.
            getContentResolver().registerContentObserver(WsSettingsStore.getInstance().getUri(this, "frontier_urls", String.class),
                    true, frontierUrlsObserver);
            getContentResolver().registerContentObserver(WsSettingsStore.getInstance().getUri(this, "frontier_enabled", int.class),
                    true, frontierEnabledObserver);
        } catch (Throwable e) {
            //ignore
        }
    }

    private void unregisterObservers() {
        try {
            // Called from onDestroy so the observers stop firing after the service is gone; errors
            // are ignored.
            getContentResolver().unregisterContentObserver(frontierUrlsObserver);
            getContentResolver().unregisterContentObserver(frontierEnabledObserver);
        } catch (Throwable e) {
            //ignore
        }
    }
}
