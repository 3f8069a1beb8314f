/*
 * Keeps message listeners and fans events out to them. A listener added with a key goes into that
 * key's list. An empty or null key registers a global listener, which hears events for every key.
 * Each keyed notify method calls the key's listeners in registration order, then all global
 * listeners, synchronously on the calling thread. A notify call with an empty key delivers
 * nothing, except notifyExtrasChanged, which takes no key and reaches only global listeners.
 */
package com.ss.android.chat.sdk.im;

import android.text.TextUtils;

import com.ss.android.chat.sdk.message.SessionState;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MessageListenerManager {
    /**
     * Maps a key to its listener list. A list is created on the first addListener for that key and
     * stays in the map after its last listener is removed.
     */
    private Map<String, List<MsgListener>> listenersByKey = new ConcurrentHashMap<>();
    /**
     * Listeners added with an empty key; the contains check in addListener keeps duplicates out.
     */
    private List<MsgListener> globalListeners = new LinkedList<>();
    private Map<Long, WeakHashMap<Object, Boolean>> weakObservers = new ConcurrentHashMap<>();

    /**
     * Ignores a null listener, and ignores a listener already present (by equals) under the same
     * key or in the global list. The same listener may still be registered under several keys and
     * globally. In that case it receives one event more than once: once as a keyed listener and
     * once as a global one.
     */
    public void addListener(String key, MsgListener listener) {
        if (listener == null) return;

        if (TextUtils.isEmpty(key)) {
            if (!globalListeners.contains(listener)) {
                globalListeners.add(listener);
            }
        } else {
            if (listenersByKey.containsKey(key)) {
                List<MsgListener> list = listenersByKey.get(key);
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            } else {
                List<MsgListener> listenerList = new LinkedList<>();
                listenerList.add(listener);
                listenersByKey.put(key, listenerList);
            }
        }
    }

    /**
     * Mirrors addListener: an empty key removes from the global list, any other key from that
     * key's list. Unknown keys and absent listeners are ignored.
     */
    public void removeListener(String key, MsgListener listener) {
        if (listener == null) return;

        if (TextUtils.isEmpty(key)) {
            if (globalListeners.contains(listener)) {
                globalListeners.remove(listener);
            }
        } else {
            if (listenersByKey.containsKey(key)) {
                List<MsgListener> list = listenersByKey.get(key);
                if (list.contains(listener)) {
                    list.remove(listener);
                }
            }
        }
    }

    /**
     * Iterates the live LinkedList objects. A callback must not add or remove listeners in the
     * list being walked, or the fail-fast iterator throws ConcurrentModificationException.
     */
    public void notifyMessageAdded(String key, ChatMessage message) {
        if (TextUtils.isEmpty(key)) return;

        List<MsgListener> listeners = listenersByKey.get(key);
        if (listeners != null) {
            for (MsgListener ls : listeners) {
                ls.onMsgAdded(key, message);
            }
        }

        if (globalListeners.size() > 0) {
            for (MsgListener ls : globalListeners) {
                ls.onMsgAdded(key, message);
            }
        }
    }

    /**
     * Listeners receive this single-message event through onMsgUpdated.
     */
    public void notifyMessageRemoved(String key, ChatMessage message) {
        if (TextUtils.isEmpty(key)) return;

        List<MsgListener> listeners = listenersByKey.get(key);
        if (listeners != null) {
            for (MsgListener ls : listeners) {
                ls.onMsgUpdated(key, message);
            }
        }

        if (globalListeners.size() > 0) {
            for (MsgListener ls : globalListeners) {
                ls.onMsgUpdated(key, message);
            }
        }
    }

    /**
     * Passes the list and unreadCount unchanged to onMsgsLoadedWithUnread.
     */
    public void notifyMessagesInserted(String key, List<ChatMessage> list, int unreadCount) {
        if (TextUtils.isEmpty(key)) return;

        List<MsgListener> listeners = listenersByKey.get(key);
        if (listeners != null) {
            for (MsgListener ls : listeners) {
                ls.onMsgsLoadedWithUnread(key, list, unreadCount);
            }
        }

        if (globalListeners.size() > 0) {
            for (MsgListener ls : globalListeners) {
                ls.onMsgsLoadedWithUnread(key, list, unreadCount);
            }
        }
    }

    /**
     * Passes the loaded list unchanged to onMsgsLoaded for the key's listeners, then the global
     * ones.
     */
    public void notifyMessagesLoaded(String key, List<ChatMessage> list) {
        if (TextUtils.isEmpty(key)) return;

        List<MsgListener> listeners = listenersByKey.get(key);
        if (listeners != null) {
            for (MsgListener ls : listeners) {
                ls.onMsgsLoaded(key, list);
            }
        }

        if (globalListeners.size() > 0) {
            for (MsgListener ls : globalListeners) {
                ls.onMsgsLoaded(key, list);
            }
        }
    }

    /**
     * The flag reaches listeners as the onToTop argument of onFlagChanged.
     */
    public void notifyFlagChanged(String key, boolean flag) {
        if (TextUtils.isEmpty(key)) return;

        List<MsgListener> listeners = listenersByKey.get(key);
        if (listeners != null) {
            for (MsgListener ls : listeners) {
                ls.onFlagChanged(key, flag);
            }
        }

        if (globalListeners.size() > 0) {
            for (MsgListener ls : globalListeners) {
                ls.onFlagChanged(key, flag);
            }
        }
    }

    /**
     * Listeners receive this list event through onMsgsUpdated, just as notifyMessageRemoved uses
     * onMsgUpdated for one message.
     */
    public void notifyMessagesRemoved(String key, List<ChatMessage> list) {
        if (TextUtils.isEmpty(key)) return;

        List<MsgListener> listeners = listenersByKey.get(key);
        if (listeners != null) {
            for (MsgListener ls : listeners) {
                ls.onMsgsUpdated(key, list);
            }
        }

        if (globalListeners.size() > 0) {
            for (MsgListener ls : globalListeners) {
                ls.onMsgsUpdated(key, list);
            }
        }
    }

    /**
     * Takes no key, so keyed listeners never see this event. Each global listener gets
     * onMsgsSynced with the map as given.
     */
    public void notifyExtrasChanged(Map<String, SessionState> states) {
        if (globalListeners.size() > 0) {
            for (MsgListener ls : globalListeners) {
                ls.onMsgsSynced(states);
            }
        }
    }

    /**
     * Passes status unchanged to onStatusChanged for the key's listeners, then the global ones.
     */
    public void notifyStatusChanged(String key, int status) {
        if (TextUtils.isEmpty(key)) return;

        List<MsgListener> listeners = listenersByKey.get(key);
        if (listeners != null) {
            for (MsgListener ls : listeners) {
                ls.onStatusChanged(key, status);
            }
        }

        if (globalListeners.size() > 0) {
            for (MsgListener ls : globalListeners) {
                ls.onStatusChanged(key, status);
            }
        }
    }
}
