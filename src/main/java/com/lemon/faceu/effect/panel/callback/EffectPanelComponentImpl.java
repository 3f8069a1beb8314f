/*
 * Supplies panel dependencies from a single BaseEffectView: every getter except getItemHooker
 * passes the stored host to a static provider method and returns its result, and getItemHooker
 * asks the host itself. Nothing is cached here, so each call reaches the provider again. Instances
 * come only from the builder, which refuses to build without a host.
 */
package com.lemon.faceu.effect.panel.callback;

import android.content.Context;

import com.lemon.faceu.effect.panel.core.downloader.EffectDownloader;
import com.lemon.faceu.effect.panel.data.EffectInfoManager;
import com.lemon.faceu.effect.panel.data.SelectionTracker;
import com.lemon.faceu.effect.panel.ui.BaseEffectView;
import com.lemon.faceu.effect.panel.ui.CyclicEffectCountModule_ProvideCyclicEffectCountHelperFactory;
import com.lemon.faceu.effect.panel.ui.EffectApplyHelperModule_ProvideEffectApplyHelperFactory;
import com.lemon.faceu.effect.panel.ui.EffectDownloaderModule_ProvideEffectDownloaderFactory;
import com.lemon.faceu.effect.panel.ui.EffectInfoManagerModule_ProvideEffectInfoManagerFactory;
import com.lemon.faceu.effect.panel.ui.EffectViewModule_ProvideEffectViewFactory;
import com.lemon.faceu.effect.panel.ui.EventBusModule_ProvideEventBusFactory;
import com.lemon.faceu.effect.panel.ui.UiContextModule_ProvideUiContextFactory;

import org.greenrobot.eventbus.EventBus;

import dagger.internal.Preconditions;

public final class EffectPanelComponentImpl implements EffectContext {
  /**
   * Never null once built, because setPanelHost rejects null and build refuses an unset host.
   */
  private BaseEffectView panelHost;

  /**
   * Private so that only the builder, after its null check, can create one.
   */
  private EffectPanelComponentImpl(EffectPanelComponentBuilder builder) {
    setPanelHost(builder);
  }

  public static EffectPanelComponentBuilder builder() {
    return new EffectPanelComponentBuilder();
  }

  private void setPanelHost(EffectPanelComponentBuilder builder) {
    this.panelHost = builder.panelHost;
  }

  @Override
  public EffectInfoManager getEffectInfoManager() {
    return EffectInfoManagerModule_ProvideEffectInfoManagerFactory.proxyProvideEffectInfoManager(this.panelHost);
  }

  @Override
  public EffectDownloader getEffectDownloader() {
    return EffectDownloaderModule_ProvideEffectDownloaderFactory.proxyProvideEffectDownloader(this.panelHost);
  }

  @Override
  public Context getUIContext() {
    return UiContextModule_ProvideUiContextFactory.proxyProvideUiContext(this.panelHost);
  }

  @Override
  public EffectListFilter getItemHooker() {
    // PanelInjectorImpl passes this value on without a null check, unlike the values of the other
    // getters, so it may be null.
    return this.panelHost.getItemHooker();
  }

  @Override
  public EffectView2 getEffectView() {
    return EffectViewModule_ProvideEffectViewFactory.proxyProvideEffectView(this.panelHost);
  }

  @Override
  public EffectPanelListener getEffectApplyHelper() {
    return EffectApplyHelperModule_ProvideEffectApplyHelperFactory.proxyProvideEffectApplyHelper(this.panelHost);
  }

  @Override
  public SelectionTracker getCyclicEffectCountHelper() {
    return CyclicEffectCountModule_ProvideCyclicEffectCountHelperFactory.proxyProvideCyclicEffectCountHelper(this.panelHost);
  }

  @Override
  public EventBus getEventBus() {
    return EventBusModule_ProvideEventBusFactory.proxyProvideEventBus(this.panelHost);
  }

  /**
   * The setter returns the builder for chaining; build may be called more than once, each time
   * making a new component around the same host.
   */
  public static final class EffectPanelComponentBuilder {
    private BaseEffectView panelHost;

    private EffectPanelComponentBuilder() {
    }

    public EffectContext build() {
      // A builder whose setPanelHost was never called fails here with IllegalStateException naming
      // BaseEffectView.
      if (panelHost == null) {
        throw new IllegalStateException(BaseEffectView.class.getCanonicalName() + " must be set");
      }
      return new EffectPanelComponentImpl(this);
    }

    public EffectPanelComponentBuilder setPanelHost(BaseEffectView panelHost) {
      // Fails at once with NullPointerException on null, before build is reached.
      this.panelHost = Preconditions.checkNotNull(panelHost);
      return this;
    }
  }
}
