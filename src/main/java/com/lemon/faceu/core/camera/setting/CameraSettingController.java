/*
 * Coordinates the camera settings panel by keeping an in-memory SettingsHolder, the stored
 * selections and the inflated CameraSettingLayout in step through sets of listeners. Enable and
 * selection values pushed through this controller's setters go to every available view listener.
 * Selections loaded from storage or made in the panel go through SelectionForwarder to every
 * available selection listener. Listeners built on LayoutHolder report themselves available only
 * while a panel is shown, so before attachLayout these changes land only in listeners that are
 * always available, such as SettingsHolder. attachLayout then copies everything the holder has
 * collected into the new panel.
 */
package com.lemon.faceu.core.camera.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lemon.faceu.facade.R;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.NotchUtil;

import java.util.HashSet;
import java.util.Set;

public class CameraSettingController implements SettingSync.SettingsAccessor, SettingSync.AvailabilityMarker, SettingSync.ItemRegistry {
    private final Context mContext;
    private CameraSettingLayout layout;

    /**
     * Backed by a HashSet, so each listener instance is held once and the order in which listeners
     * are called is unspecified; no logic may rely on one listener running before another.
     */
    private final Set<SettingSync.ViewListener> viewListeners = new HashSet<>();
    private final Set<SettingSync.StateListener> stateListeners = new HashSet<>();
    private final Set<SettingSync.SelectionListener> selectionListeners = new HashSet<>();
    private final Set<SettingSync.AvailableItem> availableItems = new HashSet<>();

    /**
     * Always-available record of every enable flag, selection and position. The getters of this
     * controller read from here rather than from the panel.
     */
    private final SettingsHolder settingsHolder = new SettingsHolder();
    /**
     * Pushes state into the shown panel; forEachViewListener skips it while no panel is shown.
     */
    private final LayoutForwarder viewForwarder = new LayoutForwarder();
    private final SettingsGetterProxy settingsGetterProxy = new SettingsGetterProxy();
    private final AvailableItemProxy callbackProxy = new AvailableItemProxy();
    /**
     * Single entry point for selection changes, used both as the loader's listener and as the
     * panel's callback, so every source of selections reaches the same listeners.
     */
    private final SelectionForwarder selectionForwarder = new SelectionForwarder();
    private final SettingsLoader settingsLoader = new SettingsLoader();

    public CameraSettingController(Context context) {
        mContext = context;

        // Every listener must be registered before reloadSettings at the end of the constructor,
        // because that first reload always pushes the stored selections and a listener added later
        // would miss them.
        addViewListener(settingsHolder);
        addViewListener(viewForwarder);

        addViewListener(new ExtraViewListener());

        addAvailableItem(new FaceStyleItem());

        addSelectionListener(settingsHolder);
        // SettingsWriter also receives that initial push, so the values just read from storage are
        // written back and flushed once during construction.
        addSelectionListener(new SettingsWriter());

        addSelectionListener(new ExtraSelectionListener());

        // The loader has no listener until this call, and the reloadSettings call below needs one
        // to push into.
        settingsLoader.setSelectionListener(selectionForwarder);
        reloadSettings();
    }

    public void attachLayout(ViewGroup parentLayout, View viewToAttachTo, boolean attachPositionAboveView, CameraSettingLayout.ShowListener callback, boolean extraMargin) {
        // Inflated against the parent but not attached, so the layout params are generated for the
        // parent's type and can be adjusted before addView; the cast to MarginLayoutParams relies
        // on this.
        layout = (CameraSettingLayout) LayoutInflater.from(mContext).inflate(R.layout.rl_camera_setting_content, parentLayout, false);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        // Moves the panel down by the notch height. For example, an inflated top margin of 20 px
        // with an 80 px notch becomes 100 px, and 15.5 dp converted to pixels is added on top when
        // extraMargin is set.
        int statusBarHeight = NotchUtil.getNotchHeight(parentLayout.getContext());
        marginLayoutParams.topMargin = marginLayoutParams.topMargin + statusBarHeight;
        if (extraMargin) {
            marginLayoutParams.topMargin += DimenUtils.dpToPx(15.5f);
        }
        layout.setLayoutParams(marginLayoutParams);
        parentLayout.addView(layout);

        // Must come before every step below: the proxies and the forwarder all dereference the
        // static LayoutHolder.layout, and marking the panel shown makes viewForwarder available to
        // later broadcasts.
        LayoutHolder.show(layout);

        layout.showWithAnimation(viewToAttachTo, attachPositionAboveView, callback);
        // Selections made in the panel now go through selectionForwarder, so a toggle updates
        // settingsHolder, is persisted by SettingsWriter and reaches the other selection
        // listeners.
        settingsGetterProxy.addSelectionListener(selectionForwarder);

        callbackProxy.addAvailableItem(new AlwaysAvailableItem());

        // Replays all state gathered while no panel was shown. copySettings calls viewForwarder
        // directly, without going through the availability check.
        SettingSync.copySettings(settingsHolder, viewForwarder);
    }

