package com.ss.baselibrary.image;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/** Shows a picture from a URL (file:// or http) in a Fresco view. */
public class ImageLoader {
    public static void load(SimpleDraweeView view, String url) {
        view.setImageURI(Uri.parse(url));
    }
}
