/* Stand-in for the frontier WebSocket channel SDK's manager (com.bytedance.common.newmedia.wschannel, not
 * served): one WebSocket over OkHttp 3. Each payload goes out as one binary frame; each binary frame
 * that comes in is handed to the listener as a channel message with that payload. Each change of the
 * connection is posted on the messagebus as a ConnectionEvent. */
package com.bytedance.common.newmedia.wschannel;

import android.content.Context;

import com.bytedance.common.newmedia.wschannel.event.ConnectionEvent;
import com.bytedance.common.newmedia.wschannel.model.WsChannelMsg;
import com.ss.android.messagebus.MessageBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WsChannelManager {

    public interface Listener {
        void onReceiveMsg(WsChannelMsg msg);
    }

    private static WsChannelManager instance;
    private final OkHttpClient client = new OkHttpClient();
    private volatile WebSocket socket;
    private volatile ConnectionState state = ConnectionState.CONNECT_CLOSED;
    /** Counts the connects: a replaced socket's late open, close or failure changes nothing. */
    private volatile int generation;

    public static synchronized void init() {
        getInstance();
    }

    public static synchronized WsChannelManager getInstance() {
        if (instance == null) {
            instance = new WsChannelManager();
        }
        return instance;
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    public synchronized void connect(String url, final Listener listener) {
        if (socket != null) {
            socket.cancel();
        }
        setState(ConnectionState.CONNECTING);
        final int current = ++generation;
        socket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                setState(current, ConnectionState.CONNECTED);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                WsChannelMsg msg = new WsChannelMsg();
                msg.setPayload(bytes.toByteArray());
                listener.onReceiveMsg(msg);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                setState(current, ConnectionState.CONNECT_CLOSED);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                setState(current, ConnectionState.CONNECT_FAILED);
            }
        });
    }

    /** Closes the app's channel. */
    public synchronized void unRegisterWsApp(Context context) {
        if (socket != null) {
            socket.close(1000, null);
            socket = null;
        }
    }

    private synchronized void setState(int of, ConnectionState newState) {
        if (of == generation) {
            setState(newState);
        }
    }

    private void setState(ConnectionState newState) {
        state = newState;
        MessageBus.post(new ConnectionEvent(newState));
    }

    public void sendPayload(Context context, WsChannelMsg msg) {
        WebSocket current = socket;
        if (current != null && msg.getPayload() != null) {
            current.send(ByteString.of(msg.getPayload()));
        }
    }
}
