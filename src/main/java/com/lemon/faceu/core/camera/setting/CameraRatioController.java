/*
 * Shows and hides a ratio-and-grid picker (CameraRatioLayout) and keeps its settings in one
 * GridState. Each setter stores a value and pushes it to the live layout only while the picker is
 * attached. attachGridLayout inflates a new layout and replays the stored values into it. A pick
 * in the picker writes typeId and scaleType into the shared selectedRatio array, notifies the
 * OnGridValueListener and reports an analytics event.
 */
package com.lemon.faceu.core.camera.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.plugin.camera.grid.GridFactory;
import com.lemon.faceu.plugin.camera.grid.GridOption;
import com.lemon.faceu.uimodule.view.EffectsButton;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.NotchUtil;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraRatioController {

	/**
	 * Survives attach and dismiss cycles so that a freshly inflated picker can be restored;
	 * attached tells whether ratioLayout is the picker currently shown.
	 */
	private static class GridState {

		public RelativeLayout.LayoutParams positionParams;
		private boolean upClickable = true;
		private boolean multiGridClickable = true;
		/**
		 * Index 0 holds the typeId and index 1 the scaleType; only index 1 is passed to
		 * selectButton, so the default selects scaleType 1.
		 */
		private int[] selectedRatio = new int[] { 0, 1 };
		private TreeMap<Integer, List<GridOption>> gridItems;
		/**
		 * multiGridHidden, gridHidden and ratioLocked are read only in attachGridLayout, so
		 * changes made while attached show up on the next attach.
		 */
		private boolean multiGridHidden = false;
		private boolean gridHidden = false;
        private boolean ratioLocked = false;
		private boolean attached = false;
	}

	private GridState state = new GridState();

	public interface OnGridValueListener {
		public void onValueChanged(int[] values);
	}

	private OnGridValueListener gridChangeListener;
	private CameraRatioLayout ratioLayout;
	private Context mContext;

	public CameraRatioController(Context context) {
		mContext = context;
	}

	public void setOnGridChangeListener(OnGridValueListener listener) {
		gridChangeListener = listener;
	}

	/**
	 * Positions 0–4 map to icons. Position 1 depends on GridFactory.fullScreenSupported. Any other
	 * position leaves the button's background unchanged.
	 */
	public void setRatioIcon(boolean isBlackIcon, int position, EffectsButton btn) {
		int resId = 0;
		switch (position) {
		case 4:
			resId = isBlackIcon ? R.drawable.camera_ic_round_b : R.drawable.camera_ic_round_w;
			break;
		case 3:
			resId = isBlackIcon ? R.drawable.camera_ic_1_1_b : R.drawable.camera_ic_1_1_w;
			break;
		case 2:
			resId = isBlackIcon ? R.drawable.camera_ic_3_4_b : R.drawable.camera_ic_3_4_w;
			break;
		case 1:
			if (GridFactory.fullScreenSupported) {
				resId = isBlackIcon ? R.drawable.camera_ic_full_b : R.drawable.camera_ic_full_w;
			} else {
				resId = isBlackIcon ? R.drawable.camera_ic_9_16_b : R.drawable.camera_ic_9_16_w;
			}
			break;
		case 0:
			resId = isBlackIcon ? R.drawable.camera_ic_small_b : R.drawable.camera_ic_small_w;
			break;
		default:
			resId = 0;
		}

		if (resId > 0) {
			btn.setBackgroundResource(resId);
		}
	}

	public void attachGridLayout(ViewGroup parent, View selectBtn, boolean anim, boolean needMarginTop) {
		state.attached = true;
		ratioLayout = (CameraRatioLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_multi_grid, parent,
				false);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ratioLayout.getLayoutParams();
		int notchHeight = NotchUtil.getNotchHeight(parent.getContext());
		// Margins stack on the layout's inflated top margin: the notch height first, then another
		// 15.5 dp when needMarginTop is set.
		lp.topMargin += notchHeight;
		if (needMarginTop) {
			lp.topMargin += DimenUtils.dpToPx(15.5f);
		}

		ratioLayout.setLayoutParams(lp);
		parent.addView(ratioLayout);
		ratioLayout.animateShow(selectBtn, anim);
        ratioLayout.setRatioLock(state.ratioLocked);
		// The setter also writes false into state.multiGridClickable, so the later
		// setMultiGridClickAble call reapplies false, and later attaches keep it until
		// setMultiGridClickEnabled(true) is called.
		if (state.multiGridHidden || state.gridHidden) {
			setMultiGridClickEnabled(false);
		}

		ratioLayout.setMultiGridSelectCallback(new CameraRatioLayout.MultiGridSelectCallback() {
			@Override
			public void onGridSelected(int typeId, int scaleType) {
				// Writes into the stored array itself, so an array given to setSelectedRatio is
				// changed, and the listener gets that same instance every time. gridChangeListener
				// must be set before the user picks, because it is called without a null check.
				state.selectedRatio[0] = typeId;
				state.selectedRatio[1] = scaleType;
				gridChangeListener.onValueChanged(state.selectedRatio);
				reportRatioChange(scaleType);
			}
		});

		ratioLayout.setGridItems(state.gridItems, 1, true);
		ratioLayout.setUpClickAble(state.upClickable);
		ratioLayout.setMultiGridClickAble(state.multiGridClickable);

		ratioLayout.selectButton(state.selectedRatio[1]);
		ratioLayout.setPositionLayoutParams(state.positionParams);
	}

	private void reportRatioChange(int ratio) {
		JSONObject object = new JSONObject();
		try {
			object.put("click", ratioName(ratio));
			ReportManager.getInstance().reportEvent("click_setting_mode_change", object, StatsPltf
                    .TOUTIAO, StatsPltf.UM);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For example, 3 gives "1:1" and 20 gives "grid", while an unlisted value such as 7 falls back
	 * to "9:16".
	 */
	private String ratioName(int ratio) {
		switch (ratio) {
		case 4:
			return "Round";
		case 3:
			return "1:1";
		case 2:
			return "3:4";
		case 1: {
			if (GridFactory.isFullScreenSupported()) {
				return "FULL";
			}
			return "9:16";
		}
		case 0:
			return "Small";
		case 20:
			return "grid";
		default:
			return "9:16";
		}
	}

	public void dismissGridLayout(boolean anim, final CameraRatioLayout.DismissCallback callback) {
		// A second dismiss is ignored. attached is cleared at once, before the animation ends, so
		// setters called meanwhile only update the state.
		if (!state.attached)
			return;

		ratioLayout.animateDismiss(anim, new CameraRatioLayout.DismissCallback() {
			@Override
			public void onDismiss() {
				if (callback != null)
					callback.onDismiss();
			}
		});
		state.attached = false;
	}

	public void setMultiGridHidden(boolean hidden) {
		state.multiGridHidden = hidden;
	}

	public void setGridHidden(boolean hidden) {
		state.gridHidden = hidden;
	}

	public void setUpClickEnabled(boolean enabled) {
		state.upClickable = enabled;
		if (state.attached) {
			ratioLayout.setUpClickAble(state.upClickable);
		}
	}

	public void setMultiGridClickEnabled(boolean enabled) {
		state.multiGridClickable = enabled;
		if (state.attached) {
			ratioLayout.setMultiGridClickAble(state.multiGridClickable);
		}
	}

	public void setGridItems(TreeMap<Integer, List<GridOption>> gridItems) {
		state.gridItems = gridItems;
		if (state.attached) {
			ratioLayout.setGridItems(state.gridItems, 1, true);
		}
	}

	/**
	 * Stored by reference and needs at least two elements, since index 1 is read here and in
	 * attachGridLayout.
	 */
	public void setSelectedRatio(int[] selectedRatio) {
		state.selectedRatio = selectedRatio;
		if (state.attached) {
			ratioLayout.selectButton(state.selectedRatio[1]);
		}
	}

	public void setPositionLayoutParams(RelativeLayout.LayoutParams params) {
		state.positionParams = params;
		if (state.attached) {
			ratioLayout.setPositionLayoutParams(state.positionParams);
		}
	}

	/**
	 * True for 1, 2 and 3 (FULL or 9:16, 3:4, 1:1 in ratioName); 0 (Small) and 4 (Round) give
	 * false.
	 */
	public static boolean isAdjustableRatio(int scaleType)
	{
	  return scaleType == 1 || scaleType == 2 || scaleType == 3;
	}

    /**
     * Only sets the flag; the picker gets it through setRatioLock when it is next attached.
     */
    public void enableRatioLock() {
        state.ratioLocked = true;
    }

    public void disableRatioLock() {
        state.ratioLocked = false;
    }
}
