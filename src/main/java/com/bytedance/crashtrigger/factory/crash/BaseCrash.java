package com.bytedance.crashtrigger.factory.crash;

import android.content.Context;

/**
 * One kind of crash that the trigger list can fire. Made by CrashFactory through the public no-arg
 * constructor.
 */
public abstract class BaseCrash {
    public abstract void trigger(Context context);
}
