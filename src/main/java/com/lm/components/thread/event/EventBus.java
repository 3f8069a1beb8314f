/*
 * Singleton bus that hands each posted event to the listeners subscribed under the event's id.
 * Listeners are kept per id in copy-on-write lists inside a concurrent map, so post can iterate
 * while other threads subscribe or unsubscribe. The event's type chooses delivery. UI runs the
 * listeners on the main looper, and runs them directly when the poster is already on the main
 * thread. WORK hands each listener to ThreadHelper as its own task, and ORIGINAL calls the
 * listeners on the posting thread. WORK and ORIGINAL go through dispatch, which catches a
 * listener's throwable and retries that listener once on the main thread.
 */
package com.lm.components.thread.event;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lm.components.thread.ThreadHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 透明传输的多线程事件总线
 */

public final  class EventBus{

    /**
     * Keyed by event id. A list is created on the first subscribe for an id and is not removed
     * when unsubscribe empties it.
     */
    private final Map<String, CopyOnWriteArrayList<EventListener>> subscribers = new ConcurrentHashMap<>();

    private static class SingletonHolder{
       private static EventBus instance = new EventBus();
    }

    private EventBus(){
    }

    public static EventBus getInstance(){
        return SingletonHolder.instance;
    }


    /**
     * @param eventListener eventListener 如果此监听器已经存在于eventId的监听集合，则不会再重复添加
     */
    public boolean subscribe(String eventId,@NonNull EventListener eventListener){
        CopyOnWriteArrayList<EventListener> listeners = this.subscribers.get(eventId);
        if(listeners == null){
            // Re-reading under the lock stops two threads that subscribe to the same new id from
            // each putting a list, which would lose one thread's listener.
            synchronized (this.subscribers){
                listeners = this.subscribers.get(eventId);
                if(listeners == null){
                    listeners = new CopyOnWriteArrayList<>();
                    this.subscribers.put(eventId,listeners);
                }
            }
        }

        // The duplicate check compares by identity, not equals. A listener already present returns
        // true without being added twice.
        for(EventListener e : listeners){
            if(e == eventListener)
                return true;
        }

        return listeners.add(eventListener);
    }

    public boolean unsubscribe(String eventId, @NonNull EventListener eventListener){
        final CopyOnWriteArrayList<EventListener> subscribers = this.subscribers.get(eventId);
        // Returns false when the id has no list or the listener is not in it. Removal matches by
        // equals.
        return subscribers != null && subscribers.remove(eventListener );
    }

    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    public void post(@NonNull final Event event){
        final CopyOnWriteArrayList<EventListener> subscribers = this.subscribers.get(event.getId());
        // With no list or an empty one, the event is dropped without any delivery.
        if(subscribers == null || subscribers.isEmpty())
            return;
        switch (event.getEventType()){
            case UI:
                // 所有的事件处理均放到主线程进行
                if(Looper.getMainLooper().getThread() == Thread.currentThread()){
                    // Already on the main thread, so listeners run synchronously in subscription
                    // order. This path bypasses dispatch, so a listener's exception reaches the
                    // poster and skips the remaining listeners.
                    for(final EventListener x : subscribers  )
                        x.onEvent(event);
                }else{
                    // Off the main thread, each listener becomes its own message, so the listeners
                    // run in order but only after post has returned.
                    for(final EventListener x : subscribers  ){
                      mUIHandler.post(new Runnable() {
                          @Override
                          public void run() {
                              x.onEvent(event);
                          }
                      });

                    }
                }
                break;
            case WORK:
                // 每个监听器分别投递到后台线程执行
                for(final EventListener listener : subscribers){
                    // The task name carries the event id. For example, an event with id "login" is
                    // posted as "Event-onEvent-login".
                    ThreadHelper.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatch(event,listener);
                        }
                    }, "Event-onEvent-"+event.getId());
                }

                break;
            case ORIGINAL:
                // 在发布事件的线程中直接执行所有监听器
                for(final EventListener listener : subscribers){
                    // Runs synchronously on the caller's thread. A failing listener does not stop
                    // the rest because dispatch catches its throwable.
                    dispatch(event,listener);
                }
                break;
        }

    }

    /**
     * Runs the listener on the current thread. On any Throwable it logs the event id and type,
     * since the type may be wrong, and queues one retry of this listener on the main thread.
     */
    private void dispatch(final Event event, final EventListener listener) {
        try{
            listener.onEvent(event);
        }catch (Throwable e){
            // 执行异常时，有可能事件类型发布错误
            Log.e("EventPool",String.format("Event: %s type : %s maybe wrong !" ,event.id,event.eventType));
            // 转到主线程安全执行此监听器
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchSafely(event,listener);
                }
            });
        }
    }

    /**
     * 安全的发布事件
     */
    private void dispatchSafely(final Event event, final EventListener listener) {
        // Last attempt. Anything thrown here is discarded, so the exception does not escape into
        // the main looper.
        try{
            listener.onEvent(event);
        }catch (Throwable e){
           // 不处理，也不记录
        }
    }
}
