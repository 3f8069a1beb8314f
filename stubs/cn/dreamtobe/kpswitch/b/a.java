/* Stand-in for kpswitch's panel/keyboard switch (cn.dreamtobe.kpswitch.b.a, obfuscated; see c):
 * the switch button swaps the panel and the keyboard, and the listener hears which one shows. */
package cn.dreamtobe.kpswitch.b;

import android.view.View;
import android.view.Window;

public class a {

    public interface a_2 {
        void a(boolean switchToPanel);
    }

    public static void a(Window window, final View panel, View switchButton, final View focusView, final a_2 listener) {
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean switchToPanel = panel.getVisibility() != View.VISIBLE;
                if (switchToPanel) {
                    panel.setVisibility(View.VISIBLE);
                    c.b(focusView);
                } else {
                    panel.setVisibility(View.GONE);
                    c.a(focusView);
                }
                if (listener != null) {
                    listener.a(switchToPanel);
                }
            }
        });
    }

    /**
     * Hides the panel and the keyboard.
     */
    public static void a(View panel) {
        panel.setVisibility(View.GONE);
        c.b(panel);
    }
}
