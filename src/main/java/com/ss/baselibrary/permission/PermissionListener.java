/*
 * Tracks one request's outstanding permission names and turns per-name statuses into onAllGranted
 * or onDenied. PermissionManager calls addPending with the requested names, then feeds results
 * through onPermissionResult or onPermissionStatus. It uses the returned flag to know when the
 * listener is finished. Both outcome callbacks are posted to the main looper, so they run after
 * the status call returns.
 */
package com.ss.baselibrary.permission;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PermissionListener {

    private static final String TAG = PermissionListener.class.getSimpleName();

    /**
     * Names still awaiting a status; because this is a HashSet, a name requested twice needs only
     * one status.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);
    private Looper looper = Looper.getMainLooper();


    /**
     * Returning true treats an unknown name as satisfied; an override that returns false makes it
     * a denial instead.
     */
    public synchronized boolean onPermissionNotFound(final String permission){
        Log.d(TAG, "Permission not found: " + permission);
        return true;
    }

    public abstract void onAllGranted();

    public abstract void onDenied(final String permission);

    protected synchronized final boolean onPermissionResult(@NonNull String permission, int result){

        if(result == PackageManager.PERMISSION_GRANTED){
            return this.onPermissionStatus(permission, Permissions.GRANTED);
        } else {
            return this.onPermissionStatus(permission, Permissions.DENIED);
        }

    }

    /**
     * Returns true once the listener is finished, either with every name settled as granted or
     * unknown, or with a denial reported, and false while names remain. Example: with pending
     * {CAMERA, RECORD_AUDIO}, GRANTED CAMERA leaves {RECORD_AUDIO} and returns false; GRANTED
     * RECORD_AUDIO then empties the set, posts onAllGranted and returns true.
     */
    protected synchronized final boolean onPermissionStatus(@NonNull final String permission, Permissions status){

        boolean isAllGranted = true;

        pendingPermissions.remove(permission);

        if(status == Permissions.GRANTED){

            // 权限请求完成
            if(pendingPermissions.isEmpty()){
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onAllGranted();
                    }
                });
            } else {
                isAllGranted = false;
            }
        } else if(status == Permissions.DENIED){
            // 权限被拒绝
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    onDenied(permission);
                }
            });

        } else if(status == Permissions.NOT_FOUND){
            // 权限不存在
            if(!onPermissionNotFound(permission)){
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onDenied(permission);
                    }
                });

            } else if(pendingPermissions.isEmpty()){
                // 权限请求完成
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        onAllGranted();
                    }
                });

            } else {
                isAllGranted = false;
            }
        } else{
            // 权限请求未完成
            isAllGranted = false;
        }

        return isAllGranted;
    }

    protected synchronized final void addPending(@NonNull final String[] permissions){
        Collections.addAll(pendingPermissions, permissions);
    }

}
