package com.lemon.faceu.effect.panel.ui;

import com.lemon.faceu.effect.panel.core.downloader.EffectDownloader;

public final class EffectDownloaderModule_ProvideEffectDownloaderFactory {
    public static EffectDownloader proxyProvideEffectDownloader(BaseEffectView baseEffectView) {
        return EffectDownloaderModule.provideEffectDownloader(baseEffectView);
    }
}
