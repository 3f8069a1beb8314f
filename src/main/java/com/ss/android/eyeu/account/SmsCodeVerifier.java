/*
 * Drives a 60-second resend countdown and, where allowed, watches incoming SMS for a verification
 * code. A Timer thread decrements the shared remainingSeconds and posts ticks to the main thread.
 * On Android M and later the SMS reader is registered only after READ_SMS is granted for an
 * Activity context. A code is delivered once on the main thread and the reader is then
 * unregistered; stopListening ends both activities.
 */
package com.ss.android.eyeu.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.eyeu.common.utils.ValidationUtils;
import com.ss.android.smsreader.SmsEntry;
import com.ss.android.smsreader.SmsListener;
import com.ss.android.smsreader.SmsReader;
import com.ss.android.smsreader.SmsType;
import com.ss.baselibrary.permission.PermissionListener;
import com.ss.baselibrary.permission.PermissionManager;

import java.util.Timer;
import java.util.TimerTask;

public class SmsCodeVerifier {

    /**
     * On Android M and later, this must be an Activity, or no SMS listener is ever registered.
     */
    private Context context;

    private CodeListener listener;

    private  Timer countdownTimer;

    private  Handler handler;

    /**
     * Written on the Timer thread and read on the main thread inside tickRunnable.
     */
    private int remainingSeconds;

    public interface CodeListener {
        void onTick(int remaining);

        void onCodeReceived(String code);

    }

    public SmsCodeVerifier(Context context, CodeListener listener) {
        this.context = context;
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
    }

    public void startListening() {
        // The countdown starts regardless of whether the SMS permission is later granted.
        startCountdown();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context instanceof Activity) {
                PermissionManager.getInstance().requestPermissions((Activity) context, new String[]{Manifest.permission.READ_SMS},
                        new PermissionListener() {
                            @Override
                            public void onAllGranted() {
                                registerSmsListener();
                            }

                            // Denial leaves only the countdown running, and codes must then be
                            // typed by hand.
                            @Override
                            public void onDenied(String deniedPermission) {

                            }
                        });
            }

        } else {
            registerSmsListener();
        }
    }

    private void registerSmsListener() {
        SmsReader.register(context, new SmsListener() {
            @Override
            public void onSmsChanged(SmsEntry sms) {

            }

            @Override
            public void onSmsAdded(SmsEntry sms) {
                // Only received messages count, so outgoing ones are ignored.
                if (sms.getType() == SmsType.RECEIVED) {
                    final String code = ValidationUtils.extractVerifyCode(sms.getBody());
                    if (!TextUtils.isEmpty(code)) {
                        if (listener != null) {
                            // Posting to the main-looper handler makes onCodeReceived run on the
                            // main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onCodeReceived(code);
                                }
                            });
                        }
                        // Unregistering after the first non-empty code means later messages are
                        // not delivered, even when no listener is set.
                        SmsReader.unregister(context);
                    }
                }
            }
        });
    }

    public void stopListening() {
        stopCountdown();
        SmsReader.unregister(context);
    }

    private void startCountdown() {
        // Any running timer is cancelled first, so restarting never leaves two countdowns running.
        stopCountdown();
        countdownTimer = new Timer();
        remainingSeconds = 60;
        // With no initial delay, the first run drops the count to 59 at once; ticks then follow
        // every second until 0, about 59 seconds later.
        countdownTimer.scheduleAtFixedRate(new CountdownTask(countdownTimer), 0, 1000);
    }

    /**
     * The runnable reads remainingSeconds when it runs on the main thread, not when it was posted,
     * so a delayed tick can report a lower number.
     */
    private Runnable tickRunnable=new Runnable() {
        @Override
        public void run() {
            if(listener!=null)
            {
                listener.onTick(remainingSeconds);
            }
        }
    };

    private void stopCountdown() {
        // Once the count reaches 0 the task has already cancelled its own timer, so this only
        // cancels while time remains.
        if (remainingSeconds > 0 && countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private class CountdownTask extends TimerTask {
        /**
         * The task keeps the timer it runs on, so it can cancel that timer even after
         * countdownTimer has been replaced or set to null.
         */
        private final Timer timer;

        CountdownTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            remainingSeconds--;
            if (listener != null) {
                handler.post(tickRunnable);
            }

            if (remainingSeconds <= 0) {
                // Cancelling from inside the task stops any further runs; the field keeps its
                // value of 0.
                timer.cancel();
            }
        }
    }
}
