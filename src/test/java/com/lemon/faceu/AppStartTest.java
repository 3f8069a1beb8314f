package com.lemon.faceu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.Camera;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.maya_faceu_android.router.RouterHolder;
import com.android.maya_faceu_android.router.RouterImpl;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.core.MainRouter;
import com.lemon.ltcommon.util.AppLifecycle;
import com.lm.components.monitor.service.SlardarOperation;
import com.lm.components.monitor.service.SlardarService;
import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.maya.android.sdk.service_seek.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android makes the manifest's Application (ShellApplication), which runs the whole start
 * chain in the main process, then the launcher activity. Prints what ran and what the screen shows,
 * and writes the screen to app/target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    static final List<String> MODULES = Arrays.asList("ConfigModule", "EffectEngineModule", "UpgradeModule",
            "StatsModule", "DownloadModule", "NetModuleInit", "OpenGlFilterModule", "GalleryModule",
            "ActivityLifecycleModule", "CameraLogModule", "PermissionModule", "ShareModule");

    @Test
    public void startsFromTheManifest() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(ShellApplication.class, app.getClass());
        // as a device does at process start, each provider that the manifest declares is attached
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            ((ContentProvider) Class.forName(p.name).newInstance()).attachInfo(app, p);
        }

        List<String> ran = waitForModules(app);
        System.out.println("START application " + app.getClass().getName() + ", modules run: " + ran);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= android.util.Log.WARN) {
                System.out.println("START log " + item.tag + ": " + item.msg + (item.throwable != null ? " (" + item.throwable + ")" : ""));
            }
        }
        assertTrue("modules run: " + ran, ran.containsAll(MODULES));
        // main-process only: the shell router is set and the URL hosts are resolved
        assertTrue(((RouterImpl) ServiceLocator.getService(RouterHolder.class)).getShellRouter() instanceof MainRouter);
        assertNotNull(UrlHostManagerV2.effectResourcesUrl);
        // the host's external storage is mounted: the app's folders lie in Robolectric's own folder, not at the root
        assertTrue(Constants.appRootDir, Constants.appRootDir.startsWith(new File(System.getProperty("java.io.tmpdir"), "robolectric-").getPath()));
        // the monitor set up at start answers per log type: a debug_ one is on once the app, in
        // the background, puts the monitor in debug mode
        AppLifecycle.INSTANCE.getForegroundSubject().onNext(false);
        shadowOf(Looper.getMainLooper()).idle();
        SlardarOperation monitor = SlardarService.getInstance().getSlardarOperation();
        assertTrue(monitor.getLogTypeSwitch("ex_message_open"));
        assertTrue(monitor.getLogTypeSwitch("debug_ex_message_open"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        setUpDevice();
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        dump(root, "", tree);
        System.out.println("START screen " + activity.getClass().getName() + "\n" + tree);
        writePng(root, new File("target/start.png"));
    }

    /**
     * The host has no native library folder for Fresco's loader to scan; then the manifest's
     * Application starts, and this returns once its modules ran (ShareModule's run on a background task).
     */
    public static void startApp() {
        SoLoader.setInTestMode();
        try {
            waitForModules(RuntimeEnvironment.getApplication());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The device the screen runs on: a back and a front camera, and OpenGL ES 2; the app in the foreground. */
    public static void setUpDevice() {
        setUpCameras();
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles);
        // In the foreground. Activities of earlier tests in this JVM were never stopped, so the
        // process-wide lifecycle counter sees no new foreground when the screen starts.
        AppSettings.getInstance().setRenderReady(true);
    }

    /** The phone's back camera (id 0) and front camera (id 1), with their sensors' orientations. */
    public static void setUpCameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** The start chain's module log lines ("ModuleInit, module name = X"), as the app logs them. */
    static List<String> waitForModules(Application app) throws Exception {
        List<String> ran = new ArrayList<>();
        Pattern p = Pattern.compile("ModuleInit, module name = (\\w+)");
        for (int i = 0; i < 100 && !ran.containsAll(MODULES); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            ran.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ModuleInit")) {
                Matcher m = p.matcher(item.msg);
                if (m.find()) {
                    ran.add(m.group(1));
                }
            }
        }
        return ran;
    }

    public static void dump(View v, String indent, StringBuilder out) {
        out.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        out.append(v.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ", out);
            }
        }
    }

    public static void writePng(View root, File file) throws Exception {
        int w = Math.max(root.getWidth(), 1);
        int h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START screenshot " + file.getAbsolutePath());
    }
}
