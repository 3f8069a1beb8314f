/*
 * Reads device identifiers through the app context: an IMEI guarded by a READ_PHONE_STATE check,
 * and a UUID derived from build properties and the hardware serial. getImei goes through
 * hasPhoneStatePermission, which uses checkPermission; on Android M and later, checkPermission
 * combines the runtime permission state with the AppOps mode. The UUID is computed once and then
 * served from a static cache for the rest of the process.
 */
package com.lm.components.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceInfo {

    private static byte[] lock = new byte[0];
    /**
     * Holds the first UUID computed by getDeviceUuid; while it is null or empty, the next call
     * recomputes it.
     */
    private static String cachedDeviceId;

    /**
     * Checks against the application context from AppContext rather than a caller's context.
     */
    private static boolean hasPhoneStatePermission() {
        if (checkPermission(AppContext.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static int checkPermission(Context context, String permission) {
        // Before Android M, permissions are granted at install time, so every permission is
        // reported as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PackageManager.PERMISSION_GRANTED;
        } else {
            // Starts as denied and stays denied when AppOps ignores the op or when any step
            // throws.
            int state = PackageManager.PERMISSION_DENIED;
            try {
                // When PermissionPolicy.needsDirectCheck() is true, READ_PHONE_STATE skips the
                // AppOps step and takes the plain runtime check.
                if (PermissionPolicy.needsDirectCheck() && Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    return ContextCompat.checkSelfPermission(context, permission);
                }

                String op = AppOpsManagerCompat.permissionToOp(permission);
                // A permission with no matching AppOps op falls back to the runtime check alone.
                if (TextUtils.isEmpty(op)) {
                    state = ContextCompat.checkSelfPermission(context, permission);
                } else if (AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName())
                        != AppOpsManagerCompat.MODE_IGNORED) {
                    // 被 AppOps 忽略时保持拒绝状态
                    state = ContextCompat.checkSelfPermission(context, permission);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return state;
        }
    }

    /**
     * 获取用户设备的 IMEI
     *
     * @return IMEI
     */
    @SuppressLint("MissingPermission")
    public static String getImei() {
        // The result is empty rather than null when the permission is missing or the telephony
        // call throws.
        String imei = "";

        if (hasPhoneStatePermission()) {
            try {
                TelephonyManager telephonymanager = (TelephonyManager) AppContext.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                // getImei exists from API 26; older releases use getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = telephonymanager.getImei();
                } else {
                    imei = telephonymanager.getDeviceId();
                }
            } catch (Exception e) {

            }
        }

        return imei;
    }


    /**
     * 获取用户设备的 UUID
     *
     * @return UUID
     */
    public static String getDeviceUuid() {
        if (TextUtils.isEmpty(cachedDeviceId) == false) {
            return cachedDeviceId;
        }

        // Builds a 15-character string: "35" followed by 13 digits, each the length of one build
        // field modulo 10. For example, a 7-character MODEL adds 7 and a 12-character one adds 2.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
                + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
                + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        try {
            String serial = null;
            // SERIAL is read by reflection; if the lookup or the value fails, the catch branch
            // uses a fixed string so that a UUID is still produced.
            serial = Build.class.getField("SERIAL").get(null).toString();

            // 使用硬件信息拼凑出来的15位号码
            UUID deviceUuid = new UUID( m_szDevIDShort.hashCode(), serial.hashCode());
            // The two int hash codes become the most and least significant 64-bit halves, each
            // sign-extended from 32 bits.
            cachedDeviceId = deviceUuid.toString();
            return cachedDeviceId;
        } catch (Exception exception) {
            String serial = "serial";
            // This is the same derivation with a constant serial, so devices whose lookup fails
            // differ only by their build-field digits.
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
            cachedDeviceId = deviceUuid.toString();
            return cachedDeviceId;
        }
    }
}
