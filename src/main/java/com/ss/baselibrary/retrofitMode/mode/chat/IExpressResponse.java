/*
 * Payload of updateIExpressList. Its cursor field mirrors the int cursor query that call sends.
 * The words list groups images under a name, and each image has a URL, a height and a width.
 */
package com.ss.baselibrary.retrofitMode.mode.chat;

import java.util.List;

public class IExpressResponse {
    public int cursor;
    public int delay_time;
    public List<WordsBean> words;

    public static class WordsBean {
        public String name;
        public List<ImageInfo> images;
    }

    public static class ImageInfo {
        public String url;
        public int height;
        public int width;
    }
}