    /**
     * Starts the dismissal and marks the panel gone at once rather than when the animation ends,
     * so view broadcasts stop reaching viewForwarder immediately. Calling it while no panel is
     * shown does nothing.
     */
    public void hideLayout(boolean needAnim, final CameraSettingLayout.DismissListener callback) {
        if (!LayoutHolder.isShowing()) {
            return;
        }

        // The wrapper lets callers pass null for callback.
        LayoutHolder.layout.dismissWithAnimation(needAnim, new CameraSettingLayout.DismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });

        // Also clears the static layout, while this controller's own layout field keeps the last
        // inflated panel.
        LayoutHolder.disable();
    }

    /**
     * The first call records the user key and pushes the stored states. Later calls push only
     * when the current user id differs.
     */
    public void reloadSettings() {
        settingsLoader.reload();
    }

    public void addStateListener(SettingSync.StateListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Each setter of this kind wraps the value in a ViewAction and hands it to every available
     * view listener. SettingsWriter is not a view listener, so values set this way are not
     * persisted by it.
     */
    @Override
    public void setSettingEnable(final boolean enable) {
        forEachViewListener(new ViewAction() {
            @Override
            public void apply(SettingSync.ViewListener listener) {
                listener.setSettingEnable(enable);
            }
        });
    }

    public void addViewListener(SettingSync.ViewListener listener) {
        viewListeners.add(listener);
    }

    /**
     * Read from settingsHolder, so the answer holds whether or not a panel is shown.
     */
    @Override
    public boolean isSettingEnabled() {
        return settingsHolder.isSettingEnabled();
    }

    /**
     * Selections set through these view setters reach settingsHolder and the shown panel without
     * passing through selectionForwarder.
     */
    @Override
    public void setLightSelected(final boolean lightSelected) {
        forEachViewListener(new ViewAction() {
            @Override
            public void apply(SettingSync.ViewListener listener) {
                listener.setLightSelected(lightSelected);
            }
        });
    }

    @Override
    public void setLightEnable(final boolean enable) {
        forEachViewListener(new ViewAction() {
            @Override
            public void apply(SettingSync.ViewListener listener) {
                listener.setLightEnable(enable);
            }
        });
    }

    @Override
    public void setGridLineEnable(final boolean enable) {
        forEachViewListener(new ViewAction() {
            @Override
            public void apply(SettingSync.ViewListener listener) {
                listener.setGridLineEnable(enable);
            }
        });
    }

    @Override
    public boolean isLightEnabled() {
        return settingsHolder.isLightEnabled();
    }

    @Override
    public void setLightSoft(final boolean isSoft) {
        forEachViewListener(new ViewAction() {
            @Override
            public void apply(SettingSync.ViewListener listener) {
                listener.setLightSoft(isSoft);
            }
        });
    }

    @Override
    public boolean isLightSoftEnabled() {
        return settingsHolder.isLightSoftEnabled();
    }

    @Override
    public void setTouchModeEnable(final boolean enable) {
        forEachViewListener(new ViewAction() {
            @Override
            public void apply(SettingSync.ViewListener listener) {
                listener.setTouchModeEnable(enable);
            }
        });
    }

    @Override
    public boolean isTouchModeEnabled() {
        return settingsHolder.isTouchModeEnabled();
    }

    @Override
    public void setTouchModeSelected(final boolean touchModeSelected) {
        forEachViewListener(new ViewAction() {
            @Override
            public void apply(SettingSync.ViewListener listener) {
                listener.setTouchModeSelected(touchModeSelected);
            }
        });
    }

    @Override
    public void setTimeLapseEnable(final boolean enable) {
        forEachViewListener(new ViewAction() {
            @Override
            public void apply(SettingSync.ViewListener listener) {
                listener.setTimeLapseEnable(enable);
            }
        });
    }

    @Override
    public boolean isTimeLapseEnabled() {
        return settingsHolder.isTimeLapseEnabled();
    }

    @Override
    public boolean isGridLineEnabled() {
        return settingsHolder.isGridLineEnabled();
    }

    @Override
    public void setTimeLapseSelected(final boolean timelapseSelected) {
        forEachViewListener(new ViewAction() {
            @Override
            public void apply(SettingSync.ViewListener listener) {
                listener.setTimeLapseSelected(timelapseSelected);
            }
        });
    }

    @Override
    public void setHDCaptureSelected(boolean selected) {

    }

    @Override
    public void setAutoSaveSelected(final boolean autoSaveSelected) {
        forEachViewListener(new ViewAction() {
            @Override
            public void apply(SettingSync.ViewListener listener) {
                listener.setAutoSaveSelected(autoSaveSelected);
            }
        });
    }

    /**
     * The same params object is handed to every listener. settingsHolder keeps it so it can be
     * replayed into the next panel.
     */
    @Override
    public void setPositionLayoutParams(final RelativeLayout.LayoutParams positionLayoutParams) {
        forEachViewListener(new ViewAction() {
            @Override
            public void apply(SettingSync.ViewListener listener) {
                listener.setPositionLayoutParams(positionLayoutParams);
            }
        });
    }

    @Override
    public RelativeLayout.LayoutParams getPositionLayoutParams() {
        return settingsHolder.getPositionLayoutParams();
    }

    public void addSelectionListener(SettingSync.SelectionListener listener) {
        selectionListeners.add(listener);
    }

    /**
     * The selection getters answer from settingsHolder, which is filled from storage at
     * construction and then by every forwarded selection.
     */
    @Override
    public boolean getTouchModeSelected() {
        return settingsHolder.getTouchModeSelected();
    }

    @Override
    public boolean getLightSelected() {
        return settingsHolder.getLightSelected();
    }

    @Override
    public boolean getTimeLapseSelected() {
        return settingsHolder.getTimeLapseSelected();
    }

    @Override
    public boolean getAutoSaveSelected() {
        return settingsHolder.getAutoSaveSelected();
    }

    @Override
    public boolean getHDCaptureSelected() {
        return settingsHolder.getHDCaptureSelected();
    }

    public void addAvailableItem(SettingSync.AvailableItem item) {
        availableItems.add(item);
    }

    /**
     * Skips any listener whose isAvailable is false, which for viewForwarder means no panel is
     * shown; without this check, calls would reach a null static layout.
     */
    private void forEachViewListener(ViewAction action) {
        for (SettingSync.ViewListener listener :
                viewListeners) {
            if (!listener.isAvailable()) {
                continue;
            }

            action.apply(listener);
        }
    }

    /**
     * Applies the same availability filter as forEachViewListener, here to the selection listeners
     * that SelectionForwarder feeds.
     */
    private void forEachSelectionListener(SelectionAction action) {
        for (SettingSync.SelectionListener listener :
                selectionListeners) {
            if (!listener.isAvailable()) {
                continue;
            }

            action.apply(listener);
        }
    }

    /**
     * Uses the field set by attachLayout, so the call is ignored before the first attach but still
     * applies to the last panel after hideLayout.
     */
    public void setCameraHqConfigGetter(CameraSettingLayout.HqCaptureConfig getter) {
        if(layout == null){
            return;
        }

        layout.setGetCameraHqConfig(getter);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * One-call callback that lets each setter supply only the call to make, while
     * forEachViewListener does the iteration and filtering.
     */
    private interface ViewAction {
        void apply(SettingSync.ViewListener listener);
    }

    private interface SelectionAction {
        void apply(SettingSync.SelectionListener listener);
    }

    /**
     * Sends each selection to every available selection listener. Both the loader and the panel
     * call it directly.
     */
    private class SelectionForwarder implements SettingSync.SelectionListener {
        @Override
        public void setTouchModeSelected(final boolean isSelected) {
            forEachSelectionListener(new SelectionAction() {
                @Override
                public void apply(SettingSync.SelectionListener listener) {
                    listener.setTouchModeSelected(isSelected);
                }
            });
        }

        @Override
        public void setHDCaptureSelected(final boolean isSelected) {
            forEachSelectionListener(new SelectionAction() {
                @Override
                public void apply(SettingSync.SelectionListener listener) {
                    listener.setHDCaptureSelected(isSelected);
                }
            });
        }

        @Override
        public void setLightSelected(final boolean boo) {
            forEachSelectionListener(new SelectionAction() {
                @Override
                public void apply(SettingSync.SelectionListener listener) {
                    listener.setLightSelected(boo);
                }
            });
        }

        @Override
        public void setTimeLapseSelected(final boolean isSelected) {
            forEachSelectionListener(new SelectionAction() {
                @Override
                public void apply(SettingSync.SelectionListener listener) {
                    listener.setTimeLapseSelected(isSelected);
                }
            });
        }

        @Override
        public void setAutoSaveSelected(final boolean autoSaveSelected) {
            forEachSelectionListener(new SelectionAction() {
                @Override
                public void apply(SettingSync.SelectionListener listener) {
                    listener.setAutoSaveSelected(autoSaveSelected);
                }
            });
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    /**
     * Item that is always available, passed to the panel in attachLayout through callbackProxy.
     */
    private class AlwaysAvailableItem implements SettingSync.AvailableItem {
        @Override
        public boolean isAvailable() {
            return true;
        }
    }
}
