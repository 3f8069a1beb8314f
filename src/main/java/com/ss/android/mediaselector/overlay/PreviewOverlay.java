package com.ss.android.mediaselector.overlay;

import com.ss.android.mediaselector.selection.Selectable;

/**
 * The bars over the preview pages. The pages select it to hide the bars and unselect it to show
 * them again.
 */
public interface PreviewOverlay extends Selectable {

    void setBarListener(PreviewBarListener listener);

    boolean isBarsHidden();

    void setBarsHidden(boolean hidden);
}
