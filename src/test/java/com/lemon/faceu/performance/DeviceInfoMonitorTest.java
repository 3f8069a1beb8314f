package com.lemon.faceu.performance;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Debug;

import com.lm.camerabase.core.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The device snapshot: CPU (with /proc/cpuinfo's NEON flag), memory, storage and screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xxhdpi",
        shadows = DeviceInfoMonitorTest.ProcessMemory.class)
public class DeviceInfoMonitorTest {

    /** The device's per-process memory, which Robolectric does not answer: 100 kB each. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPrivateDirty = 100;
            }
            return infos;
        }
    }

    @Test
    public void collectsCpuMemoryStorageAndScreen() throws Exception {
        AppContextProvider.init(RuntimeEnvironment.getApplication());
        HashMap<String, Object> metrics = new DeviceInfoMonitor().collectMetrics();
        assertTrue(metrics.get("cpu-neon-support") instanceof Boolean);
        assertTrue(metrics.containsKey("cpu-architecture"));
        assertEquals(100, metrics.get("mem-faceu"));
        assertTrue(metrics.containsKey("rom-data-totalSize"));
        assertEquals("1080x1920", metrics.get("screen-resolution"));
        assertEquals("XXHDPI", metrics.get("screen-density"));
    }
}
