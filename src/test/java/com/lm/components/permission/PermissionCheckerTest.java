package com.lm.components.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.libpermission_tips.PermissionGuideActivity;
import com.lm.components.permission.lists.PermissionCallback;
import com.lm.components.permission.lists.PermissionLists;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Requests through PermissionChecker as PermissionModule set it up at start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PermissionCheckerTest {

    private final List<PermissionLists> results = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() {
        AppStartTest.startApp();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PermissionProxyActivity requestCamera(String scene) {
        PermissionChecker.request(PermissionRequest.ofSingle(scene, Manifest.permission.CAMERA).withActivity(host),
                new PermissionCallback() {
                    @Override
                    public void onResult(PermissionLists lists) {
                        results.add(lists);
                    }
                });
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("PermissionProxyActivity is started", started);
        assertEquals(PermissionProxyActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(PermissionChecker.isRequesting(scene));
        return Robolectric.buildActivity(PermissionProxyActivity.class, started).create().get();
    }

    @Test
    public void grantComesBackThroughProxyActivity() throws Exception {
        PermissionProxyActivity proxy = requestCamera("take");
        int code = proxy.getIntent().getIntExtra("request_code", -1);
        // the system's dialog is shown for the request: PermissionModule reports it
        JSONObject shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (JSONObject e : AppLog.getEvents()) {
                if ("show_sys_access_permission_popup".equals(e.optString("event"))) {
                    shown = e.getJSONObject("params");
                }
            }
        }
        assertEquals("take", shown.getString("enter_from"));
        assertEquals("camera", shown.getString("permission"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        proxy.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(1, results.size());
        assertTrue(results.get(0).allowedPermissions.contains(Manifest.permission.CAMERA));
        assertTrue(proxy.isFinishing());
        assertFalse(PermissionChecker.isRequesting("take"));
    }

    @Test
    public void denialComesBackAsDeniedAndIsReportedAsNoLongerRemind() throws Exception {
        PermissionProxyActivity proxy = requestCamera("album");
        int code = proxy.getIntent().getIntExtra("request_code", -1);
        // no rationale to show: the user chose not to be asked again
        proxy.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(1, results.size());
        assertTrue(results.get(0).allowedPermissions.isEmpty());
        assertTrue(results.get(0).deniedPermissions.contains(Manifest.permission.CAMERA));
        assertFalse(PermissionChecker.isRequesting("album"));
        JSONObject clicked = null;
        for (int i = 0; i < 100 && clicked == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (JSONObject e : AppLog.getEvents()) {
                if ("click_sys_access_permission_popup".equals(e.optString("event"))
                        && "album".equals(e.getJSONObject("params").optString("enter_from"))) {
                    clicked = e.getJSONObject("params");
                }
            }
        }
        assertEquals("no_longer_remind", clicked.getString("click"));
    }

    @Test
    public void aDenialThatCanBeAskedAgainOpensTheGuideScreenAndAnswersTheRequest() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionProxyActivity proxy = requestCamera("album");
        int code = proxy.getIntent().getIntExtra("request_code", -1);
        proxy.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        boolean guide = false;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            guide |= i.getComponent() != null && PermissionGuideActivity.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue("the guide screen is started", guide);
        assertEquals("the request is answered too", 1, results.size());
        assertTrue(results.get(0).allowedPermissions.isEmpty());
        assertTrue(results.get(0).ignoredPermissions.contains(Manifest.permission.CAMERA));
        assertTrue(proxy.isFinishing());
        assertFalse(PermissionChecker.isRequesting("album"));
    }

    @Test
    public void heldPermissionAnswersAtOnceWithoutActivity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionChecker.request(PermissionRequest.ofSingle("take", Manifest.permission.CAMERA).withActivity(host),
                new PermissionCallback() {
                    @Override
                    public void onPermissionResult(PermissionLists lists) {
                        results.add(lists);
                    }
                });
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(1, results.size());
        assertTrue(results.get(0).allowedPermissions.contains(Manifest.permission.CAMERA));
    }
}
