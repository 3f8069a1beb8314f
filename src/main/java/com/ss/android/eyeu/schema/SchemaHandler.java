/*
 * Callback run for one routed URI action with its decoded query parameters.
 */
package com.ss.android.eyeu.schema;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

public interface SchemaHandler {
    void handle(Activity activity, ArrayMap<String, String> params);
}
