/*
 * Prints the exception's stack trace to standard error and does nothing else.
 */
package com.ss.android.eyeu.common.util;

import android.content.Context;

public class ExceptionLogger {

    public static void logException(Exception exception, Context context){
        exception.printStackTrace();
    }
}
