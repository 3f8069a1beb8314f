/*
 * Checks phone number length and format, extracts a numeric verification code from message text,
 * and tests minimum password lengths. It also maps network failures to error codes the same way as
 * ErrorCodeUtils.getErrorCode, but without logging. Every method is stateless, and each pattern is
 * compiled anew on every call.
 */
package com.ss.android.eyeu.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.ss.android.common.util.NetworkUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

public class ValidationUtils
{

    public static boolean isValidPhoneLength(CharSequence phones)
    {
                // Eleven characters are enough when the first char code is not 43; otherwise
                // fourteen are needed. So a 12-character input starting with char 43 fails, and
                // one starting with a digit passes. Empty input returns false without reaching
                // charAt.
                return (phones.length() >= 11 && phones.charAt(0) != 43) || phones.length() >= 14;
            }

    public static boolean isMobileNumber(CharSequence phones)
	{

		if (TextUtils.isEmpty(phones))
			return false;
		// Accepts a 1 followed by ten digits, optionally preceded by +86 or 86; null or empty
		// input returns false before matching.
		Pattern pattern = Pattern.compile("^((\\+86)|(86))?(1\\d{10})$");
		Matcher matcher = pattern.matcher(phones);
		return matcher.matches();
	}

	public static String extractVerifyCode(CharSequence verifyContent)
	{
        if (TextUtils.isEmpty(verifyContent)) return "";

        // The whole text must match. The first run of digits is captured and must be followed
        // somewhere by the fixed marker phrase, so "code 4821 ... marker" returns "4821". Because
        // . excludes line breaks, text spanning several lines returns "".
        Pattern pattern = Pattern.compile("\\D*(\\d+).*今日头条验证码.*");
        Matcher matcher = pattern.matcher(verifyContent);

        if (matcher.matches())
        {
            return matcher.group(1);
        }
        else
        {
            return "";
        }
	}

	public static boolean hasMinFourChars(CharSequence password)
	{
		// Null returns false; four or more characters of any kind pass.
		return password != null && password.length() >= 4;
	}

    public static boolean hasMinSixChars(CharSequence password)
    {
        // isEmpty covers both null and the empty string before the length check.
        return !TextUtils.isEmpty(password) && password.length() >= 6;
    }

    public static int getErrorCode(Context ctx, Throwable exception)
    {
        // There is no final else here, so unmatched throwables and null keep 18.
        int errorCode = 18;
        if(exception instanceof ConnectTimeoutException){
            errorCode = 13;
        }else if(exception instanceof SocketTimeoutException){
            errorCode = 14;
        }else if(exception instanceof SocketException){
            errorCode = 15;
        }else if(exception instanceof  SSLPeerUnverifiedException){
            errorCode = 21;
        }else if(exception instanceof HttpResponseException){
            if(((HttpResponseException)exception).getStatusCode() == 503){
                errorCode = 19;
            }else{
                errorCode = 16;
            }
        }else if(exception instanceof IOException){
            errorCode = 15;
        }

        // With no network, codes 14 and 15 become 12; a null context leaves them unchanged.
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
