/* Stand-in for kpswitch's keyboard helper (cn.dreamtobe.kpswitch.b.c, obfuscated; kpswitch is not
 * served): shows and hides the soft keyboard, and tells a listener when the keyboard comes and
 * goes (the window's visible height shrinks by more than a quarter), hiding the panel when it
 * comes, and keeps the height it last had. */
package cn.dreamtobe.kpswitch.b;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class c {
    private static int keyboardHeight;

    public interface b {
        void a(boolean showing);
    }

    public static void a(Window window, final View panel, final b listener) {
        final View decor = window.getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean showing;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                boolean nowShowing = decor.getHeight() - frame.height() > decor.getHeight() / 4;
                if (nowShowing != showing) {
                    showing = nowShowing;
                    if (showing) {
                        keyboardHeight = decor.getHeight() - frame.bottom;
                        panel.setVisibility(View.GONE);
                    }
                    if (listener != null) {
                        listener.a(showing);
                    }
                }
            }
        });
    }

    /**
     * The keyboard's height when it last showed, 0 before it has shown.
     */
    public static int a(Context context) {
        return keyboardHeight;
    }

    /**
     * Shows the keyboard for the view.
     */
    public static void a(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Hides the keyboard of the view's window.
     */
    public static void b(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
