/*
 * Decides whether a chosen effect is a location sticker and, if it is, makes sure location
 * permission is granted before locating. startLocation looks the effect up and either calls
 * launchLocate directly or starts the permission request. The request's result calls launchLocate
 * on success or may show a dialog that leads to the system settings. The permissions asked for are
 * coarse plus fine location, or fine only when VersionConfig.fineLocationOnly is set, and the same
 * flag picks which result branch is checked. A static locationDenied flag carries the last plain
 * denial across requests and decides when the settings dialog appears.
 */
package com.lemon.faceu.core.deeplink;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.view.ConfirmActionDialog;
import com.lemon.faceu.version.VersionConfig;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.permission.lists.PermissionCallback;
import com.lm.components.permission.lists.PermissionLists;

import java.lang.ref.WeakReference;

public class LocationStickerHelper {
    private final String TAG = LocationStickerHelper.class.getSimpleName();
    /**
     * Used for the dialog and its strings, while the activity is held weakly and is only needed to
     * issue the request.
     */
    private Context mContext;
    private WeakReference<Activity> activityRef;

    private ConfirmActionDialog permissionDialog;
    private PreRequestCallback callback;

    /**
     * Static, so a denial recorded by one instance affects the dialog decision of the next
     * instance.
     */
    private static boolean locationDenied = false;
    private String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public interface PreRequestCallback {
        void onBeforeRequest();
    }

    public LocationStickerHelper(Context context, Activity activity) {
        mContext = context;
        activityRef = new WeakReference<>(activity);
        // onResult checks the same flag, so both places agree on which permissions were requested.
        if (VersionConfig.fineLocationOnly) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        }
    }

    public void startLocation(long effectId, PreRequestCallback callback) {
        if (effectId == -413) {
            return;
        }
        EffectInfo effect = EffectStorage.getInstance().getEffect(effectId);

        // Only effects whose location-sticker field is exactly 1 go on; an unknown id, like id
        // -413 above, stops here with nothing requested.
        if (effect == null || effect.getIsLocationSticker() != 1) {
            return;
        }
        // Kept in a field so requestLocationPermission can run it just before prompting; it is not
        // cleared afterwards.
        this.callback = callback;

        // Permission is checked against the application context from AppSettings, not against
        // mContext.
        if (PermissionChecker.hasPermissions(AppSettings.getInstance().getContext(), permissions)) {
            launchLocate();
            Logger2.d(TAG, "startLocation launchLocate");

        } else {
            requestLocationPermission();
            Logger2.d(TAG, "startLocation requestLocationPermission");
        }
    }

    private void launchLocate() {
    }

    private void requestLocationPermission() {
        // If the activity is null or has been collected, nothing is requested and the callback is
        // not run.
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        if (callback != null) {
            callback.onBeforeRequest();
        }
        PermissionChecker.request(
                PermissionRequest
                        .of("normal", permissions)
                        .withActivity(activityRef.get())
                        .setDeliverDenied(false),
                new PermissionCallback() {
                    @Override
                    public void onResult(PermissionLists lists) {
                        if (lists == null) {
                            return;
                        }
                        // In fine-only mode, only ACCESS_FINE_LOCATION is inspected, and the
                        // method returns before the two-permission checks.
                        if (VersionConfig.fineLocationOnly) {
                            if (lists.allowedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                launchLocate();
                                Logger2.d(TAG, "getPermission start launchLocate");

                            } else if (lists.ignoredPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // The dialog shows only when the previous result was not a plain
                                // denial. For example, a denial sets the flag with no dialog, the
                                // next ignored result shows no dialog and resets the flag, and a
                                // further ignored result shows the dialog.
                                if (!locationDenied) {
                                    showPermissionSettingDialog();
                                }
                                locationDenied = false;
                            } else {
                                // Neither allowed nor ignored: the flag is set so that the next
                                // ignored result skips the dialog.
                                locationDenied = true;
                            }
                            return;
                        }
                        // Both permissions must be allowed before locating. An ignored result on
                        // either one leads to the dialog logic.
                        if (lists.allowedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                                lists.allowedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            launchLocate();
                            Logger2.d(TAG, "getPermission start launchLocate");

                        } else if (lists.ignoredPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                lists.ignoredPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (!locationDenied) {
                                showPermissionSettingDialog();
                            }
                            locationDenied = false;
                        } else {
                            locationDenied = true;
                        }
                    }
                }
        );
    }

    private void showPermissionSettingDialog() {
        // The dialog is built once and reused. Later calls only show it, and a dialog that is
        // already showing is left alone.
        if (permissionDialog == null) {
            permissionDialog = new ConfirmActionDialog(mContext);

            permissionDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the permission settings through mContext, then dismisses the dialog.
                    PermissionChecker.openSettings(mContext);
                    dialog.dismiss();
                }
            });

            permissionDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            permissionDialog.setTitleText(mContext.getString(R.string.str_need_location_permission));
            permissionDialog.setContentText(mContext.getString(R.string.str_go_to_setting_for_effect_locate));
            permissionDialog.setPositiveText(mContext.getString(R.string.str_go_to_setting_page));
            permissionDialog.setNegativeText(mContext.getString(R.string.str_cancel));
        }

        if (permissionDialog.isShowing()) {
            return;
        }

        permissionDialog.show();
    }
}
