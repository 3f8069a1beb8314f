/*
 * Holds a mutable global clockwiseDirection, default 1, tagged with a marker annotation whose
 * SOURCE retention leaves no trace at runtime.
 */
package com.lemon.faceu.sdk.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SdkConstants {
    @NotationClockwiseDirection
    public static int clockwiseDirection = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface NotationClockwiseDirection {
    }
}
