package com.ss.android.eyeu.util;

/** An event about one shown item (a page of the editor): the item, a flag the receiver reads and the visibility it gives. */
public class ImageEvent<T> {
    public final T item;
    public final boolean flag;
    public final int visibility;

    public ImageEvent(T item, boolean flag, int visibility) {
        this.item = item;
        this.flag = flag;
        this.visibility = visibility;
    }
}
