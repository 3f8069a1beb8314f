/*
 * Title bar that inflates a fixed layout, sets a background, and configures a left icon, a title,
 * a right icon and a right text from XML attributes. The left and right icons forward their clicks
 * to a BarClickListener that is read when the click happens, so it can be set after construction.
 * A type code chooses the right side: 0 hides the icon, 1 to 3 pick an icon image, and 5 swaps the
 * icon for the right text. setRightType applies the same codes at runtime.
 */
package com.lemon.faceu.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.uimodule.R;

public class MaterialTilteBar extends RelativeLayout {

    private ImageView leftIcon = null;
    private TextView titleView = null;
    private ImageView rightIcon = null;
    private TextView rightTitleView = null;

    public MaterialTilteBar(@NonNull Context context) {
        this(context, null);
    }

    public MaterialTilteBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialTilteBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 填充布局
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_material_title_bar, this);
        // These views must exist in the inflated layout; later calls use them without null checks.
        leftIcon = (ImageView) findViewById(R.id.left);
        titleView = (TextView) findViewById(R.id.title);
        rightIcon = (ImageView) findViewById(R.id.right);
        rightTitleView = (TextView) findViewById(R.id.right_submit);

        // 设置背景
        setBackgroundResource(R.drawable.titlebarbg);

        // 读取属性
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.MaterialTilteBar, defStyleAttr, 0);
        // The finally block recycles the TypedArray even if reading an attribute throws.
        try {
            String leftText = a.getString(R.styleable.MaterialTilteBar_leftText);
            String rightText = a.getString(R.styleable.MaterialTilteBar_rightText);
            int leftType = a.getInteger(R.styleable.MaterialTilteBar_leftType, 0);
            int rightType = a.getInteger(R.styleable.MaterialTilteBar_rightType, 0);

            // 设置文字
            if (!TextUtils.isEmpty(leftText)) {
                // leftText fills the title view; empty or missing text keeps the layout's default.
                titleView.setText(leftText);
            }
            if (!TextUtils.isEmpty(rightText)) {
                rightTitleView.setText(rightText);
            }

            // 设置样式
            if (leftType == 1) {
                // Any other leftType keeps the layout's default left image.
                leftIcon.setImageResource(R.drawable.nav_ic_close_b);
            }
            if (rightType == 0) {
                rightIcon.setVisibility(GONE);
            } else if (rightType == 1) {
                rightIcon.setImageResource(R.drawable.im_ic_topbar_more);
            } else if (rightType == 2) {
                rightIcon.setImageResource(R.drawable.ic_personla_center_setting);
            } else if (rightType == 3) {
                rightIcon.setImageResource(R.drawable.ic_more_n);
            } else if (rightType == 5) {
                // Type 5 hides the icon and shows the text view; codes not listed here, such as 4,
                // leave both as inflated.
                rightIcon.setVisibility(GONE);
                rightTitleView.setVisibility(VISIBLE);
            }
        } finally {
            a.recycle();
        }

        // 设置点击监听
        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so with no listener set the click is simply
                // dropped.
                if (barClickListener != null) {
                    barClickListener.onLeftClick(v);
                }
            }
        });
        rightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barClickListener != null) {
                    // Only the right icon reports onRightClick; the right text gets no listener
                    // here.
                    barClickListener.onRightClick(v);
                }
            }
        });
    }

    public void setLeftIcon(String accessibility) {
        // Passes the text to AccessibilityUtil as the left icon's content description.
        AccessibilityUtil.setContentDescription(leftIcon, accessibility);
    }

    /**
     * set title bar title
     *
     * @param title
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightTitle(String title) {
        rightTitleView.setText(title);
    }

    /**
     * Callers reach the right text through this getter, for example to attach their own click
     * handling.
     */
    public TextView getRightTitle() {
        return rightTitleView;
    }

    /**
     * 意图:
     * 点击监听内部代理:
     */
    public interface BarClickListener {
        /**
         * 当左侧按钮点击时, 代理
         *
         * @param view 点击的view
         */
        void onLeftClick(View view);

        /**
         * 当右侧按钮点击时, 代理
         *
         * @param view 点击的view
         */
        void onRightClick(View view);
    }

    private BarClickListener barClickListener = null;

    /**
     * 注册当点击时, 要处理的事情
     *
     * @param listener 监听器
     */
    public void setOnBarClickListener(BarClickListener listener) {
        this.barClickListener = listener;
    }

    public void setRightType(int rightType) {
        // Hidden first, so after this call only type 5 shows the text.
        rightTitleView.setVisibility(GONE);
        // Codes not listed below leave the icon as it was.
        if (rightType == 0) {
            rightIcon.setVisibility(GONE);
        } else if (rightType == 1) {
            rightIcon.setImageResource(R.drawable.im_ic_topbar_more);
        } else if (rightType == 2) {
            rightIcon.setImageResource(R.drawable.ic_personla_center_setting);
        } else if (rightType == 3) {
            rightIcon.setImageResource(R.drawable.public_ic_more_n);
        } else if (rightType == 5) {
            rightIcon.setVisibility(GONE);
            rightTitleView.setVisibility(VISIBLE);
        }
    }
}
