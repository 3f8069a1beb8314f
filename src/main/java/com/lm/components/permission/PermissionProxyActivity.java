/*
 * Hosts one runtime permission request in a 1x1 pixel activity so the system dialog has a host and
 * its answer arrives here. start stores the request and callback under a random code in a static
 * table, marks its permissions as in flight, and launches this activity with the code and
 * permission group in the intent. onCreate looks the code up and asks the system.
 * onRequestPermissionsResult sorts the answer into granted, rationale-denied and always-denied
 * lists and reports them through PermissionManager and the callback. It then finishes the request,
 * asks again, or hands denied extras to a guide. finishRequest frees this request's code and
 * permissions, and clearAll frees every pending request.
 */
package com.lm.components.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lm.components.permission.lists.PermissionLists;
import com.lm.components.permission.lists.PermissionCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class PermissionProxyActivity extends Activity {
    /**
     * Pending requests keyed by request code. The table is static so the launched instance finds
     * what start stored; an entry lives until finishRequest or clearAll.
     */
    private static final SparseArray<PendingRequest> containers = new SparseArray<>();
    /**
     * The permissions of all pending requests; start refuses any request that shares one of them.
     */
    private static final HashSet<String> requestingPermissions = new HashSet<>();

    /**
     * Set after denied extras were handed to a guide; onActivityResult reads it to decide whether
     * to re-check every permission.
     */
    private boolean delayCallback = false;
    /**
     * -1 means no usable code came from the intent.
     */
    private int reqCode = -1;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Pinning the window to the top-left corner at 1x1 makes this host activity take almost no
        // screen space while the dialog shows.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
        Intent intent = this.getIntent();
        Log.i("PermissionProxyActivity", "permission activity onCreate enter, intent: " + intent);
        if (intent == null) {
            Log.e("PermissionProxyActivity", "intent is null!");
            this.finish();
        } else {
            // Each failure path only finishes, leaving the static tables untouched, since no entry
            // for this instance was found.
            this.reqCode = intent.getIntExtra("request_code", -1);
            if (this.reqCode == -1) {
                Log.e("PermissionProxyActivity", "Invalid req code: " + this.reqCode);
                this.finish();
            } else {
                PendingRequest pendingRequest = (PendingRequest) containers.get(this.reqCode);
                if (pendingRequest == null) {
                    Log.e("PermissionProxyActivity", "Invalid status, exit!");
                    this.finish();
                } else {
                    requestPermission();
                }
            }
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("PermissionProxyActivity", "permission activity onNewIntent enter, intent: " + intent);
    }

    /**
     * If any permission is already being asked by another pending request, the whole request is
     * dropped with only a log line, and no callback ever runs.
     */
    static void start(PermissionRequest request, PermissionCallback callback) {
        String[] permissionArr = request.getPermissions();
        int length = permissionArr.length;

        for (int i = 0; i < length; ++i) {
            String permission = permissionArr[i];
            if (PermissionProxyActivity.requestingPermissions.contains(permission)) {
                Log.i("PermissionProxyActivity", "requestPermission, duplicate request for permission: " + permission);
                return;
            }
        }

        int reqCodex;
        // Draws codes from 0 to 254 until one is free, so pending requests never share a code; if
        // 17 is drawn while taken, another draw follows.
        do {
            Random random = new Random();
            reqCodex = random.nextInt(255);
        } while (containers.get(reqCodex) != null);

        Intent intent = new Intent(request.activity, PermissionProxyActivity.class);
        intent.putExtra("request_code", reqCodex);
        intent.putExtra("permission_group", request.getPermissions());
        intent.addFlags(8388608);
        PermissionProxyActivity.PendingRequest pendingRequest = new PermissionProxyActivity.PendingRequest();
        pendingRequest.request = request;
        pendingRequest.callback = callback;
        // Both tables are filled before startActivity, so the new instance's onCreate can find its
        // entry.
        containers.put(reqCodex, pendingRequest);
        requestingPermissions.addAll(Arrays.asList(request.getPermissions()));
        Log.i("PermissionProxyActivity", "start permission activity begin");
        request.activity.startActivity(intent);
    }

    /**
     * True while a request of this scene waits for its answer.
     */
    static boolean isRequesting(String scene) {
        // Scans every pending entry; TextUtils.equals treats two nulls as equal, so a null scene
        // matches a request whose scene is null.
        for (int i = 0; i < containers.size(); i++) {
            PendingRequest pending = containers.valueAt(i);
            if (pending != null && pending.request != null && TextUtils.equals(scene, pending.request.getScene())) {
                return true;
            }
        }
        return false;
    }

    /**
     * When PermissionChecker.isRuntimeRequired is true, this reports an event per permission and
     * asks the system with reqCode, so the answer returns to onRequestPermissionsResult. Otherwise
     * the request ends at once and no callback runs.
     */
    void requestPermission() {
        Intent intent = this.getIntent();
        if (PermissionChecker.isRuntimeRequired()) {
            String[] permissionGroup = intent.getStringArrayExtra("permission_group");
            PendingRequest pendingRequest = containers.get(reqCode);
            PermissionRequest request = pendingRequest.request;
            String scene = request.getScene();
            PermissionManager.dispatchEvents(Arrays.asList(permissionGroup), scene);
            Log.i("PermissionProxyActivity", "permission activity call requestPermissions");
            this.requestPermissions(permissionGroup, reqCode);
        } else {
            this.finishRequest(reqCode, intent.getStringArrayExtra("permission_group"));
        }
    }

    /**
     * code is the reqCode passed to requestPermissions; an unknown code only finishes and clears
     * nothing.
     */
    public void onRequestPermissionsResult(int code, @NonNull String[] permissionArr, @NonNull int[] resultArr) {
        Log.i("PermissionProxyActivity", "permission activity onRequestPermissionsResult enter");
        if (containers.get(code) == null) {
            Log.e("PermissionProxyActivity", "onRequestPermissionsResult, invalid status, sContainer: " + containers);
            this.finish();
        } else {
            PendingRequest pendingRequest = containers.get(code);
            PermissionCallback callback = pendingRequest.callback;
            List<String> grantedList = PermissionChecker.grantedOf(permissionArr, resultArr);
            PermissionRequest request = pendingRequest.request;
            String scene = request.getScene();
            PermissionManager.dispatchGranted(grantedList, scene);
            // When everything is granted, the callback gets just the granted list and the request
            // ends.
            if (grantedList.size() == permissionArr.length) {
                if (callback != null) {
                    callback.onResult(new PermissionLists(grantedList));
                }

                this.finishRequest(code, permissionArr);
            } else {
                List<String> deniedList = PermissionChecker.deniedOf(permissionArr, resultArr);
                PermissionManager.dispatchDenied(deniedList, scene, this);
                // If the request wants a rationale and any denied permission can still show one,
                // the whole permission group is asked again, and this method runs once more with
                // the new answer.
                if (request.isRationaleRequired() && PermissionChecker.anyShouldShowRationale(this, deniedList)) {
                    this.requestPermission();
                } else {
                    List shouldShowRationaleDenyList = null;
                    List alwaysDenyList = null;
                    if (deniedList != null && !deniedList.isEmpty()) {
                        // Denied permissions are split by shouldShowRationale: true means the user
                        // can still be asked, false is treated as always denied. A list stays null
                        // when nothing falls into it.
                        for (Iterator deniedIterator = deniedList.iterator(); deniedIterator.hasNext(); ) {
                            String permission = (String) deniedIterator.next();
                            if (PermissionChecker.shouldShowRationale(this, permission)) {
                                if (shouldShowRationaleDenyList == null) {
                                    shouldShowRationaleDenyList = new ArrayList();
                                }

                                shouldShowRationaleDenyList.add(permission);
                            } else {
                                if (alwaysDenyList == null) {
                                    alwaysDenyList = new ArrayList();
                                }

                                alwaysDenyList.add(permission);
                            }
                        }
                    }

                    // When deliverDenied is set, rationale-denied permissions are appended to the
                    // request's own extras list, not to a copy.
                    List extraDeniedList = request.getExtraPermissions();
                    if (request.deliverDenied && shouldShowRationaleDenyList != null && !shouldShowRationaleDenyList.isEmpty()) {
                        if (extraDeniedList == null) {
                            extraDeniedList = new ArrayList();
                        }

                        extraDeniedList.addAll(shouldShowRationaleDenyList);
                    }

                    List gotoResultList = null;
                    boolean isNeedToGo = false;
                    // gotoResultList holds the extras that were denied in this answer; extras [A,
                    // B] with denied [B, C] give [B].
                    if (extraDeniedList != null && !extraDeniedList.isEmpty() && deniedList != null && !deniedList.isEmpty()) {
                        gotoResultList = new ArrayList();
                        Iterator extraIterator = extraDeniedList.iterator();

                        while (extraIterator.hasNext()) {
                            String extraPermission = (String) extraIterator.next();
                            if (deniedList.contains(extraPermission)) {
                                gotoResultList.add(extraPermission);
                            }
                        }

                        if (!gotoResultList.isEmpty()) {
                            isNeedToGo = true;
                        }
                    }

                    if (isNeedToGo) {
                        // The guide opens from the caller's screen, so no result comes back here:
                        // the request hears its answer now.
                        if (callback != null) {
                            callback.onResult(new PermissionLists(grantedList, alwaysDenyList, shouldShowRationaleDenyList));
                        }

                        // deliverResult clears every pending entry and finishes before calling the
                        // guide listener, or PermissionManager if the request has none.
                        this.deliverResult((ArrayList) gotoResultList, request);
                        this.delayCallback = true;
                    } else {
                        if (callback != null) {
                            callback.onResult(new PermissionLists(grantedList, alwaysDenyList, shouldShowRationaleDenyList));
                        }

                        // With no guide needed, the request ends after its single callback.
                        this.finishRequest(code, permissionArr);
                    }

                }
            }
        }
    }

    /**
     * Frees the code and permissions so the same permissions can be requested again, then closes
     * the activity; -1 or null skips that step.
     */
    private void finishRequest(int code, String[] permissionArr) {
        if (code != -1) {
            containers.remove(code);
        }

        if (permissionArr != null) {
            requestingPermissions.removeAll(Arrays.asList(permissionArr));
        }

        this.finish();
    }

    /**
     * Drops every pending request, not just this one, so their callbacks are never invoked.
     */
    public void clearAll() {
        containers.clear();
        requestingPermissions.clear();
        this.finish();
    }

    public void finish() {
        super.finish();
        Log.i("PermissionProxyActivity", "permission activity finish enter");
    }

    /**
     * Only requestCode 14 with delayCallback set re-checks the permissions and reports again;
     * every other case logs and ends the request.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = this.getIntent();
        if (intent == null) {
            Log.e("PermissionProxyActivity", "onActivityResult, invalid status, intent: " + intent);
            this.finish();
        } else {
            String[] permissionArr = this.getIntent().getStringArrayExtra("permission_group");
            if (permissionArr != null && containers.get(reqCode) != null) {
                if (requestCode == 14) {
                    Log.i("PermissionProxyActivity", "permission activity onActivityResult enter, mShouldDelayCallback: " + delayCallback);
                    if (delayCallback) {
                        List permissionList = Arrays.asList(permissionArr);
                        if (!permissionList.isEmpty()) {
                            ArrayList grantedList = null;
                            Object deniedList = null;
                            Object rationaleList = null;
                            Iterator iterator = permissionList.iterator();

                            while (iterator.hasNext()) {
                                String permission = (String) iterator.next();
                                // Each permission is classed again: a check result of 0 counts as
                                // granted; otherwise shouldShowRationale separates rationale from
                                // always-denied.
                                if (PermissionChecker.checkSelfPermission(this, permission) == 0) {
                                    if (grantedList == null) {
                                        grantedList = new ArrayList();
                                    }

                                    grantedList.add(permission);
                                } else if (PermissionChecker.shouldShowRationale(this, permission)) {
                                    if (rationaleList == null) {
                                        rationaleList = new ArrayList();
                                    }

                                    ((List) rationaleList).add(permission);
                                } else {
                                    if (deniedList == null) {
                                        deniedList = new ArrayList();
                                    }

                                    ((List) deniedList).add(permission);
                                }
                            }

                            PermissionCallback callback = containers.get(reqCode).callback;
                            if (callback != null) {
                                callback.onResult(new PermissionLists(grantedList, (List) deniedList, (List) rationaleList));
                            }

                            this.finishRequest(reqCode, permissionArr);
                            return;
                        }
                    }
                }

                Log.e("PermissionProxyActivity", "onActivityResult, requestCode: " + requestCode + ", mReqCode: " + reqCode + ", permissionArr: " + Arrays.toString(permissionArr));
                this.finishRequest(reqCode, permissionArr);
            } else {
                Log.e("PermissionProxyActivity", "onActivityResult, invalid status, sContainer: " + containers + ", mReqCode: " + reqCode + ", permissionArr: " + Arrays.toString(permissionArr));
                this.finishRequest(reqCode, permissionArr);
            }
        }
    }

    /**
     * A null or empty list does nothing, which leaves the pending entry in place.
     */
    private void deliverResult(ArrayList<String> resultList, PermissionRequest request) {
        if (resultList != null && !resultList.isEmpty()) {
            this.clearAll();
            if (request.getCallback() != null) {
                request.getCallback().onPermissionGuide(resultList, request);
            } else {
                PermissionManager.dispatchRequestFinished(resultList, request);
            }
        }

    }

    /**
     * Pairs a request with the callback passed to start.
     */
    private static class PendingRequest {
        PermissionCallback callback;
        PermissionRequest request;
    }
}
