/*
 * Reads CPU and GPU facts from Linux sysfs and procfs files, from Build, from ActivityManager and
 * from a throwaway GL context. CPU frequencies come from per-core cpufreq files, with
 * /proc/cpuinfo as a fallback. The core count tries the possible and present range files, then
 * counts cpuN directories. GPU frequencies come from built-in Mali and Adreno tables keyed by the
 * renderer string, falling back to kgsl devfreq files for Adreno models missing from the table.
 * Only the hardware string is cached in a static field; every other method reads afresh on each
 * call.
 */
package com.lemon.faceu.performance;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

/**
 * Utility class to access processor and GPU information.
 */
public class HardwareInfo {
    // Facts we pull from the Linux kernel:
    private static String cachedHardware;
    private static final FileFilter cpuDirFilter;

    // Facts about Mali & Adreno GPU frequency
    private static Map<String, float[]> maliFrequencies;
    private static SparseArray<float[]> adrenoFrequencies;
    private static Pattern trailingDigitsPattern;

    static {
        // Accepts directory entries named cpu followed by digits, such as cpu0 or cpu12, and
        // rejects siblings like cpufreq or cpuidle.
        cpuDirFilter = new FileFilter() {
            public boolean accept(File file) {
                String path = file.getName();
                if (path.startsWith("cpu")) {
                    for (int i = 3; i < path.length(); i++) {
                        if (!Character.isDigit(path.charAt(i))) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        };

        cachedHardware = null;

        // getMaliFrequency reads only the first two values of each entry, as min and max; a
        // renderer matches only when its lowercased name equals the key.
        maliFrequencies = new HashMap<>();
        maliFrequencies.put("mali-g72", new float[]{850, 850, 27.2f});
        maliFrequencies.put("mali-g71", new float[]{850, 850, 27.2f});
        maliFrequencies.put("mali-t880", new float[]{850, 850, 13.6f});
        maliFrequencies.put("mali-t860", new float[]{650, 650, 10.4f});
        maliFrequencies.put("mali-t760", new float[]{650, 650, 10.4f});
        maliFrequencies.put("mali-g51", new float[]{650, 650, 3.9f});
        maliFrequencies.put("mali-t830", new float[]{650, 650, 2.6f});
        maliFrequencies.put("mali-t820", new float[]{650, 650, 2.6f});
        maliFrequencies.put("mali-t720", new float[]{650, 650, 5.2f});
        maliFrequencies.put("mali-t470", new float[]{250, 650, 0.65f});
        maliFrequencies.put("mali-t450", new float[]{270, 650, 5.2f});
        maliFrequencies.put("mali-t400", new float[]{210, 500, 2.0f});

        // Sometimes the Mali ids is reported in the format : Mali-400 MP, Mali-450 MP
        maliFrequencies.put("mali-400 mp", new float[]{210, 500, 2.0f});
        maliFrequencies.put("mali-450 mp", new float[]{210, 500, 2.6f});

        // Keys are model numbers taken from the end of the renderer string; getAdrenoFrequency
        // reads only index 1 of each array.
        adrenoFrequencies = new SparseArray<>();
        adrenoFrequencies.put(200, new float[]{200, 245, 8});
        adrenoFrequencies.put(203, new float[]{245, 294, 16});
        adrenoFrequencies.put(205, new float[]{225, 245, 16});
        adrenoFrequencies.put(220, new float[]{266, 266, 32});
        adrenoFrequencies.put(225, new float[]{400, 400, 32});
        adrenoFrequencies.put(302, new float[]{400, 400, 24});
        adrenoFrequencies.put(304, new float[]{400, 400, 24});
        adrenoFrequencies.put(305, new float[]{400, 450, 24});
        adrenoFrequencies.put(306, new float[]{400, 400, 24});
        adrenoFrequencies.put(308, new float[]{500, 500, 24});
        adrenoFrequencies.put(320, new float[]{450, 450, 96});
        adrenoFrequencies.put(330, new float[]{578, 578, 128});
        adrenoFrequencies.put(405, new float[]{550, 550, 48});
        adrenoFrequencies.put(418, new float[]{600, 600, 128});
        adrenoFrequencies.put(420, new float[]{600, 600, 128});
        adrenoFrequencies.put(430, new float[]{500, 650, 192});
        adrenoFrequencies.put(505, new float[]{450, 450, 48});
        adrenoFrequencies.put(506, new float[]{650, 650, 96});
        adrenoFrequencies.put(508, new float[]{850, 850, 96});
        adrenoFrequencies.put(510, new float[]{600, 600, 128});
        adrenoFrequencies.put(512, new float[]{600, 850, 128});
        adrenoFrequencies.put(530, new float[]{650, 650, 256});
        adrenoFrequencies.put(540, new float[]{710, 710, 256});

        // Matches the run of digits at the very end of a string, e.g. 530 in "adreno (tm) 530".
        trailingDigitsPattern = Pattern.compile("\\d+$");
    }

    /**
     * Get the number of cores available in the device, across all CPUs
     *
     * @return The number of cores, 1 on API 10 and below, or -1 if failed to get result
     */
    public static int getCpuCount() {
        if (Build.VERSION.SDK_INT <= 10) {
            return 1;
        } else {
            // Each source is tried only while the previous one gave -1. If the cpu directory
            // cannot be listed, countCpuDirectories throws NullPointerException, which is caught
            // here, so the result stays -1.
            int cpu = -1;
            try {
                // First, try read /sys/devices/system/cpu/possible
                cpu = readCpuRange("/sys/devices/system/cpu/possible");
                if (cpu == -1) {
                    cpu = readCpuRange("/sys/devices/system/cpu/present");
                }
                if (cpu == -1) {
                    cpu = countCpuDirectories();
                }
            } catch (SecurityException | NullPointerException e) {
            }
            return cpu;
        }
    }

    /**
     * Reads only the first line of a sysfs range file and passes it to parseCpuRange. A missing or
     * unreadable file gives -1, so getCpuCount moves on to its next source.
     */
    private static int readCpuRange(String filePath) {

        InputStream cpuInfo = null;
        try {
            // Read the CPU information
            cpuInfo = new FileInputStream(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(cpuInfo));

            // The first line holds the CPU range, e.g. "0-7"
            String cpuRange = reader.readLine();
            reader.close();
            return parseCpuRange(cpuRange);
        } catch (IOException e) {
        } finally {
            if (cpuInfo != null) {
                try {
                    cpuInfo.close();
                } catch (IOException e) {
                }
            }
        }
        return -1;
    }

    static int parseCpuRange(String cpuRange) {
        // Parse count out of cpu range string
        if (cpuRange != null && cpuRange.matches("0-[\\d]+$")) {
            cpuRange = cpuRange.substring(2);
            int cpuCount = Integer.valueOf(cpuRange);
            return ++cpuCount; // cpuCount is zero-based
        }
        return -1;
    }

    /**
     * Counts the entries under the sysfs cpu directory that pass cpuDirFilter.
     */
    private static int countCpuDirectories() {
        File dir = new File("/sys/devices/system/cpu/");
        File[] files = dir.listFiles(cpuDirFilter);
        return files.length; // throws NullPointerException if listFiles fails; the caller catches it
    }

    /**
     * Get the max CPU core frequency
     */
    public static int getMaxCpuFrequency() {
        return readCpuFrequency("max");
    }

    /**
     * Get the min CPU core frequency
     */
    public static int getMinCpuFrequency() {
        return readCpuFrequency("min");
    }

    // Read the given frequency ("max" or "min") of every core and choose the highest one, in MHz
    private static int readCpuFrequency(String command) {
        int frequency = -1;
        FileInputStream inputStream = null;

        try {
            // Per-core cpufreq values are in kilohertz. The largest across all cores is kept and
            // divided by 1000 at the end, e.g. 2,841,600 becomes 2841 MHz.
            String path = "/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_" + command + "_freq";
            String corePath;
            int firstCoreFreq = -1;
            for (int core = 0; core < getCpuCount(); core++) {
                corePath = String.format(path, core);
                File file = new File(corePath);
                if (file.exists() && file.canRead()) {
                    // Only the leading digits of a single read are parsed, so a file holding
                    // 1804800 followed by a newline yields 1804800.
                    byte[] buffer = new byte[128];
                    inputStream = new FileInputStream(file);
                    try {
                        inputStream.read(buffer);
                        int i = 0;
                        while (Character.isDigit(buffer[i]) && i < buffer.length) {
                            i++;
                        }
                        Integer ret = Integer.parseInt(new String(buffer, 0, i));
                        if (ret > firstCoreFreq) {
                            firstCoreFreq = ret;
                        }
                    } catch (NumberFormatException e) {
                    } finally {
                        inputStream.close();
                    }
                }
            }

            // This fallback runs only when no core file was readable. /proc/cpuinfo reports cpu
            // MHz, so the value is multiplied by 1000 to reach the kilohertz scale before the
            // shared division. A missing field gives -1000, which does not replace -1.
            if (firstCoreFreq == -1) {
                inputStream = new FileInputStream("/proc/cpuinfo");
                try {
                    String fieldName = "cpu MHz";
                    int frequencyMhz = findCpuInfoValue(fieldName, inputStream);
                    frequencyMhz *= 1000;
                    if (frequencyMhz > firstCoreFreq) {
                        firstCoreFreq = frequencyMhz;
                    }
                } finally {
                    inputStream.close();
                }
            }

            frequency = firstCoreFreq;

        } catch (IOException e) {
            frequency = -1;
        }
        frequency /= 1000;
        return frequency;
    }

    /**
     * Scans only the first 1024 bytes read from the stream, checking at the start of each line
     * whether the bytes spell fieldName. On a match, the number after the name is parsed;
     * otherwise the result is -1.
     */
    private static int findCpuInfoValue(String fieldName, FileInputStream inputStream) {
        int value = -1;
        byte[] buffer = new byte[1024];
        try {
            int numberOfBytesRead = inputStream.read(buffer);
            // look for the field name at the start of each line
            for (int i = 0; i < numberOfBytesRead; i++) {
                if (buffer[i] == ((byte) '\n') || i == 0) {
                    if (buffer[i] == ((byte) '\n')) i++;
                    for (int j = i; j < numberOfBytesRead; j++) {
                        int k = j - i;
                        if (buffer[j] != fieldName.charAt(k)) {
                            break;
                        }
                        if (k == fieldName.length() - 1) {
                            // field found
                            return parseNumberAt(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException e) {
        }
        return value;
    }

    /**
     * Moves forward from offset to the first digit on the same line and parses that digit run. For
     * "cpu MHz : 1800.000" it stops at the dot and yields 1800. Reaching a newline first returns
     * -1.
     */
    private static int parseNumberAt(byte[] buffer, int offset) {
        for (int i = offset; i < buffer.length; i++) {
            if (buffer[i] == '\n') {
                return -1;
            } else if (Character.isDigit(buffer[i])) {
                // found the beginning of the number
                int valueBegin = i, valueEnd = i + 1;
                while (valueEnd < buffer.length && Character.isDigit(buffer[valueEnd])) {
                    valueEnd++;
                }
                return Integer.parseInt(new String(buffer, 0, valueBegin, valueEnd - valueBegin));
            }
        }
        return -1;
    }

    /**
     * Get the CPU hardware description from /proc/cpuinfo
     *
     * @return The CPU hardware description from /proc/cpuinfo, or Build.HARDWARE only if no "hardware" entry found in /proc/cpuinfo.
     */
    public static String getHardware() {
        // A non-empty cached value skips all file reading, so only the first call pays for parsing
        // /proc/cpuinfo.
        if (!TextUtils.isEmpty(cachedHardware)) {
            return cachedHardware;
        }

        BufferedReader bis = null;
        try {
            bis = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = bis.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    // The trimmed text after the first colon becomes the result; a Hardware line
                    // without a colon is skipped and the scan goes on.
                    String[] parts = line.split(":");
                    if (parts.length > 1) {
                        cachedHardware = parts[1].trim();
                        return cachedHardware;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // no usable "Hardware" entry, use Build.HARDWARE
        cachedHardware = Build.HARDWARE;

        return cachedHardware;
    }

    /**
     * Get the OpenGL ES version the device supports, packed as in
     * {@link ConfigurationInfo#reqGlEsVersion} (major in the upper 16 bits, minor in the lower 16 bits).
     *
     * @param context the {@link Context}
     * @return the packed OpenGL ES version, or -1 if unavailable.
     */
    public static int getGlEsVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am != null ? am.getDeviceConfigurationInfo() : null;
        return info != null ? info.reqGlEsVersion : -1;
    }


    /**
     * Routes by the lowercased renderer prefix: mali names go to the Mali table and adreno names
     * to the Adreno path. An empty renderer or any other prefix returns -1. Callers pass "min" or
     * "max" as command.
     */
    public static int getGpuFrequency(String renderer, String command) {
        if (TextUtils.isEmpty(renderer)) {
            return -1;
        }

        int frequency = -1;
        renderer = renderer.toLowerCase();
        if (renderer.startsWith("mali")) {
            frequency = getMaliFrequency(renderer, command);
        } else if (renderer.startsWith("adreno")) {
            frequency = getAdrenoFrequency(renderer, command);
        }

        return frequency;
    }

    private static int getMaliFrequency(String renderer, String command) {
        int frequency = -1;

        // The whole lowercased renderer must equal a key: mali-t880 gives 850 for both min and
        // max, and any unmatched Mali name gets 850.
        float[] freqs = maliFrequencies.get(renderer);
        if (freqs != null) {
            frequency = (int) ("min".equals(command) ? freqs[0] : freqs[1]);
        } else {
            frequency = 850; //default
        }

        return frequency;
    }

    private static int getAdrenoFrequency(String renderer, String command) {
        int frequency;

        // A renderer without trailing digits yields -1 and skips the table lookup.
        int index = extractTrailingNumber(renderer);
        float[] freqs;
        if (index > 0) {
            freqs = adrenoFrequencies.get(index);
        } else {
            freqs = null;
        }
        // Keeps entries whose names contain kgsl; the filter tests whether the parent directory is
        // a directory, not each entry.
        File dir = new File("/sys/class/devfreq/");
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return dir.isDirectory() && name.contains("kgsl");
            }
        });

        BufferedReader bis = null;
        // kgsl files are consulted only when the model is missing from the table. The first
        // readable file wins, and its value is divided by 1,000,000, e.g. 450000000 becomes 450.
        // If every file fails, -1 is returned.
        if (freqs == null && files != null && files.length > 0) {
            frequency = -1;
            // the first readable kgsl frequency file wins
            for (File file : files) {
                File aFile = new File(file, command + "_freq");
                try {
                    bis = new BufferedReader(new FileReader(aFile));
                    String line = bis.readLine();
                    frequency = Integer.parseInt(line.trim()) / 1000000;
                    return frequency;
                } catch (Exception e) {
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } else {
            // Reached for any table hit, or for a model missing from the table when no kgsl
            // entries exist. A hit yields index 1 of its array for both min and max (530 gives
            // 650); a miss gives 200 plus the model number (618 gives 818).
            frequency = freqs != null ? (int) freqs[1] : (200 + index);
        }
        return frequency;
    }

    /**
     * Returns -1 when the input has no trailing digits.
     */
    private static int extractTrailingNumber(String input) {
        int result = -1;
        Matcher matcher = trailingDigitsPattern.matcher(input);
        if (matcher.find()) {
            String group = matcher.group(0);
            if (!TextUtils.isEmpty(group)) {
                result = Integer.parseInt(group);
            }
        }
        return result;
    }


    /**
     * Spins up a 16x16 pbuffer context just long enough to read vendor, version and renderer, in
     * that order. Any Throwable, including a failed EGL setup, turns all three entries into empty
     * strings.
     */
    public static String[] getGlStrings() {
        String[] glStrings = new String[3];
        try {
            GL10 gl;
            GlOffscreenContext eglContext = new GlOffscreenContext();
            gl = eglContext.initPbufferContext(16, 16).getGL();
            glStrings[0] = gl.glGetString(GL10.GL_VENDOR);
            glStrings[1] = gl.glGetString(GL10.GL_VERSION);
            glStrings[2] = gl.glGetString(GL10.GL_RENDERER);
            eglContext.destroy();
        } catch (Throwable w) {
            Arrays.fill(glStrings, "");
        }
        return glStrings;
    }

}
