package com.lemon.faceu.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lemon.faceu.common.settings.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * System share intents (chooser) for gallery items picked from the settings page.
 */
public class FaceAdjustParams {

    public static Intent buildImageShareIntent(String title, List<String> paths) {
        return build(title, "image/*", paths);
    }

    public static Intent buildVideoShareIntent(String title, List<String> paths) {
        return build(title, "video/*", paths);
    }

    public static Intent buildMixedShareIntent(String title, List<String> paths) {
        return build(title, "*/*", paths);
    }

    private static Intent build(String title, String mimeType, List<String> paths) {
        Context context = AppSettings.getInstance().getContext();
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            uris.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file)
                    : Uri.fromFile(file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mimeType);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
    }
}
