/*
 * Shared OkHttp media types. HttpScene sends its body as JSON_TYPE, which is UTF-8.
 */
package com.lm.components.networks.http;

import okhttp3.MediaType;

public class MediaTypes {
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType STREAM_TYPE = MediaType.parse("application/stream");
}
