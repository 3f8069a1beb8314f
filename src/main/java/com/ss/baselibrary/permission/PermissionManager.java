/*
 * Process-wide coordinator for permission requests. On API 23 and later, requestPermissions
 * registers the listener, reports granted and unknown names to it at once, marks the rest pending
 * and asks the system for them. The activity must pass the system result to
 * onRequestPermissionsResult. That method either shows a go-to-settings dialog for described names
 * denied for good, or calls notifyResults to feed the registered listeners and release the pending
 * names. Below API 23, the current state is reported at once through dispatchResults and the
 * listener is dropped. Pending names and both listener lists are shared across requests.
 */
package com.ss.baselibrary.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.ss.baselibrary.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionManager {

    private static final String TAG = PermissionManager.class.getSimpleName();

    private static PermissionManager instance = null;
    /**
     * Maps a permission name to its description string. Only names listed here can trigger the
     * settings dialog, which also keeps buildRationaleMessage from looking up a missing key.
     */
    private static Map<String, Integer> descriptions = new HashMap<>();
    /**
     * Optional; when null, showDialog builds a plain AlertDialog.Builder.
     */
    private static DialogBuilderFactory dialogFactory;

    static {
        descriptions.put("android.permission.ACCESS_COARSE_LOCATION", R.string.REQUEST_PERMISSION_DESCRIPT_LOCATION);
        descriptions.put("android.permission.ACCESS_FINE_LOCATION", R.string.REQUEST_PERMISSION_DESCRIPT_LOCATION);
        descriptions.put("android.permission.READ_EXTERNAL_STORAGE", R.string.REQUEST_PERMISSION_DESCRIPT_EXTERNAL_STORAGE);
        descriptions.put("android.permission.WRITE_EXTERNAL_STORAGE", R.string.REQUEST_PERMISSION_DESCRIPT_EXTERNAL_STORAGE);
        descriptions.put("android.permission.READ_SMS", R.string.REQUEST_PERMISSION_DESCRIPT_SMS);
        descriptions.put("android.permission.READ_CONTACTS", R.string.REQUEST_PERMISSION_DESCRIPT_CONTACT);
        descriptions.put("android.permission.CAMERA", R.string.REQUEST_PERMISSION_DESCRIPT_CAMERA);
        descriptions.put("android.permission.RECORD_AUDIO", R.string.REQUEST_PERMISSION_DESCRIPT_RECORD_AUDIO);
        descriptions.put("android.permission.READ_PHONE_STATE", R.string.REQUEST_PERMISSION_DESCRIPT_READ_PHONE_STATE);
    }

    public static void setDialogFactory(DialogBuilderFactory dialogFactory) {
        PermissionManager.dialogFactory = dialogFactory;
    }

    /**
     * Created lazily on the first call; the constructor loads the system permission names once.
     */
    public static PermissionManager getInstance(){

        if(instance == null){
            instance = new PermissionManager();
        }

        return instance;
    }

    /**
     * Names already handed to the system whose result has not come back; filterNeedRequest skips
     * them so the same name is not requested twice at once.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);
    /**
     * Every permission constant declared on Manifest.permission; a name outside this set is
     * reported as NOT_FOUND and is counted as held by hasPermission.
     */
    private final Set<String> systemPermissions = new HashSet<>(1);
    /**
     * Listeners are held strongly and weakly. notifyResults drops the strong reference of each
     * listener that has finished or has been given the denied names.
     */
    private final List<WeakReference<PermissionListener>> weakCallbacks = new ArrayList<>(1);
    /**
     * The strong list keeps an otherwise unreferenced listener, such as an anonymous class, from
     * being collected while its result is outstanding.
     */
    private final List<PermissionListener> callbacks = new ArrayList<>(1);

    private PermissionManager(){
        loadSystemPermissions();
    }

    /**
     * Field.get ignores its object argument for a static field, so the value passed only fills the
     * parameter.
     */
    private synchronized void loadSystemPermissions(){
        Class<Manifest.permission> klass = Manifest.permission.class;
        Field[] fields = klass.getFields();
        for (Field field : fields) {
            // Only the static constants are permission names (an instrumented class, as under
            // Robolectric, adds an instance field of its own).
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String name = null;
            try{
                name = (String)field.get("");
            } catch(IllegalAccessException e){
                Log.e(TAG, "Could not access field", e);
            }

            systemPermissions.add(name);
        }
    }

    /**
     * A null listener is not registered. Otherwise it is told about every requested name,
     * including ones that filterNeedRequest will report at once as granted or unknown.
     */
    private synchronized void addCallback(@NonNull String[] permissions, @Nullable PermissionListener callback){

        if(callback != null){

            callback.addPending(permissions);

            callbacks.add(callback);
            weakCallbacks.add(new WeakReference<>(callback));
        }

    }

    /**
     * Matches by identity in both lists, and also prunes any weak entry whose listener has been
     * collected.
     */
    private synchronized void removeCallback(@Nullable PermissionListener callback){

        for (Iterator<WeakReference<PermissionListener>> iterator = weakCallbacks.iterator(); iterator.hasNext();) {
            WeakReference<PermissionListener> ref = iterator.next();
            if(ref.get() == callback || ref.get() == null){
                iterator.remove();
            }
        }

        for (Iterator<PermissionListener> iterator = callbacks.iterator(); iterator.hasNext();) {
            PermissionListener listener = iterator.next();
            if(listener == callback){
                iterator.remove();
            }
        }
    }

    private boolean isRegistered(PermissionListener listener){
        for (WeakReference<PermissionListener> ref : weakCallbacks) {
            if (ref.get() == listener) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any of these names is still awaiting a system result, whether from this request or
     * an earlier one.
     */
    private boolean awaitsPending(String[] permissions){
        for (String permission : permissions) {
            if (pendingPermissions.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否持有单项权限
     */
    public synchronized boolean hasPermission(@Nullable Context context, @NonNull String permission){
        // A null context gives false; a name not in systemPermissions counts as held whatever
        // checkPermission returns.
        boolean result = false;

        if(context != null){
            result = PermissionHelper.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                    || !systemPermissions.contains(permission);
        }

        return result;
    }

    /**
     * 是否持有权限列表中所有权限
     */
    public synchronized boolean hasPermissions(@Nullable Context context, @NonNull String[] permissions){
        // Uses &= so every name is checked with no early exit; an empty array with a non-null
        // context gives true.
        boolean result = false;

        if(context != null){

            result = true;

            for(String permission : permissions) {
                result &= hasPermission(context, permission);
            }

        }

        return result;
    }

    /**
     * 请求权限列表中权限
     */
    public synchronized void requestPermissions(@Nullable Activity activity, @NonNull String[] permissions, @Nullable PermissionListener callback){

        // With no activity, the listener is never registered and hears nothing.
        if(activity == null){
            return;
        }

        try {

            addCallback(permissions, callback);

            // Before API 23 grants are fixed, so the current state is reported at once and the
            // listener is released.
            if(Build.VERSION.SDK_INT < 23){
                dispatchResults(activity, permissions, callback);
                removeCallback(callback);
            } else{

                // 过滤掉已经持有的权限，请求待授予权限
                List<String> requests = filterNeedRequest(activity, permissions, callback);
                // Nothing is left to request: each name was already granted, unknown or pending
                // elsewhere. Granted and unknown names were reported by filterNeedRequest, and the
                // listener is dropped unless it still waits on pending names.
                if(requests.isEmpty()){
                    if(!awaitsPending(permissions)){
                        removeCallback(callback);
                    }
                } else{
                    String[] strRequests = requests.toArray(new String[requests.size()]);

                    // Marking the names pending before the request makes overlapping calls skip
                    // them rather than ask again; the request code is always 1.
                    pendingPermissions.addAll(requests);
                    PermissionHelper.requestPermissions(activity, strRequests, 1);
                }
            }
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /***
     * 权限请求响应
     */
    public synchronized void onRequestPermissionsResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults){
        try {

            // 收集被拒绝且系统不再显示请求对话框、并有描述信息的权限
            List<String> deniedPermission = new ArrayList<>(3);

            int len = permissions.length;
            for(int i = 0; i < len; i++){

                String permission = permissions[i];
                if(grantResults[i] == PackageManager.PERMISSION_DENIED && !PermissionHelper.shouldShowRationale(activity, permission)){
                    if(descriptions.containsKey(permission)){
                        deniedPermission.add(permission);
                    }
                }

            }

            // Example: CAMERA comes back denied and shouldShowRationale is false, so the system
            // will not prompt again. CAMERA has a description, so the camera tip is shown in a
            // dialog and listeners are notified only when a button is pressed. A lone denied
            // READ_SMS also has a description but no single-name tip, so its message is empty and
            // notifyResults runs directly.
            if(!deniedPermission.isEmpty()){

                // 有描述信息时引导跳转设置
                String message = buildRationaleMessage(activity, deniedPermission);
                if(!TextUtils.isEmpty(message)){
                    // Returning here defers notifyResults to the dialog buttons, so listeners and
                    // pending names stay as they are until the user chooses.
                    showSettingsDialog(activity, permissions, deniedPermission.toArray(new String[deniedPermission.size()]), grantResults, message);
                    return;
                }
            }

            notifyResults(permissions, grantResults, null);

        } catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /***
     * 请求回馈通知
     */
    private void notifyResults(@NonNull String[] permissions, @NonNull int[] grantResults, String[] deniedPermission) {
        // Each weakly held listener is fed (name, result) pairs in order until onPermissionResult
        // reports it finished, and is then unregistered. Example: a listener waiting on {CAMERA,
        // RECORD_AUDIO} and given [granted, granted] returns false, then true, and is removed with
        // onAllGranted posted. Given [denied, granted], it is removed after CAMERA with onDenied
        // posted, and RECORD_AUDIO is never offered to it.
        try {

            // 防止权限与结果数量不一致
            int len = permissions.length;
            if(grantResults.length < len){
                len = grantResults.length;
            }

            // 释放监听者
            for (Iterator<WeakReference<PermissionListener>> iterator = weakCallbacks.iterator(); iterator.hasNext(); ) {
                WeakReference<PermissionListener> iter = iterator.next();
                PermissionListener listener = iter.get();

                // When the settings button passes denied names, only a GroupPermissionListener
                // takes this branch; other listeners still get per-name results, and this
                // listener's own weak entry stays in the list.
                if(deniedPermission != null && deniedPermission.length > 0
                        && listener instanceof GroupPermissionListener){
                    // 不再向下传递权限状态,交由调用者决策
                    ((GroupPermissionListener)listener).onPermissionsNeedRationale(deniedPermission);
                    callbacks.remove(listener);
                } else{

                    // 监听者已被回收或已处理完结果时释放
                    for(int i = 0; i < len; i++ ) {

                        // A collected listener reads as null and is removed at the first pair.
                        if (listener == null || listener.onPermissionResult(permissions[i], grantResults[i])) {
                            iterator.remove();
                            break;
                        }

                    }

                }
            }

            // Drops the strong reference of every listener that is no longer registered.
            for (Iterator<PermissionListener> iterator = callbacks.iterator(); iterator.hasNext(); ) {
                if(!isRegistered(iterator.next())){
                    iterator.remove();
                }
            }

            // 移除已处理的待请求权限
            // An empty result is a cancellation, so every pending name becomes requestable again.
            if(permissions.length == 0){
                pendingPermissions.clear();
            }
            for(int i = 0; i < len; i++ ) {
                // Otherwise only names in this result become requestable again.
                pendingPermissions.remove(permissions[i]);
            }

        } catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * 显示Rationale引导对话框
     */
    private void showSettingsDialog(final Activity activity, final String[] permissions, final String[] deniedPermission, @NonNull final int[] grantResults, String message) {

        // Both buttons end in notifyResults with the same results. Go-to-settings opens this app's
        // details page and also passes the denied names, while cancel passes null so every
        // listener gets plain per-name results.
        if(activity == null || permissions == null || permissions.length <= 0){
            return;
        }

        try {
            showDialog(activity, message
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Uri uri = Uri.parse("package:" + activity.getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                activity.startActivity(intent);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            // Runs even when the settings screen could not be opened, so listeners
                            // are still answered.
                            notifyResults(permissions, grantResults, deniedPermission);
                        }
                    }
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notifyResults(permissions, grantResults, null);
                        }
                    });
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * 权限描述信息获取
     */
    private String buildRationaleMessage(Context context, List<String> permissions){
        // Example: [ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CAMERA] share two description
        // ids, so the set keeps one location entry and one camera entry. These are joined by 、
        // with the trailing separator removed, and the result fills permission_multi_tip. Even
        // [ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION] uses the multi tip, with one entry. A
        // single name uses its own tip, or the empty string when the switch has no case for it.
        String message = "";

        if(permissions.isEmpty()){

        } else if(permissions.size() > 1){

            StringBuilder builder = new StringBuilder();
            Set<Integer> added = new HashSet<>();
            for (String permission : permissions) {

                // Unboxing a missing key would throw, so every name here must be in descriptions;
                // onRequestPermissionsResult only passes such names.
                int descrip = descriptions.get(permission);
                if (descrip > 0 && added.add(descrip)) {
                    builder.append(context.getString(descrip)).append("、");
                }

            }

            int iterLast = builder.length() - 1;
            if (iterLast >= 0) {
                builder.deleteCharAt(iterLast);
            }

            message = context.getString(R.string.permission_multi_tip, builder.toString());
        } else{

            switch (permissions.get(0)) {
                case Manifest.permission.READ_PHONE_STATE: {
                    message = context.getString(R.string.permission_device_id_tip);
                    break;
                }
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION: {
                    message = context.getString(R.string.permission_location_tip);
                    break;
                }
                case Manifest.permission.READ_CONTACTS: {
                    message = context.getString(R.string.permission_contacts_tip);
                    break;
                }
                case Manifest.permission.CAMERA: {
                    message = context.getString(R.string.permission_camera_tip);
                    break;
                }
                case Manifest.permission.RECORD_AUDIO: {
                    message = context.getString(R.string.permission_microphone_tip);
                    break;
                }
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission.READ_EXTERNAL_STORAGE: {
                    message = context.getString(R.string.permission_storage_tip);
                    break;
                }
            }
        }

        return message;
    }

    /**
     * Reports each name's current state in order and stops as soon as the listener says it is
     * finished, so after the first denial the rest are not reported. A failure on one name is
     * printed, and the next name is still tried.
     */
    private void dispatchResults(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionListener callback){

        int len = permissions.length;

        for(int i = 0; i < len; i++){

            String permission = permissions[i];

            if(callback != null){

                try {
                    // 监听者处理完成后停止分发
                    if(!systemPermissions.contains(permission)){
                        if(callback.onPermissionStatus(permission, Permissions.NOT_FOUND)){
                            break;
                        }
                    } else if(PermissionHelper.checkPermission(activity, permission) == PackageManager.PERMISSION_GRANTED){
                        if(callback.onPermissionStatus(permission, Permissions.GRANTED)){
                            break;
                        }
                    } else{
                        if(callback.onPermissionStatus(permission, Permissions.DENIED)){
                            break;
                        }
                    }
                } catch(Throwable throwable){
                    throwable.printStackTrace();
                }

            }

        }
    }

    /**
     * 过滤非有效权限及跳过已持有权限
     */
    @NonNull
    private List<String> filterNeedRequest(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionListener callback){
        // Granted and unknown names are reported to the listener right away and left out. A
        // missing name that is already pending is neither requested nor reported; the listener
        // hears about it when that earlier result reaches notifyResults.
        List<String> result = new ArrayList<>(permissions.length);

        for(String permission : permissions) {
            if (!systemPermissions.contains(permission)) {

                if(callback != null){
                    callback.onPermissionStatus(permission, Permissions.NOT_FOUND);
                }
            } else if(PermissionHelper.checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

                if(!pendingPermissions.contains(permission)) {
                    result.add(permission);
                }
            } else{

                if(callback != null){
                    callback.onPermissionStatus(permission, Permissions.GRANTED);
                }
            }
        }

        return result;
    }

    /**
     * The dialog is not cancelable, so it closes only through a button and notifyResults always
     * runs. Title, message and both buttons are set here, even on a builder from dialogFactory.
     */
    private void showDialog(Context context, String rationale, DialogInterface.OnClickListener gotoSettingsListener, DialogInterface.OnClickListener cancelListener) {

        AlertDialog.Builder builder;
        if(dialogFactory != null){
            builder = dialogFactory.createBuilder(context);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        AlertDialog dialog = builder.setTitle(R.string.permission_request)
                .setMessage(rationale)
                .setPositiveButton(R.string.permission_go_to_settings, gotoSettingsListener)
                .setNegativeButton(R.string.permission_cancel, cancelListener)
                .create();

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Lets the app supply the AlertDialog.Builder used by showDialog.
     */
    public interface DialogBuilderFactory {

        AlertDialog.Builder createBuilder(Context context);

    }
}
