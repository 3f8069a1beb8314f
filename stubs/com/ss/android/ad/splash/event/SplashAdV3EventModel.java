/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): an ad event in the v3 format */
package com.ss.android.ad.splash.event;

public class SplashAdV3EventModel {
}
