/*
 * Holds an image URL together with integer height and width values.
 */
package com.ss.baselibrary.retrofitMode.mode.chat;

public class IExpressBean {
    public String url;

    public int height;
    public int width;
}
