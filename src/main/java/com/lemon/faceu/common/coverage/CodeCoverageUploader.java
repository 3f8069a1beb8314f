/*
 * On the debug channel, uploads code-coverage data in a background task through a coverage class
 * that is found and invoked only by reflection, so the app runs without it. The first call decides
 * whether that class is available and caches the answer. Later calls reuse it and return at once
 * when it is false.
 */
package com.lemon.faceu.common.coverage;

import android.content.Context;

import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.common.utlis.ChannelUtils;
import com.lm.components.thread.ThreadHelper;

import java.lang.reflect.Method;

public class CodeCoverageUploader {
    /**
     * Null until the first call, then true or false for the rest of the process; a non-debug
     * channel caches false without probing.
     */
    private static Boolean coverageAvailable;
    public static void uploadCoverage(Context appContext) {
        boolean isDebugChannel = ChannelUtils.getChannel(appContext).equalsIgnoreCase("debug");
        if (coverageAvailable == null) {
            if (isDebugChannel) {
                try {
                    Class.forName("com.bytedance.test.codecoverage.codeCoverage");
                    coverageAvailable = true;
                } catch (Throwable e) {
                    coverageAvailable = false;
                }
            } else {
                coverageAvailable = false;
            }
        }
        if (!coverageAvailable) {
            return;
        }
        // Runs as a task named upload_coverage_data through ThreadHelper; any Throwable inside,
        // such as a missing method, is printed and swallowed.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String sha = "95aa998c49dd7d374b377b7a4d284de8d3209b01";
                    String shortSha = sha.substring(0, 7);

                    Class<?> clazzCodeCoverage = Class.forName("com.bytedance.test.codecoverage.codeCoverage");
                    Object codeCoverageInst = clazzCodeCoverage.newInstance();
                    // Looked up by a five-String signature; a mismatch throws
                    // NoSuchMethodException, which the catch below absorbs.
                    Method covDataUpload = clazzCodeCoverage.getMethod("covDataUpload", String.class, String.class, String.class, String.class, String.class);
                    covDataUpload.invoke(codeCoverageInst, StorageUtil.getAppInternalDir(), "ttfaceu", "5212", "feature/lemoCam", shortSha);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }, "upload_coverage_data");
    }
}
