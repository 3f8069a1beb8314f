/*
 * Gathers a one-shot snapshot of device hardware into a flat map whose keys carry cpu-, gpu-,
 * mem-, rom- and screen- prefixes. collectMetrics drives everything: CPU and GPU facts come from
 * HardwareInfo and CpuFeatures, memory and heap limits from ActivityManager, storage sizes from
 * StatFs, and screen facts from display metrics and framework resources. The GL strings are
 * fetched once, and the renderer string is fed back into HardwareInfo to estimate GPU frequencies.
 * Map values have mixed types (strings, ints, longs, booleans), so consumers must not assume one
 * type per key.
 */
package com.lemon.faceu.performance;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

import com.lm.camerabase.core.AppContextProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Collect device info: cpu, gpu, memory, rom and screen.
 */
public class DeviceInfoMonitor extends PerformanceMonitor {

    /**
     * Builds a fresh map on every call and touches no instance fields, so calls are independent;
     * each call still creates and tears down a GL context through getGlStrings.
     */
    @Override
    public HashMap<String, Object> collectMetrics() {
        // This application context serves every system-service and resource lookup below.
        Context context = AppContextProvider.getContext();
        HashMap<String, Object> map = new HashMap<>();
        // CPU
        map.put("cpu-hardware", HardwareInfo.getHardware());
        map.put("cpu-core", HardwareInfo.getCpuCount());
        map.put("cpu-minFreq", HardwareInfo.getMinCpuFrequency());
        map.put("cpu-maxFreq", HardwareInfo.getMaxCpuFrequency());

        // The parsed cpuinfo map is read once and reused for both key lookups that follow.
        HashMap<String, String> cpuInfo = CpuFeatures.readCpuInfo();

        map.put("cpu-Processor", CpuFeatures.getCpuValue(cpuInfo, "Processor"));
        map.put("cpu-architecture", CpuFeatures.getCpuValue(cpuInfo, "CPU architecture"));
        map.put("cpu-neon-support", CpuFeatures.supportsNeon());

        // GPU
        String[] glStrings = HardwareInfo.getGlStrings();
        // Indices follow getGlStrings: 0 vendor, 1 version, 2 renderer. If GL setup failed, all
        // three are empty strings and both GPU frequency lookups then return -1.
        String renderer = glStrings[2];
        String glVersion = glStrings[1];
        String vendor = glStrings[0];

        map.put("gpu-renderer", renderer);
        map.put("gpu-gl-version", glVersion);
        // Packed OpenGL ES version with the major in the upper 16 bits and the minor in the lower,
        // e.g. 0x00030002 for 3.2, or -1 when unavailable.
        map.put("gpu-support-opengl-version", HardwareInfo.getGlEsVersion(context));
        map.put("gpu-vendor", vendor);
        map.put("gpu-minFreq", HardwareInfo.getGpuFrequency(renderer, "min"));
        map.put("gpu-maxFreq", HardwareInfo.getGpuFrequency(renderer, "max"));

        // Memory
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
        // If the ActivityManager was unavailable, these are the untouched defaults of a fresh
        // MemoryInfo: zeros and false.
        map.put("mem-totalMem", memoryInfo.totalMem);
        map.put("mem-availMem", memoryInfo.availMem);
        map.put("mem-threshold", memoryInfo.threshold);
        // The boolean is stored as the int 1 or 0.
        map.put("mem-lowMemory", memoryInfo.lowMemory ? 1 : 0);

        // Private dirty Dalvik memory in kilobytes, summed over every running process whose name
        // starts with this package name.
        map.put("mem-faceu", getProcessDalvikMemory(context, context.getPackageName()));
        map.put("mem-heapSize", getHeapMemoryClass(context));
        map.put("mem-largeHeapSize", getLargeHeapMemoryClass(context));

        // ROM SIZE
        String[] stats = getStorageSizes(context, Environment.getDataDirectory().getPath());
        map.put("rom-data-totalSize", stats[0]);
        map.put("rom-data-availSize", stats[1]);
        stats = getStorageSizes(context, Environment.getExternalStorageDirectory().getPath());
        map.put("rom-external-totalSize", stats[0]);
        map.put("rom-external-availSize", stats[1]);

        // Screen
        map.put("screen-resolution", getResolution(context));
        map.put("screen-density", getScreenDensityBucket(context));
        map.put("screen-navigationBar", hasNavigationBar(context));

        return map;
    }

