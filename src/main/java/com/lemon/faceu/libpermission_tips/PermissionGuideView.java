/*
 * Builds and refreshes the permission guide for the camera, microphone and storage permissions
 * named in the launching intent, where either storage permission counts. createView reads the
 * intent, chooses the failure panel or the prompt panel, reports one show event per requested
 * permission and wires the taps. updateView, which the activity runs on resume and after results,
 * restyles each row from the current grants and finishes the activity once every requested
 * permission is granted. An allow tap opens settings and arms allowClicked, so the next refresh
 * reports each status once.
 */
package com.lemon.faceu.libpermission_tips;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lm.components.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionGuideView extends PermissionGuidePresenter {

    private ImageView closeIcon, cameraIcon, audioIcon, storageIcon;
    private TextView tipsText, guideText, cameraText, audioText, storageText;
    private CommonLayout cameraLayout, audioLayout, storageLayout;
    private Activity mActivity;
    private View mView;

    /**
     * Which permissions the intent asked for. They are set in createView and read by every
     * handler.
     */
    private boolean cameraPermission = false, audioPermission = false, storagePermission = false;
    /**
     * Number of requested permissions, counted in createView. updateView compares its granted
     * count with this number.
     */
    private int permissionCount = 0;
    private String enterFrom = "";
    /**
     * Set by an allow tap and cleared at the end of every updateView, so status events are sent
     * only on the first refresh after a tap.
     */
    private boolean allowClicked = false;

    /**
     * Taken from the intent: the microphone is treated as not granted even when the system reports
     * a grant.
     */
    private boolean notRealHavePermission = false;
    /**
     * Taken from the intent: shows the failure panel instead of the prompt and makes updateView
     * skip all checks.
     */
    private boolean showCameraOpenFail = false;

    @Override
    public boolean handleKeyDown(Activity rootActivity, int keyCode, KeyEvent event) {
        // With camera requested, back is swallowed, which matches the hidden close icon. Otherwise
        // back reports a cancel for each requested permission and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cameraPermission) return true;

            // One map is reused, so each report carries enter_from, click and the latest
            // permission, which overwrites the one before it.
            final HashMap<String, String> params = new HashMap<>();
            params.put("enter_from", enterFrom);
            params.put("click", "cancel");

            if (cameraPermission) {
                params.put("permission", "camera");
                reportEvent("click_own_access_permission_popup", params);
            }

            if (audioPermission) {
                params.put("permission", "mic");
                reportEvent("click_own_access_permission_popup", params);
            }

            if (storagePermission) {
                params.put("permission", "storage");
                reportEvent("click_own_access_permission_popup", params);
            }

            rootActivity.finish();
            if (storagePermission) {

            }
            return true;
        }
        return false;
    }

    @Override
    public View createView(final Activity rootActivity, Intent intent) {
        mActivity = rootActivity;
        LayoutInflater inflater = LayoutInflater.from(rootActivity);
        mView = inflater.inflate(R.layout.frag_permission_guide, null);


        RelativeLayout bodyView = mView.findViewById(R.id.rl_permission_guide);
        closeIcon = mView.findViewById(R.id.iv_close_permission_guide);
        tipsText = mView.findViewById(R.id.tv_tips);
        guideText = mView.findViewById(R.id.tv_permission_tips);

        cameraLayout = mView.findViewById(R.id.ll_camera_permission_tips);
        cameraIcon = mView.findViewById(R.id.iv_camera_permission_icon);
        cameraText = mView.findViewById(R.id.tv_camera_permission_tips);

        audioLayout = mView.findViewById(R.id.ll_audio_permission_tips);
        audioIcon = mView.findViewById(R.id.iv_audio_permission_icon);
        audioText = mView.findViewById(R.id.tv_audio_permission_tips);

        storageLayout = mView.findViewById(R.id.ll_storage_permission_tips);
        storageIcon = mView.findViewById(R.id.iv_storage_permission_icon);
        storageText = mView.findViewById(R.id.tv_storage_permission_tips);


        RelativeLayout permissionContent = mView.findViewById(R.id.rl_permission_content);
        RelativeLayout failContent = mView.findViewById(R.id.rl_fail_content);

        // A missing intent, or an empty or absent list, leaves all three flags false.
        // permissionCount then stays 0, and the first updateView finishes the activity unless the
        // failure panel is shown.
        if (intent != null) {
            ArrayList<String> permissionList = intent.getStringArrayListExtra("permission_guide_permissions");
            if (permissionList != null && !permissionList.isEmpty()) {
                cameraPermission = permissionList.contains(Manifest.permission.CAMERA);
                audioPermission = permissionList.contains(Manifest.permission.RECORD_AUDIO);
                storagePermission = permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        permissionList.contains(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // getStringExtra gives null when the extra is absent, replacing the empty default.
            enterFrom = intent.getStringExtra("permission_enter_from");

            notRealHavePermission = intent.getBooleanExtra("not_real_have_permission", false);
            showCameraOpenFail = intent.getBooleanExtra("show_camera_open_fail", false);
        }

        // The failure panel makes the body untappable. The prompt panel makes a tap anywhere on
        // the body act as allow.
        if (showCameraOpenFail) {
            failContent.setVisibility(View.VISIBLE);
            permissionContent.setVisibility(View.GONE);
            bodyView.setOnClickListener(null);
        } else {
            failContent.setVisibility(View.GONE);
            permissionContent.setVisibility(View.VISIBLE);
            bodyView.setOnClickListener(allowClickListener);
        }

        // The close listener below captures this map, so cancel clicks add click=cancel on top of
        // enter_from and the last permission written here.
        final HashMap<String, String> params = new HashMap<>();
        params.put("enter_from", enterFrom);

        // Counts and reports in the fixed order camera, mic, storage. For example, camera and
        // storage requested give permissionCount 2 and two show events, camera then storage.
        if (cameraPermission) {
            permissionCount++;
            params.put("permission", "camera");
            reportEvent("show_own_access_permission_popup", params);
        }

        if (audioPermission) {
            permissionCount++;
            params.put("permission", "mic");
            reportEvent("show_own_access_permission_popup", params);
        }

        if (storagePermission) {
            permissionCount++;
            params.put("permission", "storage");
            reportEvent("show_own_access_permission_popup", params);
        }


        // The camera prompt starts without a close icon. updateView shows it again when audio is
        // also requested.
        if (cameraPermission) {
            closeIcon.setVisibility(View.GONE);
        }
        cameraLayout.setOnClickListener(allowClickListener);
        audioLayout.setOnClickListener(allowClickListener);
        storageLayout.setOnClickListener(allowClickListener);
        // Close reports one cancel per requested permission, then finishes without opening
        // settings.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params.put("click", "cancel");
                if (cameraPermission) {
                    params.put("permission", "camera");
                    reportEvent("click_own_access_permission_popup", params);
                }
                if (audioPermission) {
                    params.put("permission", "mic");
                    reportEvent("click_own_access_permission_popup", params);
                }
                if (storagePermission) {
                    params.put("permission", "storage");
                    reportEvent("click_own_access_permission_popup", params);
                }

                rootActivity.finish();
                if (storagePermission) {

                }
            }
        });

        return mView;
    }

    @Override
    public void updateView(Activity rootActivity) {
        // When the failure panel is shown, nothing is checked or finished here; only allowClicked
        // is reset.
        if (!showCameraOpenFail) {
            HashMap<String, String> params = new HashMap<>();
            params.put("enter_from", enterFrom);
            int PermissionOpenCount = 0;

            // Each requested block overwrites the title and guide text, so the last requested
            // permission in camera, mic, storage order sets them, unless camera and mic together
            // switch to the video text below.
            if (cameraPermission) {
                params.put("permission", "camera");
                tipsText.setText(R.string.str_camera_permission_tips);
                guideText.setText(R.string.str_camera_permission_guide_tips);

                // Without a grant, the row is shown with green text and the request icon, and
                // status is set to failed. With a grant, the text is dimmed, the open icon is used
                // and the grant counts toward finishing, but the row's visibility is left alone.
                if (!PermissionChecker.hasPermission(rootActivity, Manifest.permission.CAMERA)) {
                    cameraLayout.setVisibility(View.VISIBLE);
                    cameraText.setTextColor(ContextCompat.getColor(rootActivity, R.color.permission_green_color));
                    cameraIcon.setBackgroundResource(R.drawable.cover_ic_albumpermission_n);
                    params.put("status", "failed");
                } else {
                    PermissionOpenCount++;
                    params.put("status", "succeed");
                    cameraText.setTextColor(ContextCompat.getColor(rootActivity, R.color.white_twenty_percent));
                    cameraIcon.setBackgroundResource(R.drawable.cover_ic_camopen_n);
                }

                // This status report is sent only when the refresh follows an allow tap.
                if (allowClicked)
                    reportEvent("return_own_access_permission_status", params);
            } else {
                cameraLayout.setVisibility(View.GONE);
            }

            if (audioPermission) {
                params.put("permission", "mic");
                tipsText.setText(R.string.str_audio_permission_tips);
                guideText.setText(R.string.str_audio_permission_guide_tips);

                // notRealHavePermission forces the microphone to failed even when the system
                // reports a grant.
                if (!PermissionChecker.hasPermission(rootActivity, Manifest.permission.RECORD_AUDIO) || notRealHavePermission) {
                    audioLayout.setVisibility(View.VISIBLE);
                    audioText.setTextColor(ContextCompat.getColor(rootActivity, R.color.permission_green_color));
                    audioIcon.setBackgroundResource(R.drawable.cover_ic_macpermission_n);
                    params.put("status", "failed");
                } else {
                    PermissionOpenCount++;
                    params.put("status", "succeed");
                    audioText.setTextColor(ContextCompat.getColor(rootActivity, R.color.white_twenty_percent));
                    audioIcon.setBackgroundResource(R.drawable.cover_ic_macopen_n);
                }

                if (allowClicked)
                    reportEvent("return_own_access_permission_status", params);
            } else {
                audioLayout.setVisibility(View.GONE);
            }

            if (storagePermission) {
                params.put("permission", "storage");
                tipsText.setText(R.string.str_storage_permission_tips);
                guideText.setText(R.string.str_storage_permission_guide_tips);

                // Only WRITE_EXTERNAL_STORAGE is checked, even when the request listed only
                // READ_EXTERNAL_STORAGE. A grant dims the text but keeps the current icon.
                if (!PermissionChecker.hasPermission(rootActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    storageLayout.setVisibility(View.VISIBLE);
                    storageText.setTextColor(ContextCompat.getColor(rootActivity, R.color.permission_green_color));
                    storageIcon.setBackgroundResource(R.drawable.cover_ic_albumpermission_n);
                    params.put("status", "failed");
                } else {
                    PermissionOpenCount++;
                    params.put("status", "succeed");
                    storageText.setTextColor(ContextCompat.getColor(rootActivity, R.color.white_twenty_percent));
                }

                if (allowClicked)
                    reportEvent("return_own_access_permission_status", params);
            } else {
                storageLayout.setVisibility(View.GONE);
            }


            // Camera plus mic overrides the text set above and shows the close icon that
            // createView or an allow tap hid.
            if (cameraPermission && audioPermission) {
                closeIcon.setVisibility(View.VISIBLE);
                tipsText.setText(R.string.str_video_permission_tips);
                guideText.setText(R.string.str_video_permission_guide_tips);
            }

            // Finishes once all requested permissions are granted. For example, camera and mic
            // with only camera granted give 1 against 2, so the guide stays open.
            if (PermissionOpenCount == permissionCount) {
                rootActivity.finish();
            }
        }
        // Cleared on every call, including the failure-panel case.
        allowClicked = false;
    }

    /**
     * A field initialiser assigns this during construction, so it is already set when createView
     * attaches it to the body and rows.
     */
    private View.OnClickListener allowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, String> params = new HashMap<>();
            params.put("enter_from", enterFrom);
            // Hides the close icon again while camera is requested, until updateView shows it
            // again for camera plus mic.
            if (cameraPermission) {
                closeIcon.setVisibility(View.GONE);
            }

            // Set before settings open, so the updateView that runs on return reports each status.
            allowClicked = true;
            params.put("click", "allow");

            if (cameraPermission) {
                params.put("permission", "camera");
                reportEvent("click_own_access_permission_popup", params);
            }

            if (audioPermission) {
                params.put("permission", "mic");
                reportEvent("click_own_access_permission_popup", params);
            }

            if (storagePermission) {
                params.put("permission", "storage");
                reportEvent("click_own_access_permission_popup", params);
            }

            // Uses the activity captured in createView, so createView must have run before any
            // tap.
            openPermissionSettings(mActivity);

            // The forced microphone failure lasts only until the first allow tap. Later refreshes
            // use the real grant.
            if (notRealHavePermission) {
                notRealHavePermission = false;
            }
        }
    };
}
