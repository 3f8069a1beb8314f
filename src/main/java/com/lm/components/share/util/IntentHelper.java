/*
 * Builds share intents wrapped in a chooser. A file path becomes a content URI through
 * FileProvider on Android N and later, using the authority from ShareManager, or a file URI before
 * that. The single URI is then wrapped in a list. The list overload sets the action, stream extra,
 * MIME type and read grant, and can pin the intent to one package found by a case-insensitive
 * substring match against apps that accept the MIME type. Each overload returns null when its
 * input is null or empty.
 */
package com.lm.components.share.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lm.components.share.pojo.ShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntentHelper {
    public static Intent createShareIntent(Context context, String title, String type, String filterKey, Uri imageUri) {
        if (imageUri == null) {
            return null;
        }

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(imageUri);
        return createShareIntent(context, title, type, filterKey, uris);
    }

    public static Intent createShareIntent(Context context, String title, String type, String filterKey, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // Stays null if building the URI throws, for instance when FileProvider rejects a path
        // outside its configured roots, so callers get null instead of an exception.
        Intent shareIntent = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri imageUri = FileProvider.getUriForFile(context, ShareManager.getInstance().getFileProviderAuthority(), new File(path));
                shareIntent = createShareIntent(context, title, type, filterKey, imageUri);
            } else {
                Uri imageUri = Uri.fromFile(new File(path));
                shareIntent = createShareIntent(context, title, type, filterKey, imageUri);
            }
        } catch (Exception e) {

        }

        return shareIntent;
    }

    public static Intent createShareIntent(Context context, String title, String type, String filterKey, ArrayList<Uri> imageUris) {
        if (imageUris == null || imageUris.isEmpty()) {
            return null;
        }

        Intent shareIntent = new Intent();

        if (!TextUtils.isEmpty(filterKey)) {
            List<ResolveInfo> resInfos = filterActivitiesByPackage(context, type, filterKey);
            // When a filter key matches no installed handler, no intent is built, and there is no
            // fallback to an unfiltered chooser.
            if (resInfos == null || resInfos.isEmpty()) {
                return null;
            }
            // Only the first match is used: with keyword "mail", packages com.foo.mail and
            // com.bar.mailbox both match, and the intent goes to whichever the package manager
            // listed first.
            shareIntent.setPackage(resInfos.get(0).activityInfo.packageName);
        }
        if (imageUris.size() > 1) {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        } else {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
        }
        shareIntent.setType(type);
        // The read grant lets the receiving app open FileProvider content URIs without holding a
        // storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        return Intent.createChooser(shareIntent, title);
    }

    public static List<ResolveInfo> queryActivitiesByType(final Context context, final String mimetype) {
        final Intent baseIntent = new Intent(Intent.ACTION_SEND);
        baseIntent.setType(mimetype);

        final PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(baseIntent, 0);
    }


    public static List<ResolveInfo> filterActivitiesByPackage(Context context, String type, String keyword) {
        List<ResolveInfo> list = queryActivitiesByType(context, type);
        List<ResolveInfo> filteredList = new ArrayList<>();

        if (list != null && !TextUtils.isEmpty(keyword)) {
            for (ResolveInfo resInfo : list) {
                String packageName = resInfo.activityInfo.packageName;
                if (packageName.toLowerCase().contains(keyword.toLowerCase())) {
                    filteredList.add(resInfo);
                }
            }
        }

        return filteredList;
    }
}