    /**
     * Width and height in pixels as they stand for the current orientation, e.g. 1080x2340.
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        return String.valueOf(widthPixels) + "x" + String.valueOf(heightPixels);
    }

    /**
     * Maps densityDpi onto a coarse bucket label, folding nonstandard densities into neighbouring
     * buckets by hand: 280 counts as XHDPI, and 360 or 420 as XXHDPI. Any unlisted value, such as
     * 300, gives "other".
     */
    public static String getScreenDensityBucket(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        String string;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                string = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                string = "MDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                string = "HDPI";
                break;
            case DisplayMetrics.DENSITY_TV: // 213
                string = "TVDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH: // 320
            case 280:
                string = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_400: // 400
            case 360:
            case DisplayMetrics.DENSITY_420:
            case 480:
                string = "XXHDPI";
                break;
            case DisplayMetrics.DENSITY_560: // 560
            case 640:
                string = "XXXHDPI";
                break;
            default:
                string = "other";
                break;
        }
        return string;
    }

    /**
     * Whether the device shows a navigation bar at the bottom of the screen.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean hasNavigationBar(Context context) {
        if (context == null) return false;
        Resources resources = context.getResources();
        // Looks up the framework's config_showNavigationBar boolean by name; an id of 0 means this
        // build has no such resource.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = resources.getBoolean(id);
            // The qemu.hw.mainkeys property overrides the resource: "1" forces no bar, "0" forces
            // one, and any other value, including null, keeps the resource value.
            String sNavBarOverride = readMainKeysProperty();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else {
            // Without the resource, a device lacking a permanent menu key is taken to show a
            // navigation bar.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * Reads qemu.hw.mainkeys through the hidden SystemProperties.get via reflection on API 19 and
     * up. Older APIs and any reflective failure give null, which hasNavigationBar treats as no
     * override.
     */
    private static String readMainKeysProperty() {
        String mainKeysPropName = "qemu.hw.mainkeys";

        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Method hideNavBar = Class.forName("android.os.SystemProperties")
                        .getDeclaredMethod("get", String.class);
                hideNavBar.setAccessible(true);
                return (String) hideNavBar.invoke(null, mainKeysPropName);
            } catch (Throwable t) {
            }
        }
        return null;
    }

    /**
     * Collects the pids of running processes whose names start with processName, so subprocesses
     * such as name:remote are included, then sums their dalvikPrivateDirty kilobytes. Returns 0
     * when the service or the process list is unavailable.
     */
    private int getProcessDalvikMemory(Context context, String processName) {
        int dalvikHeapSize = 0; // return number of kilobytes allocated for the heap
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = am != null ? am.getRunningAppProcesses() : null;
        List<Integer> processList = new ArrayList<>();
        if (pids != null) {
            for (ActivityManager.RunningAppProcessInfo proInfo : pids) {
                if (proInfo.processName.startsWith(processName)) {
                    processList.add(proInfo.pid);
                }
            }
            int[] pidList = new int[processList.size()];
            for (int i = 0; i < processList.size(); i++) {
                pidList[i] = processList.get(i);
            }
            Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(pidList);
            for (Debug.MemoryInfo memoryInfo : memoryInfos) {
                dalvikHeapSize += memoryInfo.dalvikPrivateDirty;
            }
        }
        return dalvikHeapSize;
    }

    private String[] getStorageSizes(Context context, String path) {
        // StatFs reports in blocks, so bytes are block size times block count, e.g. 4096 x
        // 1,000,000 = 4,096,000,000, which Formatter renders for the context's locale.
        StatFs stats = new StatFs(path);

        long blockSize, totalBlocks, availableBlocks;
        // The long getters exist from API 18. Older devices use the int getters, whose results are
        // widened to long before multiplying.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stats.getBlockSizeLong();
            totalBlocks = stats.getBlockCountLong();
            availableBlocks = stats.getAvailableBlocksLong();
        } else {
            blockSize = stats.getBlockSize();
            totalBlocks = stats.getBlockCount();
            availableBlocks = stats.getAvailableBlocks();
        }
        String totalSize = Formatter.formatFileSize(context, blockSize * totalBlocks);
        String availableSize = Formatter.formatFileSize(context, blockSize * availableBlocks);
        return new String[]{totalSize, availableSize};
    }

    private int getHeapMemoryClass(Context context) {
        ActivityManager am1 = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // -1 signals that the ActivityManager service was unavailable; otherwise the value is the
        // per-app heap limit in megabytes.
        return am1 != null ? am1.getMemoryClass() : -1;
    }

    private int getLargeHeapMemoryClass(Context context) {
        ActivityManager am2 = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am2 != null ? am2.getLargeMemoryClass() : -1;
    }

    private ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        // An absent service leaves memoryInfo at its defaults instead of returning null, so
        // collectMetrics can read its fields unconditionally.
        ActivityManager am0 = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (am0 != null) {
            am0.getMemoryInfo(memoryInfo);
        }
        return memoryInfo;
    }
}
