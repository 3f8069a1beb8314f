/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): extra data of an ad resource download */
package com.ss.android.ad.splash;

public class DownloadExtras {
}
