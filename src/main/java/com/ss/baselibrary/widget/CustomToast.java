/*
 * Displays any view as a toast-style overlay window added directly to the WindowManager, so its
 * look and duration are not limited to the framework Toast. All window work goes through a
 * main-looper Handler: message 1 adds the view and schedules message 0, and message 0 removes it.
 * This lets show and cancel be called from any thread. Window parameters are built on the first
 * show and reused after that.
 */
package com.ss.baselibrary.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.baselibrary.R;

/**
 * 自定义样式Toast
 */

public class CustomToast {
    private View view;
    private long duration;
    private int gravity = 0;
    private Context context;
    /**
     * Bound to the main looper, so adding and removing the window happens on the main thread
     * whichever thread calls show or cancel.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Removes the view only while it is attached, so a hide after the view is already
                // gone does nothing.
                if (view != null && view.getParent() != null) {
                    windowManager.removeView(view);
                }
            } else if (msg.what == 1) {
                // Params, including gravity and the 80 dp bottom offset, are built only on the
                // first show, so a later setGravity does not move this toast.
                if (params == null) {
                    final WindowManager.LayoutParams params =
                            new WindowManager.LayoutParams();
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.format = PixelFormat.TRANSLUCENT;
                    params.windowAnimations = android.R.style.Animation_Toast;
                    params.type = WindowManager.LayoutParams.TYPE_TOAST;
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    params.setTitle("Toast");
                    if (gravity == 0) {
                        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        params.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                80, context.getResources().getDisplayMetrics());
                    } else {
                        params.gravity = gravity;
                    }
                    CustomToast.this.params = params;
                }
                windowManager = (WindowManager) context.getSystemService(
                        Context.WINDOW_SERVICE);
                // Drops any pending hide from an earlier show, so showing again restarts the timer
                // instead of being cut short.
                handler.removeMessages(0);
                // A view still attached from an earlier show is not added again; only its hide
                // timer is reset.
                if (view.getParent() == null) {
                    windowManager.addView(view, params);
                }
                // A duration of zero or less, after setDuration's mapping, leaves the toast up
                // until cancel() is called.
                if (duration > 0) {
                    handler.sendEmptyMessageDelayed(0, duration);
                }
            }
        }
    };
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;

    public CustomToast(Context context) {
        this.context = context;
    }

    /**
     * Builds the toast from the library layout with the icon hidden; setIcon can show it later.
     */
    public static CustomToast makeText(Context context, CharSequence text, long duration) {
        CustomToast toast = new CustomToast(context);
        View view = View.inflate(context, R.layout.popup_toast, null);
        view.setBackgroundResource(R.drawable.bg_slide_hint);
        view.findViewById(R.id.icon).setVisibility(View.GONE);
        toast.setView(view);
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }

    public void show() {
        // A view must be set first, either by makeText or by setView.
        if (view == null) throw new RuntimeException("setView must have been called");
        handler.sendEmptyMessage(1);
    }

    public void cancel() {
        // Clears both a pending show and a pending hide, then queues a hide so removal still runs
        // on the main thread.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.sendEmptyMessage(0);
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Needs a view that contains a TextView with id text, as makeText provides; otherwise it
     * throws.
     */
    public void setText(CharSequence s) {
        if (this.view == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        TextView tv = (TextView) view.findViewById(R.id.text);
        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        tv.setText(s);
    }

    public void setIcon(Drawable drawable) {
        if (view == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        if (imageView == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        imageView.setImageDrawable(drawable);
        // A null drawable hides the icon again.
        imageView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public void setDuration(long duration) {
        // 0 and 1 mean short and long, giving 2000 ms and 3500 ms; any other value is taken as
        // milliseconds, so setDuration(1500) shows for 1.5 s and setDuration(-1) never hides on
        // its own.
        if (duration == 0) {
            this.duration = 2000;
        } else if (duration == 1) {
            this.duration = 3500;
        } else {
            this.duration = duration;
        }
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

}
