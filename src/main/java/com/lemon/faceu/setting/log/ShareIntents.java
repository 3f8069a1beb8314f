/*
 * Builds send intents and looks up share targets through the package manager.
 * createShareIntentForFile turns a path into a content Uri on Android N and later, or a file Uri
 * before that, then hands it to the list variant. That variant restricts the intent to the first
 * matching package if one is named, picks ACTION_SEND or ACTION_SEND_MULTIPLE by the Uri count,
 * grants read permission and wraps the result in a chooser. Each builder returns null on empty
 * input or when no target matches.
 */
package com.lemon.faceu.setting.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lemon.faceu.common.settings.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareIntents {
    public static Intent createShareIntent(String title, String mimeType, String packageName, Uri uri) {
        if (uri == null) {
            return null;
        }

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);

        return createShareIntent(title, mimeType, packageName, uris);
    }

    public static Intent createShareIntentForFile(String title, String mimeType, String packageName, String absPath) {
        if (TextUtils.isEmpty(absPath)) {
            return null;
        }

        // From Android N, exposing file Uris to other apps throws, so a FileProvider content Uri
        // is used instead; the file must lie under a path that the provider's configuration
        // exposes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = AppSettings.getInstance().getContext();
            Uri uri = FileProvider.getUriForFile(context, "com.ss.android.eyeu.provider", new File(absPath));

            return createShareIntent(title, mimeType, packageName, uri);
        }

        Uri uri = Uri.fromFile(new File(absPath));
        return createShareIntent(title, mimeType, packageName, uri);
    }

    /**
     * Returns null for a null or empty list, and also when a package is named but no activity from
     * it accepts the type.
     */
    public static Intent createShareIntent(String title, String mimeType, String packageName, ArrayList<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return null;
        }

        Intent intent = new Intent();
        if (!TextUtils.isEmpty(packageName)) {
            // queryShareTargets matches by substring, so "com.a" would also match "com.a.lite";
            // setPackage uses the real package name of the first match.
            List<ResolveInfo> targets = queryShareTargets(mimeType, packageName);
            if (targets == null || targets.isEmpty()) {
                return null;
            }

            intent.setPackage(targets.get(0).activityInfo.packageName);
        }

        // Example: one Uri gives ACTION_SEND with a single EXTRA_STREAM; two or more give
        // ACTION_SEND_MULTIPLE carrying the whole list.
        if (uris.size() > 1) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }

        intent.setType(mimeType);
        // Lets the receiving app read the content Uri without holding any storage permission of
        // its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return Intent.createChooser(intent, title);
    }

    /**
     * Lists every activity that accepts ACTION_SEND for the type, with no query flags, using the
     * context held by AppSettings.
     */
    public static List<ResolveInfo> queryActivitiesForType(String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);

        Context context = AppSettings.getInstance().getContext();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> targets = packageManager.queryIntentActivities(intent, 0);

        return targets;
    }

    public static List<ResolveInfo> queryShareTargets(String mimeType, String targetPackageName) {
        List<ResolveInfo> targets = queryActivitiesForType(mimeType);

        List<ResolveInfo> shareTargets = new ArrayList<>();
        if (targets == null || targets.isEmpty() || TextUtils.isEmpty(targetPackageName)) {
            return shareTargets;
        }

        for (ResolveInfo info : targets) {
            // Case-insensitive substring match on the package name. The result is an empty list,
            // never null, when nothing matches or no package is given.
            if (info.activityInfo.packageName.toLowerCase().contains(targetPackageName.toLowerCase())) {
                shareTargets.add(info);
            }
        }

        return shareTargets;
    }
}
