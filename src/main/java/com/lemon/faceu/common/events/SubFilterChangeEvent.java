/*
 * Event describing a sub-filter change through public fields set after construction; needRefresh
 * defaults to true and the other fields to zero or null.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class SubFilterChangeEvent extends Event {
    public int filterIndex;
    public long filterId;
    public String path;
    public String category;
    public int type;
    public long version;
    public String label;
    public long stamp;

    public boolean needRefresh = true;

    public SubFilterChangeEvent() {
        id = "SubFilterChangeEvent";
    }
}
