/* Stand-in for the maker's utility SDK MetaDataUtils (com.bytedance.article.common.utility.meta):
 * reads the application's <meta-data> values from the manifest. */
package com.bytedance.article.common.utility.meta;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class MetaDataUtils {

    private MetaDataUtils() {
    }

    private static Bundle metaData(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData == null ? new Bundle() : info.metaData;
    }

    public static String getString(Context context, String key) throws PackageManager.NameNotFoundException {
        Object value = metaData(context).get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static int getInt(Context context, String key) throws PackageManager.NameNotFoundException {
        return metaData(context).getInt(key);
    }
}
