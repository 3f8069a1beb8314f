/*
 * Maps URI authorities to handlers and dispatches to one: register stores a handler per action,
 * replacing any earlier one, and dispatch calls it with the parsed query only when the scheme
 * matches the expected literal.
 */
package com.ss.android.eyeu.schema;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import java.util.Set;

class SchemaRouter {

    private ArrayMap<String, SchemaHandler> handlers = new ArrayMap<>();

    void register(String action, SchemaHandler handler) {
        handlers.put(action, handler);
    }

    void dispatch(Activity activity, Uri uri) {
        String schema = uri.getScheme();
        String action = uri.getAuthority();
        ArrayMap<String, String> params = parseParams(uri);

        if ("snssdk1138".equals(schema)) {
            SchemaHandler handler = handlers.get(action);
            if (handler != null) {
                handler.handle(activity, params);
            }
        }
    }

    private ArrayMap<String, String> parseParams(Uri uri) {
        ArrayMap<String, String> params = new ArrayMap<>();
        Set<String> names = uri.getQueryParameterNames();
        for (String name : names) {
            // getQueryParameter returns the first value for a repeated name, so later duplicates
            // of a parameter are dropped.
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

}
