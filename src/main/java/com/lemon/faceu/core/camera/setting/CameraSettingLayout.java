/*
 * A camera quick-settings panel with light, touch mode, time lapse, guideline, a settings entry,
 * and auto-save and HD capture switches. onFinishInflate binds the child views, sets their
 * starting state and installs handlers. Each handler updates its view and then forwards the new
 * value to the SelectionListener from setCallback; some handlers also store the value, post an
 * EventBus event or report analytics. The SettingSync methods let other code push enable and
 * selected states in and read them back. showWithAnimation and dismissWithAnimation grow the panel
 * from below a base view and shrink it away, removing it from its parent.
 */
package com.lemon.faceu.core.camera.setting;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.maya_faceu_android.service_app_settings.ISettingsService;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.database.StorageManager;
import com.lemon.faceu.common.events.CameraPreviewSizeEvent;
import com.lemon.faceu.common.events.GuideLineEvent;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.compatibility.SvrDeviceInfo;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.plugin.camera.hqcapture.HqTakePictureHelper;
import com.lemon.faceu.sdk.utils.SdkUtils;
import com.lemon.faceu.setting.AppSettingsActivity;
import com.lemon.faceu.uimodule.anim.Interpolators;
import com.lemon.faceu.uimodule.view.SpringButton;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.thread.event.EventBus;

import java.util.HashMap;

