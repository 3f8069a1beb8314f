package com.ss.android.chat.sdk.message;

import com.ss.android.chat.sdk.db.MessageStore;
import com.ss.android.chat.sdk.db.task.AsyncLoader;
import com.ss.android.chat.sdk.db.task.ResultCallback;
import com.ss.android.chat.sdk.db.task.ValueSupplier;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.MessageListenerAdapter;
import com.ss.android.chat.sdk.im.MessageListenerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sessions of the current account (one per ssim_ table) with their unread counts. Each change
 * goes to the global listeners through notifyExtrasChanged.
 */
public class MsgCenter extends MessageListenerAdapter {
    private static final String TABLE_PREFIX = "ssim_";
    private final MessageListenerManager listeners;
    private final Map<String, SessionState> sessions = new HashMap<>();

    public MsgCenter(MessageListenerManager listeners) {
        this.listeners = listeners;
    }

    /**
     * Reads every session's unread count from the store, then reports them all.
     */
    public void startSync() {
        AsyncLoader.load(new ValueSupplier() {
            @Override
            public Object get() {
                Map<String, SessionState> states = new HashMap<>();
                for (String table : MessageStore.getInstance().getTableNames()) {
                    if (table.startsWith(TABLE_PREFIX)) {
                        SessionState state = new SessionState();
                        state.sessionId = table.substring(TABLE_PREFIX.length());
                        state.newCount = MessageStore.getInstance().getUnreadCount(state.sessionId);
                        state.lastMessage = MessageStore.getInstance().getLatestMessage(state.sessionId);
                        states.put(state.sessionId, state);
                    }
                }
                return states;
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (result instanceof Map) {
                    synchronized (sessions) {
                        sessions.clear();
                        sessions.putAll((Map<String, SessionState>) result);
                    }
                    notifySessions();
                }
            }
        });
    }

    public void flushOrSync() {
        startSync();
    }

    public void clearSessions() {
        synchronized (sessions) {
            sessions.clear();
        }
    }

    /**
     * Marks the whole session read and reports it with no new messages.
     */
    public void markRead(final String key) {
        AsyncLoader.load(new ValueSupplier() {
            @Override
            public Object get() {
                return MessageStore.getInstance().markAllRead(key);
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                setCount(key, 0);
            }
        });
    }

    public void markMessageRead(final ChatMessage message) {
        AsyncLoader.load(new ValueSupplier() {
            @Override
            public Object get() {
                return MessageStore.getInstance().markMessageRead(message);
            }
        }, new ResultCallback() {
            @Override
            public void onResult(Object result) {
            }
        });
    }

    @Override
    public void onMsgsLoadedWithUnread(String key, List<ChatMessage> messages, int unReadCount) {
        int count;
        synchronized (sessions) {
            SessionState state = sessions.get(key);
            count = (state != null ? state.newCount : 0) + unReadCount;
        }
        setCount(key, count);
    }

    private void setCount(String key, int count) {
        synchronized (sessions) {
            SessionState state = sessions.get(key);
            if (state == null) {
                state = new SessionState();
                state.sessionId = key;
                sessions.put(key, state);
            }
            state.newCount = count;
        }
        notifySessions();
    }

    private void notifySessions() {
        Map<String, SessionState> copy;
        synchronized (sessions) {
            copy = new HashMap<>(sessions);
        }
        listeners.notifyExtrasChanged(copy);
    }
}
