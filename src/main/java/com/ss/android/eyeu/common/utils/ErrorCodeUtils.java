/*
 * Maps a network or server failure to an integer error code and logs most cases. Timeout and
 * socket codes become a no-network code when the device reports no connectivity. The class also
 * holds a color filter that halves the red, green and blue channels and keeps alpha.
 */
package com.ss.android.eyeu.common.utils;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.ss.android.common.util.NetworkUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

public class ErrorCodeUtils
{
    private static boolean dbg = false;
    /**
     * In this 4x5 color matrix R, G and B are each multiplied by 0.5 and alpha by 1, with no
     * offsets, so a pixel (200, 100, 50, 255) becomes (100, 50, 25, 255).
     */
    protected static final ColorFilter dimColorFilter = new ColorMatrixColorFilter(new float[]
		{ 0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F });

    public static int getErrorCode(Context ctx, Throwable exception)
    {
        // 18 is the fallback for any throwable no branch matches, including null, since instanceof
        // is false for null.
        int errorCode = 18;
        // Order matters: the timeout, socket and SSL types are all IOException subclasses, so they
        // must be tested before the IOException branch or they would all yield 15.
        if(exception instanceof ConnectTimeoutException){
            errorCode = 13;
        }else if(exception instanceof SocketTimeoutException){
            errorCode = 14;
        }else if(exception instanceof SocketException){
            errorCode = 15;
            Logger.v("TTUtils","api socket exception: " + exception);
        }else if(exception instanceof  SSLPeerUnverifiedException){
            errorCode = 21;
            Logger.v("TTUtils","api ssl exception: " + exception);
        }else if(exception instanceof HttpResponseException){
            // A 503 status gives 19; every other status gives 16.
            if(((HttpResponseException)exception).getStatusCode() == 503){
                errorCode = 19;
            }else{
                errorCode = 16;
            }
            Logger.w("TTUtils","server error: " + exception);
        }else if(exception instanceof IOException){
            errorCode = 15;
            Logger.v("TTUtils","api io exception: " + exception);
        }else{
            Logger.w("TTUtils","api exception: " + exception);
        }

        // Only codes 14 and 15 are rechecked. For example, a SocketTimeoutException while offline
        // returns 12, and with a null context the check is skipped and 14 stays.
        if (ctx != null && (errorCode == 15 || errorCode == 14))
        {
            if (!NetworkUtils.isNetworkAvailable(ctx))
            {
                errorCode = 12;
            }
        }

        return errorCode;
    }
}
