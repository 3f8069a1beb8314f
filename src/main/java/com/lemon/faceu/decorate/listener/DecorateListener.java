package com.lemon.faceu.decorate.listener;

import android.app.Activity;
import android.content.Context;

/**
 * Receives an attach call, refresh requests and a callback with the effect id each time the page's
 * effect changes.
 */
public interface DecorateListener {

    void attach(Context context, Activity act);

    void refresh();

    void onFrame(long ts, DecorateTarget target);

}
