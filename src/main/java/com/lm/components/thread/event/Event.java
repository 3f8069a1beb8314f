/*
 * Abstract base for bus events: it carries the id that selects listeners and the thread type used
 * to deliver them, which is WORK unless a subclass sets it.
 */
package com.lm.components.thread.event;

/**
 * 事件
 */

public abstract class Event{

   public enum EventType{
       UI,WORK,ORIGINAL  // 界面线程  work线程  事件发生所在的线程
   }


   protected EventType eventType = EventType.WORK;

    public String getId(){
        return id;
    }
   protected String id;

   public EventType getEventType(){
       return eventType;
   }

}
