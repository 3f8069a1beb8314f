/*
 * Holds one global current effect container and switches it, stopping the old container before
 * starting the new one. On API levels below 18, a non-null container is refused with a toast.
 */
package com.lemon.faceu.effect.gameeffect.base;

import android.os.Build;
import android.widget.Toast;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.libeffect.R;
import com.lm.components.utils.ToastUtils;

public class CurrentEffect {
    private static EffectContainer current;

    public static void setCurrent(EffectContainer view) {

        // Null still passes this check, so clearing the current container works on every API
        // level.
        if (null != view && Build.VERSION.SDK_INT < 18) {
            ToastUtils.makeText(AppSettings.getInstance().getContext(), R.string.cannot_apply_sticker, Toast.LENGTH_SHORT).show();
            return;
        }

        // Setting the same container again does nothing, so a running container is not restarted.
        if (view == current) {
            return;
        }
        if (null != current) {
            current.onStop();
        }
        if (null != view) {
            view.onStart();
        }
        current = view;
    }

    public static EffectContainer getCurrent() {
        return current;
    }


}
