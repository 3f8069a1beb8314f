/*
 * Fills the dependencies of panel tabs and items from one EffectContext. Each inject overload
 * routes to a private helper that fetches values from the component at that moment and hands them
 * to static injector methods. Every value except the item hooker is null-checked first, so a
 * component returning null stops the injection with a NullPointerException carrying the given
 * message. The builder requires a component before build.
 */
package com.lemon.faceu.effect.panel.callback;

import com.lemon.faceu.effect.panel.item.BaseEffectItem;
import com.lemon.faceu.effect.panel.item.ContextItemInjector;
import com.lemon.faceu.effect.panel.item.EffectBarItem;
import com.lemon.faceu.effect.panel.item.EffectItemBinder;
import com.lemon.faceu.effect.panel.item.EffectManagerEntryItem;
import com.lemon.faceu.effect.panel.item.EffectRefreshItem;
import com.lemon.faceu.effect.panel.item.EventBusItemInjector;
import com.lemon.faceu.effect.panel.item.ViewItemInjector;
import com.lemon.faceu.effect.panel.tab.BaseEffectTab;
import com.lemon.faceu.effect.panel.tab.PanelMembersInjector;

import dagger.internal.Preconditions;

public final class PanelInjectorImpl implements EffectContextInjector {
  /**
   * Non-null once built; read on every inject call, so the component's getters run again for each
   * instance.
   */
  private EffectContext component;

  private PanelInjectorImpl(PanelInjectorBuilder builder) {
    setComponent(builder);
  }

  public static PanelInjectorBuilder builder() {
    return new PanelInjectorBuilder();
  }

  private void setComponent(PanelInjectorBuilder builder) {
    this.component = builder.component;
  }

  /**
   * The overload is picked by the argument's compile-time type, so the set of injected values
   * depends on how the caller declares the instance. An entry item receives only the UI context.
   */
  @Override
  public void inject(EffectManagerEntryItem instance) {
    injectContextItem(instance);
  }

  @Override
  public void inject(EffectRefreshItem instance) {
    // A refresh item receives only the event bus.
    injectEventBusItem(instance);
  }

  @Override
  public void inject(BaseEffectTab instance) {
    injectEffectTab(instance);
  }

  @Override
  public void inject(BaseEffectItem instance) {
    injectEffectItem(instance);
  }

  @Override
  public void inject(EffectBarItem instance) {
    injectViewItem(instance);
  }

  private EffectManagerEntryItem injectContextItem(EffectManagerEntryItem instance) {
    ContextItemInjector.injectUiContext(instance, Preconditions.checkNotNull(component.getUIContext(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private EffectRefreshItem injectEventBusItem(EffectRefreshItem instance) {
    EventBusItemInjector.injectEventBus(instance, Preconditions.checkNotNull(component.getEventBus(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * A tab gets the info manager, apply helper, item hooker, event bus and effect view in this
   * order; a null from a checked getter throws after the earlier fields are already set.
   */
  private BaseEffectTab injectEffectTab(BaseEffectTab instance) {
    PanelMembersInjector.injectInfoManager(instance, Preconditions.checkNotNull(component.getEffectInfoManager(), "Cannot return null from a non-@Nullable component method"));
    PanelMembersInjector.injectApplyHelper(instance, Preconditions.checkNotNull(component.getEffectApplyHelper(), "Cannot return null from a non-@Nullable component method"));
    // The item hooker is passed unchecked, so a tab may receive null here.
    PanelMembersInjector.injectListener(instance, component.getItemHooker());
    PanelMembersInjector.injectEventBus(instance, Preconditions.checkNotNull(component.getEventBus(), "Cannot return null from a non-@Nullable component method"));
    PanelMembersInjector.injectEffectView(instance, Preconditions.checkNotNull(component.getEffectView(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * An effect item gets six values in this order; if one checked getter returns null, the fields
   * bound before it stay set and the rest are skipped.
   */
  private BaseEffectItem injectEffectItem(BaseEffectItem instance) {
    EffectItemBinder.bindDownloader(instance, Preconditions.checkNotNull(component.getEffectDownloader(), "Cannot return null from a non-@Nullable component method"));
    EffectItemBinder.bindEffectData(instance, Preconditions.checkNotNull(component.getEffectInfoManager(), "Cannot return null from a non-@Nullable component method"));
    EffectItemBinder.bindPanelEvent(instance, Preconditions.checkNotNull(component.getEffectApplyHelper(), "Cannot return null from a non-@Nullable component method"));
    EffectItemBinder.bindPanelStatus(instance, Preconditions.checkNotNull(component.getEffectView(), "Cannot return null from a non-@Nullable component method"));
    EffectItemBinder.bindSelectionTracker(instance, Preconditions.checkNotNull(component.getCyclicEffectCountHelper(), "Cannot return null from a non-@Nullable component method"));
    EffectItemBinder.bindEventBus(instance, Preconditions.checkNotNull(component.getEventBus(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * A bar item receives the UI context and the event bus, both null-checked.
   */
  private EffectBarItem injectViewItem(EffectBarItem instance) {
    ViewItemInjector.injectUiContext(instance, Preconditions.checkNotNull(component.getUIContext(), "Cannot return null from a non-@Nullable component method"));
    ViewItemInjector.injectEventBus(instance, Preconditions.checkNotNull(component.getEventBus(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class PanelInjectorBuilder {
    private EffectContext component;

    private PanelInjectorBuilder() {
    }

    /**
     * Fails with IllegalStateException naming EffectContext if setComponent was never called.
     */
    public EffectContextInjector build() {
      if (component == null) {
        throw new IllegalStateException(EffectContext.class.getCanonicalName() + " must be set");
      }
      return new PanelInjectorImpl(this);
    }

    public PanelInjectorBuilder setComponent(EffectContext component) {
      // Rejects null at once with NullPointerException and returns the builder for chaining.
      this.component = Preconditions.checkNotNull(component);
      return this;
    }
  }
}
