package com.lemon.faceu.business.web.event;

import com.lm.components.thread.event.Event;

public class SurveyEvent extends Event {
  public SurveyEvent() {
    this.id = "SurveyEvent";
    this.eventType = EventType.UI;
  }
}
