package com.lm.components.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.lemon.faceu.AppStartTest;
import com.lm.components.share.pojo.ShareManager;
import com.lm.components.share.pojo.ShareParams;
import com.lm.components.share.pojo.ShareStrategy;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The start, and a few things every share test needs. */
final class ShareTestSupport {
    static final List<String> results = new ArrayList<>();

    private ShareTestSupport() {
    }

    /** Starts the app (ShareModule configures the share SDK layer); results are recorded as "code:tag". */
    static void configure() {
        AppStartTest.startApp();
        results.clear();
        ShareManager.getInstance().setListener((code, tag) -> results.add(code + ":" + tag));
    }

    static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static String media(String name) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file.getAbsolutePath();
    }

    static ShareParams params(Activity activity, String path, ShareStrategy strategy) {
        return new ShareManager.ShareParamsBuilder().setActivity(activity).setFilePath(path)
                .setTitle("my title").setSubtitle("my summary").setShareStrategy(strategy).build();
    }
}
