package com.lemon.faceu.upgrade;

import android.support.v4.content.FileProvider;

/** UpgradeInstaller's ".install.provider": a manifest entry of its own needs a class of its own. */
public class InstallFileProvider extends FileProvider {
}
