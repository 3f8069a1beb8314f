// Stand-in for the Weibo SDK (not served): image part of a Weibo message.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String identify;
    public String imagePath;
}
