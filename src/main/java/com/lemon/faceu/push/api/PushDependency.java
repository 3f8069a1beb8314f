/*
 * Contract the app implements to give push code an app-info refresh, language and region.
 */
package com.lemon.faceu.push.api;

import com.ss.android.pushmanager.IMessageContext;

public interface PushDependency extends IMessageContext {

    void refreshAppInfo();

    String getLanguage();

    String getRegion();
}