public class CameraSettingLayout extends RelativeLayout implements SettingSync.StateListener, SettingSync.ViewListener,
        SettingSync.ItemRegistry, SettingSync.SelectedStateReader {

	/**
	 * Read once at construction; showWithAnimation multiplies the pivot by mWidth over the current
	 * screen width, which cancels out while the screen width is unchanged.
	 */
	private int mWidth = ViewUtils.getScreenWidth();
	private SpringButton touchModeButton;
	private SpringButton timeLapseButton;
	private SpringButton lightButton;
	private SpringButton settingsButton;
	private SpringButton gridLineButton;
	private ToggleButton autoSaveSwitch;
    private ToggleButton hdCaptureSwitch;
    /**
     * Used without a null check in every handler, so setCallback must run before the panel can be
     * clicked.
     */
    private SettingSync.SelectionListener callback;
    private HqCaptureConfig hqCaptureConfig;

    public CameraSettingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		touchModeButton = (SpringButton) findViewById(R.id.sb_touch);
		timeLapseButton = (SpringButton) findViewById(R.id.sb_time_lapse);
		lightButton = (SpringButton) findViewById(R.id.sb_light);
		settingsButton = (SpringButton) findViewById(R.id.sb_settings);
		gridLineButton = (SpringButton) findViewById(R.id.sb_guide_line);
        View backgroundView = findViewById(R.id.background_view);
        View hdCaptureItem = findViewById(R.id.hd_capture_item);
		autoSaveSwitch = (ToggleButton) findViewById(R.id.toggle_btn_autosave_switch);
        hdCaptureSwitch = (ToggleButton) findViewById(R.id.toggle_btn_hdcapture_switch);

		// Starting state: the settings entry is dimmed and unclickable until
		// setSettingEnable(true) is called, and light, touch mode and time lapse are unselected.
		setSettingEnable(false);
		setTouchModeSelected(false);
		setLightSelected(false);
        setTimeLapseSelected(false);

		lightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean toSetSelectState = !lightButton.isSelected();
				setLightSelected(toSetSelectState);
				callback.setLightSelected(toSetSelectState);
			}
		});

		touchModeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean toSetSelectState = !touchModeButton.isSelected();
				setTouchModeSelected(toSetSelectState);

				// The tag flips on every click, apart from setTouchModeSelected. Starting with no
				// tag and unselected, the tag is non-null exactly when the last click selected the
				// button, and setTouchModeEnable(true) relies on that.
				if (touchModeButton.getTag() != null) {
					touchModeButton.setTag(null);
				} else {
					touchModeButton.setTag(new Object());
				}
				callback.setTouchModeSelected(toSetSelectState);
			}
		});

		timeLapseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean toSetSelectState = !timeLapseButton.isSelected();
				setTimeLapseSelected(toSetSelectState);
				callback.setTimeLapseSelected(toSetSelectState);
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                boolean getCameraHqConfigEnable = false;
                boolean userSwitchHqCaptureEnable = false;

                // With no HqCaptureConfig set, both HQ extras are sent as false.
                if (hqCaptureConfig != null) {
                    getCameraHqConfigEnable = hqCaptureConfig.isHqConfigEnabled();
                    userSwitchHqCaptureEnable = hqCaptureConfig.isUserSwitchHqEnabled();
                }

                ReportManager.getInstance().reportEvent("camera_click_setting", StatsPltf.TOUTIAO,
                        StatsPltf.UM);

                Intent intent = new Intent(getContext(), AppSettingsActivity.class);
                intent.putExtra("enter_source", ISettingsService.EnterSource.Recorder);
                intent.putExtra("hq_capture_config_enable", getCameraHqConfigEnable);
                intent.putExtra("user_switch_hq_capture", userSwitchHqCaptureEnable);
                getContext().startActivity(intent);
            }
        });

        autoSaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While an "auto_save" permission request is running, the change is dropped:
                // nothing is stored, reported or forwarded, and the checked state can then differ
                // from the selected flag that getAutoSaveSelected returns.
                if (PermissionChecker.isRequesting("auto_save")) {
                    return;
                }

                // setChecked with the value the switch already holds does not fire this listener
                // again, so syncing here does not recurse.
                setAutoSaveSelected(isChecked);
                AutoSaveHelper.setAutoSave(isChecked);

                callback.setAutoSaveSelected(isChecked);
            }
		});

		gridLineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean toSetSelectState = !gridLineButton.isSelected();
				gridLineButton.setSelected(toSetSelectState);
				int sysValue = toSetSelectState ? 1 : 0;
				String status = toSetSelectState ? "on" : "off";
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("status", status);
				ReportManager.getInstance().reportEvent("click_action_guide_line_option", map, StatsPltf.TOUTIAO);
				// Stored as 1 or 0 and flushed at once; the same key, defaulting to 0 (off), sets
				// the button's state below when the layout inflates.
				KVSysConfigStorage.getInstance().setInt("sys_camera_composition", sysValue);
				KVSysConfigStorage.getInstance().flush();
				EventBus.getInstance().post(new GuideLineEvent(toSetSelectState));
			}
		});

		boolean isGuideLineOpen = KVSysConfigStorage.getInstance().getInt("sys_camera_composition", 0) == 1;
		gridLineButton.setSelected(isGuideLineOpen);

        int hqCaptureLevel = SvrDeviceInfo.cameraConfig.hqCaptureLevel;
        boolean isHqCaptureConfigEnabled = HqTakePictureHelper.isHqCaptureConfigEnabled();

        // The HD switch gets a handler only when the SDK check passes, hqCaptureLevel is above 0
        // and HQ capture is enabled in config. Otherwise the row is hidden and the background is
        // shortened by 60 dp.
        if (SdkUtils.isSupported(getContext()) && hqCaptureLevel > 0 && isHqCaptureConfigEnabled) {

            hdCaptureSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ToggleButton flips its checked state before click listeners run, so this
                    // already reads the new value.
                    boolean toSetSelectState = hdCaptureSwitch.isChecked();
                    setHDCaptureSelected(toSetSelectState);

                    if (toSetSelectState) {
                        showHdTip();
                    }
                    callback.setHDCaptureSelected(toSetSelectState);
                    // Writes 1 under key 20237 on every click, whichever way the switch moved.
                    StorageManager.getInstance().getPrefStore().setInt(20237, 1);
                    EventBus.getInstance().post(new CameraPreviewSizeEvent());
                    ReportManager.getInstance().reportSwitch("click_high_resolution_switch", toSetSelectState);
                }
            });
        } else {

            hdCaptureItem.setVisibility(GONE);
            ViewGroup.LayoutParams lp = backgroundView.getLayoutParams();
            lp.height = lp.height - ViewUtils.dpToPx(60.0f);
            backgroundView.setLayoutParams(lp);
        }

        AccessibilityUtil.setAccessibilityText(lightButton, "switch light");
        AccessibilityUtil.setAccessibilityText(touchModeButton, "touch");
        AccessibilityUtil.setAccessibilityText(timeLapseButton, "time lapse");
        AccessibilityUtil.setAccessibilityText(gridLineButton, "guideline");
        AccessibilityUtil.setAccessibilityText(settingsButton, "camera setting");
        AccessibilityUtil.setAccessibilityText(autoSaveSwitch, "auto save");
        AccessibilityUtil.setAccessibilityText(hdCaptureSwitch, "hd_quality");
	}

	@Override
	public void setSettingEnable(boolean enable) {
		// Disabled controls are dimmed to 0.3 alpha and made unclickable; the other enable setters
		// follow the same pattern.
		float alpha = enable ? 1.0f : 0.3f;
		settingsButton.setAlpha(alpha);
		settingsButton.setClickable(enable);
	}

	@Override
	public void setLightEnable(boolean enable) {
		float alpha = enable ? 1.0f : 0.3f;
        lightButton.setAlpha(alpha);
        lightButton.setClickable(enable);
	}

	@Override
	public void setLightSelected(boolean isSelected) {
		lightButton.setSelected(isSelected);
	}

	@Override
	public boolean getLightSelected() {
		return lightButton.isSelected();
	}

	@Override
	public void setLightSoft(boolean isSoft) {
		// Swaps both the icon selector and the description between the front-camera flash pair and
		// the regular flash pair; the selected state is kept.
		if (isSoft) {
			lightButton.setIconId(R.drawable.camera_front_flash_light_selector);
			lightButton.setDescription(R.string.str_front_camera_flash);
		} else {
			lightButton.setIconId(R.drawable.camera_flash_light_selector);
			lightButton.setDescription(R.string.str_flash);
		}
	}

	@Override
	public void setTouchModeEnable(boolean enable) {
		// Disabling forces the button off but keeps the tag, so re-enabling reselects it only if
		// the user's last click turned it on.
		if (enable) {
			touchModeButton.setClickable(true);
			touchModeButton.setAlpha(1f);
			if (touchModeButton.getTag() != null) {
				touchModeButton.setSelected(true);
			}
		} else {
			touchModeButton.setClickable(false);
			touchModeButton.setAlpha(0.3f);
			touchModeButton.setSelected(false);
		}
	}

	@Override
	public void setTouchModeSelected(boolean isSelected) {
		touchModeButton.setSelected(isSelected);
	}

	@Override
	public boolean getTouchModeSelected() {
		return touchModeButton.isSelected();
	}

	@Override
	public void setTimeLapseEnable(boolean enable) {
		timeLapseButton.setClickable(enable);
		float alpha = enable ? 1.0f : 0.3f;
		timeLapseButton.setAlpha(alpha);
	}

	@Override
	public void setGridLineEnable(boolean isEnable) {
		gridLineButton.setClickable(isEnable);
		float alpha = isEnable ? 1.0f : 0.3f;
		gridLineButton.setAlpha(alpha);
		// The event carries the enable flag combined with the button's selected state, and is
		// posted on every call.
		EventBus.getInstance().post(new GuideLineEvent(isEnable && gridLineButton.isSelected()));
	}

	@Override
	public void setTimeLapseSelected(boolean isSelected) {
		timeLapseButton.setSelected(isSelected);
	}

	@Override
	public boolean getTimeLapseSelected() {
		return timeLapseButton.isSelected();
	}

	@Override
	public void setAutoSaveSelected(boolean isSelected) {
		autoSaveSwitch.setSelected(isSelected);
        autoSaveSwitch.setChecked(isSelected);
    }

    @Override
    public void setHDCaptureSelected(boolean isSelected) {
        hdCaptureSwitch.setSelected(isSelected);
        hdCaptureSwitch.setChecked(isSelected);
    }

	@Override
	public boolean getAutoSaveSelected() {
		return autoSaveSwitch.isSelected();
	}

    @Override
    public boolean getHDCaptureSelected() {
        return hdCaptureSwitch.isSelected();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    public void onSettingChanged(SettingSync.AvailableItem item) {

    }

    public interface ShowListener {
		void onShown();
	}

	@Override
	public void setPositionLayoutParams(RelativeLayout.LayoutParams params) {
		// Null params leave the current layout params in place.
		if (params == null) {
			return;
		}
		this.setLayoutParams(params);
	}

	public void setCallback(SettingSync.SelectionListener callback) {
		this.callback = callback;
	}

	public void showWithAnimation(View baseView, boolean isAnim, final ShowListener listener) {
		// Clears any running animation first. The panel scales from 0 and fades from 0.6 to 1 over
		// 200 ms, growing down from its top edge. The listener runs when the animation ends, or at
		// once when isAnim is false.
		clearAnimation();
		if (isAnim) {
			int[] location = new int[2];
			baseView.getLocationOnScreen(location);
			Rect rect = new Rect();
			baseView.getLocalVisibleRect(rect);
			// The pivot is in this view's own coordinates, and the half width is an integer
			// division done before the cast. For example, baseView at screen x 500 with a 100 px
			// visible width on a 1080 px screen gives (500 + 50) / 1080 * 1080 = 550.
			float px = (float) (location[0] + rect.width() / 2) / ViewUtils.getScreenWidth() * mWidth;
			setPivotX(px);
			setPivotY(0);

			AnimatorSet set = new AnimatorSet();
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 0f, 1.0f);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 0f, 1.0f);
			ObjectAnimator showAlpha = ObjectAnimator.ofFloat(this, "alpha", 0.6f, 1.0f);
			set.setDuration(200);
			set.setInterpolator(Interpolators.easeOut());
			set.play(scaleX).with(scaleY).with(showAlpha);
			set.addListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					if (listener != null) {
						listener.onShown();
					}
				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}
			});

			set.start();

		} else {
			if (listener != null) {
				listener.onShown();
			}
		}
	}

	public interface DismissListener {
		void onDismiss();
	}

	public void dismissWithAnimation(boolean isAnim, final DismissListener listener) {
		// On both paths the panel is removed from its parent before the listener runs; the
		// animated path first shrinks it to 0 and fades it to 0.6 over 200 ms.
		clearAnimation();
		if (isAnim) {
			AnimatorSet set = new AnimatorSet();
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0);
			ObjectAnimator hideAlpha = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.6f);
			set.setDuration(200);
			set.setInterpolator(Interpolators.easeIn());
			set.play(scaleX).with(scaleY).with(hideAlpha);
			set.addListener(new AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {

				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					removeFromParent();
					if (listener != null) {
						listener.onDismiss();
					}
				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}
			});

			set.start();

		} else {
			removeFromParent();
			if (listener != null) {
				listener.onDismiss();
			}
		}
	}

	private void removeFromParent() {
		ViewGroup parent = (ViewGroup) getParent();
		// A panel with no parent is left as it is, so dismissing a detached panel still calls the
		// listener.
		if (parent != null) {
			parent.removeView(this);
		}
	}

    /**
     * hdTipShowing stays true from showHdTip until the fade-out ends; hdTipView is built once and
     * reused.
     */
    private boolean hdTipShowing = false;
    private TextView hdTipView = null;

    private void showHdTip() {

        // Clicks while the tip is up or fading out neither add it twice nor start another timer.
        if (hdTipShowing) {
            return;
        }
        hdTipShowing = true;
        if (hdTipView == null) {
            TextView tipView = new TextView(getContext());
            tipView.setBackgroundResource(R.drawable.blue_round_rect_background);
            tipView.setText(R.string.basis_platform_high_definition_display_sub_title);
            tipView.setTextColor(Color.WHITE);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tipView.setGravity(Gravity.CENTER_VERTICAL);
            tipView.setPadding(ViewUtils.dpToPx(25.5f), ViewUtils.dpToPx(12.0f), 0, ViewUtils.dpToPx(12.0f));
            hdTipView = tipView;
        }

        // Added as a child of this layout, 8 dp below the panel's current height, spanning the
        // width minus 15.5 dp on each side.
        int topMargin = getHeight() + ViewUtils.dpToPx(8.0f);
        int sideMargin = ViewUtils.dpToPx(15.5f);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        lp.rightMargin = sideMargin;
        lp.leftMargin = sideMargin;
        addView(hdTipView, lp);
        hdTipView.setAlpha(0.f);
        hdTipView.animate().withLayer().alpha(1.f).setDuration(300).start();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideHdTip();
            }
        }, 3000);
    }

    private void hideHdTip() {
        // Does nothing if the tip was never shown.
        if (!hdTipShowing || hdTipView == null) {
            return;
        }
        hdTipView.animate().withLayer().alpha(0.f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The flag clears only after the 300 ms fade-out, so a show asked for during the
                // fade is ignored.
                hdTipShowing = false;
                removeView(hdTipView);
            }
        }).start();
    }

    public void setGetCameraHqConfig(HqCaptureConfig hqCaptureConfig) {
        this.hqCaptureConfig = hqCaptureConfig;
    }

    /**
     * Supplies the two flags that the settings button passes to AppSettingsActivity as
     * hq_capture_config_enable and user_switch_hq_capture.
     */
    public static interface HqCaptureConfig {
        boolean isHqConfigEnabled();

        boolean isUserSwitchHqEnabled();
    }
}
