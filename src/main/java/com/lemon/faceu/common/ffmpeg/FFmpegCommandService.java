/*
 * Bound service that runs one ffmpeg command in its own process through native code and reports
 * the result over a Binder callback. The static started flag lets each process accept only its
 * first command. isDirty exposes that flag and exit ends the process, so a caller can tell when a
 * process has been used and discard it. The command runs on the RxJava computation scheduler, so
 * executeCommand returns before it finishes.
 */
package com.lemon.faceu.common.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lemon.media.widget.MediaNativeUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpegCommandService extends Service {
    private static AtomicBoolean started;

    static {
        // The native libraries load with the class, before any binder call can reach
        // executeCommand.
        System.loadLibrary("ffmpeg");
        System.loadLibrary("fumedia");
        started = new AtomicBoolean(false);
    }

    protected IFFmpegCommandService.Stub commandBinder = new IFFmpegCommandService.Stub() {
        @Override
        public boolean executeCommand(final String cmd, final FFmpegCommandCallback callback) throws RemoteException {
            // compareAndSet lets only the first caller in this process succeed. Later calls return
            // false at once and never get a callback.
            boolean ok = started.compareAndSet(false, true);
            if (ok) {
                // Only one command runs per service process; it runs asynchronously and reports back via the callback
                io.reactivex.Observable.just(true).observeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        try {
                            boolean ok = runFFmpegCmd(cmd);
                            callback.onFinished(ok);
                        }
                        catch (RemoteException e) {
                            Log.e("ffmpeg", "failed to call calback:", e);
                        }

                    }
                });

            }
            return ok;
        }

        @Override
        public int getPid() {
            return android.os.Process.myPid();
        }

        @Override
        public boolean isDirty() {
            return started.get();
        }

        @Override
        public void exit() {
            // Ends the whole process, not just this service, which also resets started for any new
            // process.
            System.exit(0);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return commandBinder;
    }

    private boolean runFFmpegCmd(String cmd) {
        // Splitting on single spaces gives an argv with "ffmpeg" as args[0]. For example, "ffmpeg
        // -i a.mp4 b.gif " yields 4 items, because split drops the trailing empty string.
        String[] args = cmd.split(" ");
        boolean ok = false;
        try {
            int ret = MediaNativeUtils.executeFFmpegCmd(args.length, args);
            // Only a native return code of 0 counts as success; any other code or a thrown
            // exception gives false.
            if (ret == 0) {
                ok = true;
            }
        }
        catch (Exception e) {
            Log.e("ffmpeg", "failed to excute cmd:" + cmd, e);
        }
        return ok;
    }
}
