/*
 * Base for startup modules. init runs the subclass's onInit only while the module is not marked
 * done, unless force is set, and each run is timed and its cost logged.
 */
package com.lemon.faceu.core.bootstrap.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lm.components.log.LogHelper;

public abstract class ModuleBase {
    protected volatile boolean mInited = false;

    protected abstract void onInit(Context context);

    public void init(@NonNull Context context) {
        initModule(context, false);
    }

    public void initModule(@NonNull Context context, boolean force) {
        if (!mInited || force) {
            long start = System.currentTimeMillis();
            onInit(context);
            long end = System.currentTimeMillis();
            LogHelper.d("ModuleInit", "ModuleInit, module name = %s, init cost = %d",
                    this.getClass().getSimpleName(), (end - start));
            // The flag is set only after onInit returns. If onInit throws, the module stays
            // unmarked and the next init runs it again.
            mInited = true;
        }
    }

}
