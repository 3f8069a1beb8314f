/*
 * Dagger module that provides the BaseEffectView's EffectDownloader; checkNotNull turns a null
 * from the view into a NullPointerException when it is provided.
 */
package com.lemon.faceu.effect.panel.ui;

import com.lemon.faceu.effect.panel.core.downloader.EffectDownloader;

import dagger.Module;
import dagger.Provides;
import dagger.internal.Preconditions;

@Module
public final class EffectDownloaderModule {
    @Provides
    public static EffectDownloader provideEffectDownloader(BaseEffectView baseEffectView) {
        return Preconditions.checkNotNull(baseEffectView.getEffectDownloader(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
