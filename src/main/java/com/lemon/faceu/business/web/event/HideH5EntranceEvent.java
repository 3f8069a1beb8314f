/*
 * A UI-typed event with the fixed id HideH5EntranceEvent and no payload.
 */
package com.lemon.faceu.business.web.event;

import com.lm.components.thread.event.Event;

public class HideH5EntranceEvent extends Event {
  public HideH5EntranceEvent() {
    this.id = "HideH5EntranceEvent";
    this.eventType = EventType.UI;
  }
}
