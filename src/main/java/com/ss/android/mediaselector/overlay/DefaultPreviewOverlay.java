package com.ss.android.mediaselector.overlay;

import android.app.Activity;

import com.ss.android.mediaselector.selection.OnSelectChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview screen's bars: hidden or shown; each change goes to the bar listener and then to the
 * selection listeners.
 */
public class DefaultPreviewOverlay implements PreviewOverlay {

    private final Activity activity;
    private PreviewBarListener barListener;
    private final List<OnSelectChangedListener> listeners = new ArrayList<>();
    private boolean barsHidden;

    public DefaultPreviewOverlay(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setBarListener(PreviewBarListener listener) {
        barListener = listener;
    }

    @Override
    public boolean isBarsHidden() {
        return barsHidden;
    }

    /** Setting the state the bars already have changes nothing. */
    @Override
    public void setBarsHidden(boolean hidden) {
        if (hidden == barsHidden) {
            return;
        }
        barsHidden = hidden;
        if (barListener != null) {
            barListener.onBarsToggled(hidden);
        }
        for (OnSelectChangedListener listener : listeners) {
            listener.onSelectChanged(hidden);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        setBarsHidden(selected);
    }

    @Override
    public boolean isSelected() {
        return barsHidden;
    }

    @Override
    public void addListener(OnSelectChangedListener listener) {
        listeners.add(listener);
    }
}
