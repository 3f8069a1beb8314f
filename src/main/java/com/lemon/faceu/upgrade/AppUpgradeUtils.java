package com.lemon.faceu.upgrade;

/** The upgrade flow's shared parts: the downloader the app installs at start. */
public class AppUpgradeUtils {

    private static UpgradeDownloader sDownloader;

    public static void setDownloader(UpgradeDownloader downloader) {
        sDownloader = downloader;
    }
}
