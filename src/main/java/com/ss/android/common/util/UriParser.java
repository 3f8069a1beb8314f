/*
 * Turns a file path or File into a Uri that other apps can open. The implementation is chosen
 * once, by SDK level, when the class loads: below Nougat it builds a plain file Uri, and from
 * Nougat on it builds a FileProvider content Uri. The public static getFileUri methods just
 * delegate to the shared IMPL. On Nougat and later, a missing file is created first, and read
 * permission is granted to each package in the white list; provider errors are logged and yield
 * null.
 */
package com.ss.android.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class UriParser {
    interface IUriParse {
        Uri getFileUri(Context context, String filePath);

        Uri getFileUri(Context context, File file);
    }
    /**
     * Set only in the static initializer below, so every call in the process uses the same
     * strategy.
     */
    static IUriParse IMPL;
    private static final String AUTHORITY_KEY = "com.ss.android.uri.key";
    /**
     * Packages given read access to every content Uri built on the Nougat path.
     */
    private static String[] PACKAGE_WHITE_LIST = new String[]{"com.google.android.packageinstaller"};
    private static final String TAG = "UriParser";

    static {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            IMPL = new BaseUriParser();
        } else {
            IMPL = new NougatUriParser();
        }
    }

    public static Uri getFileUri(Context context, String filePath) {
        return IMPL.getFileUri(context, filePath);
    }

    public static Uri getFileUri(Context context, File file) {
        return IMPL.getFileUri(context, file);
    }

    static class BaseUriParser implements IUriParse {

        @Override
        public Uri getFileUri(Context contet, String filePath) {
            // A null or empty path yields null before any File is built.
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            File file = new File(filePath);
            return getFileUri(contet, file);
        }

        @Override
        public Uri getFileUri(Context context, File file) {
            if (file == null) {
                return null;
            }
            // Builds a file Uri with no existence check or creation, unlike the Nougat branch.
            return Uri.fromFile(file);
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    static class NougatUriParser implements IUriParse {

        public Uri getFileUri(Context context, String filePath) {
            // A null context also yields null here, since FileProvider needs one to resolve the
            // authority.
            if (context == null || TextUtils.isEmpty(filePath)) {
                return null;
            }
            File file = new File(filePath);
            return getFileUri(context, file);
        }

        public Uri getFileUri(Context context, File file) {
            if (context == null || file == null) {
                return null;
            }
            // A missing file is created empty first; an IOException is rethrown as
            // IllegalStateException rather than returning null.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new IllegalStateException("UriParser parse error, the file can't create" + file.toString());
                }
            }

            Uri uri = null;
            try {
                String packageName = context.getPackageName();
                // the local build registers its provider under its own package name
                if ("com.ss.android.article.local".equals(packageName)) {
                    uri = FileProvider.getUriForFile(context, packageName + ".key", file);
                } else {
                    // The authority must match a declared provider, otherwise getUriForFile throws
                    // and the catch below leaves uri null.
                    uri = FileProvider.getUriForFile(context, AUTHORITY_KEY, file);
                }
                grantWhitePackage(context, uri);
            } catch (Throwable e) {
                Log.e(TAG, e.toString());
            }
            return uri;
        }


        private static void grantWhitePackage(Context context, Uri uri) {
            if (context == null || uri == null) {
                return;
            }
            for (String packageName : PACKAGE_WHITE_LIST) {
                // Grants read-only access through the application context, once per listed
                // package.
                context.getApplicationContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }
}
