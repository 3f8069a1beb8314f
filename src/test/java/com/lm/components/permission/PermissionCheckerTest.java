package com.lm.components.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lm.components.permission.lists.PermissionCallback;
import com.lm.components.permission.lists.PermissionLists;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionCheckerTest {

    private final List<PermissionLists> results = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();
    private Activity host;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionChecker.init(app, new com.lm.components.permission.PermissionCallback() {
            @Override
            protected void onPermissionEvent(String permission, String scene) {
                shown.add(scene + ":" + PermissionChecker.getPermissionName(permission));
            }
        });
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
    public void grantComesBackThroughProxyActivity() {
        PermissionProxyActivity proxy = requestCamera("take");
        int code = proxy.getIntent().getIntExtra("request_code", -1);
        // the system's dialog is shown for the request
        assertEquals(1, shown.size());
        assertEquals("take:camera", shown.get(0));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        proxy.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(1, results.size());
        assertTrue(results.get(0).allowedPermissions.contains(Manifest.permission.CAMERA));
        assertTrue(proxy.isFinishing());
        assertFalse(PermissionChecker.isRequesting("take"));
    }

    @Test
    public void denialComesBackAsDenied() {
        PermissionProxyActivity proxy = requestCamera("album");
        int code = proxy.getIntent().getIntExtra("request_code", -1);
        proxy.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(1, results.size());
        assertTrue(results.get(0).allowedPermissions.isEmpty());
        assertTrue(results.get(0).deniedPermissions.contains(Manifest.permission.CAMERA));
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
