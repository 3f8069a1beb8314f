/*
 * Renders one face style entry, inflated from layout_face_style_item, as an icon, a label, an
 * editing-tip icon and a clickable empty area. bind and applySelected repaint the icon and text
 * colour from the stored resources, and setItemEnable fades disabled items. refreshSelectionState
 * sets the views' selected flag only when the item is selected, enabled and the current filter
 * type is 10001. Touches on enabled items give alpha press feedback.
 */
package com.lemon.faceu.filter.facedecorate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.FilterConfig;
import com.lemon.faceu.libfilter.R;

public class FaceStyleItemView extends RelativeLayout {
    private ImageView iconView;
    private TextView textView;
    private ImageView editingTipView;
    /**
     * Defaults to false. Until setItemEnable(true) runs, the tip stays hidden, no selected state
     * is shown and touches give no feedback.
     */
    private boolean enabled;
    private View mEmptyView;
    private boolean selected;
    private int normalIconRes;
    private int selectedIconRes;
    private int normalTextColorRes;
    private int selectedTextColorRes;
    private long faceStyleId;

    public FaceStyleItemView(@NonNull Context context) {
        this(context, null);
    }

    public FaceStyleItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceStyleItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_face_style_item, this);
        this.iconView = (ImageView) view.findViewById(R.id.iv_face_style);
        this.textView = (TextView) view.findViewById(R.id.tv_face_style);
        this.mEmptyView = view.findViewById(R.id.view_empty);
        this.editingTipView = (ImageView) view.findViewById(R.id.iv_face_editing_tip);
    }

    /**
     * Paints from the selected argument but does not store it in the selected field, so
     * refreshSelectionState still uses the last setItemSelected value. The resource ids are kept
     * for applySelected, which needs bind to have run first.
     */
    public void bind(boolean selected, long styleId, int normalIconRes, int selectedIconRes, int normalTextColorRes, int selectedTextColorRes, String text) {
        this.faceStyleId = styleId;
        this.normalIconRes = normalIconRes;
        this.selectedIconRes = selectedIconRes;
        this.normalTextColorRes = normalTextColorRes;
        this.selectedTextColorRes = selectedTextColorRes;
        iconView.setImageResource(selected ? selectedIconRes : normalIconRes);
        textView.setTextColor(selected ? getResources().getColorStateList(selectedTextColorRes) :
            getResources().getColorStateList(normalTextColorRes));
        textView.setText(text);
    }

    public void setEmptyViewOnClkLsn(View.OnClickListener listener) {
        mEmptyView.setOnClickListener(listener);
    }

    /**
     * Paints the same way as bind, using the stored resource ids, then syncs the views' selected
     * flag.
     */
    public void applySelected(boolean selected) {
        iconView.setImageResource(selected ? selectedIconRes : normalIconRes);
        textView.setTextColor(selected ? getResources().getColorStateList(selectedTextColorRes) :
            getResources().getColorStateList(normalTextColorRes));
        refreshSelectionState();
    }

    public void setItemSelected(boolean selected) {
        this.selected = selected;
        // The tip is GONE when the item is unselected. When selected but the base level is 0 or
        // the item is disabled, it is INVISIBLE, which keeps the tip's space in the layout.
        if (!selected) {
            editingTipView.setVisibility(GONE);
        } else {
            FaceDecorateInfo faceDecorateInfo = FilterDataManager.getInstance().getFaceDecorateParams();
            // A missing params object counts as not hidden.
            boolean hide = faceDecorateInfo != null && faceDecorateInfo.getBaseLevel() == 0;
            editingTipView.setVisibility(hide || !enabled ? INVISIBLE : VISIBLE);
        }
        refreshSelectionState();
    }

    public void setItemEnable(boolean enabled) {
        this.enabled = enabled;
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
        // 0.3 alpha marks a disabled item. onInterceptTouchEvent skips its alpha changes while
        // disabled, so a touch does not overwrite this fade.
        iconView.setAlpha(enabled ? 1.0F : 0.3F);
        textView.setAlpha(enabled ? 1.0F : 0.3F);
        refreshSelectionState();
    }

    public long getFaceStyleId() {
        return faceStyleId;
    }

    public void refreshSelectionState() {
        FilterConfig currentFilterParams = FilterDataManager.getInstance().getCurrentFilterParams();
        // Only filter type 10001 shows selection, so the same item loses its highlight while
        // another filter type is current.
        boolean selectable = selected && currentFilterParams.type == 10001;
        iconView.setSelected(selectable && enabled);
        textView.setSelected(selectable && enabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled) return super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                textView.setAlpha(0.5F);
                iconView.setAlpha(0.5F);
                break;
            case MotionEvent.ACTION_UP:
                textView.setAlpha(1.0F);
                iconView.setAlpha(1.0F);
                break;
            case MotionEvent.ACTION_CANCEL:
                textView.setAlpha(1.0F);
                iconView.setAlpha(1.0F);
                break;
            default:
                break;
        }
        // Returns the superclass result, so this override only watches the events for alpha
        // feedback and does not change interception.
        return super.onInterceptTouchEvent(ev);
    }
}
