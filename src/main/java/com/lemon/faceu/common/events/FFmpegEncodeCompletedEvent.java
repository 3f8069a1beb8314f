/*
 * Final UI event whose sender fills in the start and end times and the output path.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public final class FFmpegEncodeCompletedEvent extends Event {
    public long startTime;
    public long endTime;

    public String outputPath;

    public FFmpegEncodeCompletedEvent() {
        this.id = "FFmpegEncodeCompletedEvent";
        eventType = EventType.UI;
    }
}
