/*
 * Builds a fixed text report of build metadata: branch, revision, commit id, build time, version
 * name and version code, each on its own labelled line ending in a newline.
 */
package com.lemon.faceu.common.buildinfo;

public class BuildInfo {
    public static String info() {
        StringBuilder sb = new StringBuilder();
        sb.append("[branch      ] ").append("feature/lemoCam").append("\n");
        sb.append("[revision    ] ").append("22956").append("\n");
        sb.append("[commitId    ] ").append("95aa998c49dd7d374b377b7a4d284de8d3209b01").append("\n");
        sb.append("[time        ] ").append("2020/07/12 11:55:14.338").append("\n");
        sb.append("[versionName ] ").append("5.2.1").append("\n");
        sb.append("[versionCode ] ").append("5212").append("\n");
        return sb.toString();
    }
}
