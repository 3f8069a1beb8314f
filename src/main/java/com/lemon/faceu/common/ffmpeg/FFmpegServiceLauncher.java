/*
 * Runs an FFmpeg command in FFmpegCommandService, bound from the app context, and emits whether it
 * succeeded through an Observable subscribed and disposed on the main thread. Once the service
 * connects, the command is sent with a callback that records the result and kills the service
 * process; the disconnect that follows unbinds and either binds again or publishes the result.
 * Shared state sits in one-element arrays so the anonymous callbacks can update it: the
 * connection, the service pid (-1 when unknown) and a result code where 0 is failure, 1 success, 2
 * retry and 3 disposed.
 */
package com.lemon.faceu.common.ffmpeg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.RxTask;

public class FFmpegServiceLauncher {

    public static io.reactivex.Observable<Boolean> launchService(final String cmd) {
        final ServiceConnection[] connectionHolder = {null};
        final int[] pidRef = {-1};
        final byte[] resultHolder = {0};

        return RxTask.toObservable(new RxTask<Boolean>() {
            @Override
            public void doInBackground() {
                final Intent serviceIntent = new Intent(AppSettings.getInstance().getContext(), FFmpegCommandService.class);
                serviceIntent.setAction(IFFmpegCommandService.class.getName());

                // Runs when the service reports the outcome; killing its process ends the binding,
                // which leads to onServiceDisconnected, where the result is published.
                final FFmpegCommandCallback.Stub callback = new FFmpegCommandCallback.Stub() {
                    @Override
                    public void onFinished(boolean success) {
                        resultHolder[0] = success ? (byte)1 : (byte)0;
                        killProcess(pidRef[0]);
                        pidRef[0] = -1;
                    }
                };

                connectionHolder[0] = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        pidRef[0] = -1;
                        IFFmpegCommandService service = IFFmpegCommandService.Stub.asInterface(iBinder);
                        try {
                            // The pid is fetched before the command so every later path can kill
                            // the process.
                            pidRef[0] = service.getPid();
                            boolean handled = service.executeCommand(cmd, callback);
                            // A refused command is handled like a dead service: it is marked 2 and
                            // the process killed, so the disconnect binds again.
                            if (!handled) {
                                resultHolder[0] = 2;
                                killProcess(pidRef[0]);
                                pidRef[0] = -1;
                            }
                        } catch (DeadObjectException e) {
                            resultHolder[0] = 2;
                        } catch (RemoteException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        pidRef[0] = -1;

                        unbindService(connectionHolder[0]);

                        // 2: the service died or refused the command, bind again
                        if (resultHolder[0] == 2) {
                            AppSettings.getInstance().getContext().bindService(serviceIntent, connectionHolder[0], Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
                        } else {
                            // Any other code ends the run: 0 publishes false, which also covers a
                            // process that died before reporting, 1 publishes true and 3 publishes
                            // nothing.
                            connectionHolder[0] = null;
                            if (resultHolder[0] == 0) {
                                setResult(false);
                            } else if (resultHolder[0] == 1) {
                                setResult(true);
                            }
                        }
                    }
                };

                AppSettings.getInstance().getContext().bindService(serviceIntent, connectionHolder[0], Context.BIND_IMPORTANT | Context.BIND_AUTO_CREATE);
            }
        }).doOnDispose(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                // Code 3 keeps a late disconnect from binding again or publishing; the binding is
                // then dropped and the service process killed.
                resultHolder[0] = 3;
                unbindService(connectionHolder[0]);
                connectionHolder[0] = null;
                killProcess(pidRef[0]);
            }
        }).unsubscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * -1 means no pid is known, so nothing is killed; failures are logged, not thrown.
     */
    private static void killProcess(int pid) {
        if (pid == -1) {
            return ;
        }

        try {
            android.os.Process.killProcess(pid);
        } catch (Exception ex) {
            android.util.Log.e("ffmpeg", "failed to kill service:" + pid, ex);
        }
    }

    /**
     * Null means nothing is bound; failures are logged, not thrown.
     */
    private static void unbindService(ServiceConnection connection) {
        if (connection == null) {
            return ;
        }

        try {
            AppSettings.getInstance().getContext().unbindService(connection);
        } catch (Exception ex) {
            android.util.Log.e("ffmpeg", "failed to unbind service", ex);
        }
    }
}
