/* Stand-in for kpswitch's KPSwitchPanelFrameLayout (cn.dreamtobe.kpswitch, not served): the panel
 * that takes the soft keyboard's place under the input bar; cn.dreamtobe.kpswitch.b.a shows and
 * hides it. */
package cn.dreamtobe.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class KPSwitchPanelFrameLayout extends FrameLayout {

    public KPSwitchPanelFrameLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
