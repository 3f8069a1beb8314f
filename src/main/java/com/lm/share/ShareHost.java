/*
 * Abstract host that supplies context setup, a stats reporter, an action predicate and a thumbnail
 * to sharing code.
 */
package com.lm.share;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class ShareHost {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public abstract void init(Context context);

    public abstract ShareStatsReporter getPlatform();

    public abstract StringPredicate getActionListener();

    public abstract Bitmap getThumbnail();
}
