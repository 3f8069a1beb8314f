/*
 * Extends CacheSizePreference with a tip icon and a divider line. The line is shown or hidden by
 * showLine only when the preference key equals lineKey; every other key keeps the line visible.
 * tipShown records the tip state so that each bind can apply it again to the new icon view.
 */
package com.lemon.faceu.setting.general.preference;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lemon.faceu.uimodule.R;

public class TipPreference extends CacheSizePreference {
    ImageView tipView;
    boolean tipShown = false;

    private String lineKey;
    private View lineView;
    private boolean showLine;

    public TipPreference(Context context) {
        this(context, null);
    }


    public TipPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        tipView = (ImageView) view.findViewById(R.id.iv_tip);
        lineView = view.findViewById(R.id.app_line_bar);

        // TextUtils.equals treats two nulls as equal, so a null key with a null lineKey also takes
        // the showLine branch.
        if (TextUtils.equals(getKey(), lineKey)) {
            if (showLine) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
        } else {
            lineView.setVisibility(View.VISIBLE);
        }

        // The stored state is applied again on every bind. The visibility change itself is posted,
        // so it takes effect after this bind returns.
        setTipVisible(tipShown);
    }

    /**
     * The flag changes right away and the view update is posted to the main looper. If tipView is
     * not bound yet, only the flag changes, and the next onBindView applies it.
     */
    public void setTipVisible(final boolean show) {
        if (show) {
            tipShown = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (tipView != null) {
                        tipView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            tipShown = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (tipView != null) {
                        tipView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }
}
