/*
 * Reads a system property by running the getprop command and caches whether its version-name value
 * equals "V8". ToastUtils uses this flag to choose its display path. The first call spawns a
 * process; later calls return the cached flag.
 */
package com.ss.android.eyeu.common.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class MiuiUtils
{
    private static boolean miuiFlag = false;
    private static boolean miuiV6Flag = false;
    private static boolean miuiV8Flag = false;
    private static boolean miuiChecked = false;

    public static boolean isMiuiV8()
    {
        // Only the first call reads the property, and the result is kept for the life of the
        // process, including false after a failed read.
        if (!miuiChecked)
        {
            String miuiVersion = getSystemProperty("ro.miui.ui.version.name");
            miuiV8Flag = !TextUtils.isEmpty(miuiVersion) && miuiVersion.equals("V8");
            miuiChecked = true;
        }
        return miuiV8Flag;
    }

    private static String getSystemProperty(String key)
    {
        String value = "";
        BufferedReader input = null;
        try
        {
            Process process = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // Only the first line of output is kept. If the command prints nothing, readLine
            // returns null, which isEmpty above treats as not V8.
            value = input.readLine();
            input.close();
        }
        catch (Exception ex)
        {
            // On failure the value stays the empty string, which also reads as not V8.
            ex.printStackTrace();
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
