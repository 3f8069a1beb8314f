/*
 * Image view that paints a watermark label near its bottom edge, over the normal image. Margins,
 * text size and icon width are read from app resources at construction. setIcon and setDrawText
 * change what is drawn and request a redraw. With an icon, the icon and text are drawn
 * left-aligned and the text is cut to the manager's maximum width. Without an icon, the text is
 * centred horizontally.
 */
package com.lemon.faceu.business.decorate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lemon.faceu.common.R;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.utlis.WaterMarkManager;

/**
 * 用来显示水印效果
 */
public class WaterMarkImageView extends AppCompatImageView {

    private float bottomMargin;
    private float iconMargin;
    private Paint textPaint;
    private Paint iconPaint;
    private float mTextSize;
    private float iconLeftMargin;
    /**
     * Holds a scaled copy of the bitmap given to setIcon, iconWidth pixels wide with its aspect
     * ratio kept, or null.
     */
    private Bitmap icon;
    private int iconWidth;
    private String drawText;

    public WaterMarkImageView(Context context) {
        this(context, null);
    }

    public WaterMarkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterMarkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These dimensions are read through the AppSettings context, not the constructor's
        // context.
        bottomMargin = AppSettings.getInstance().getContext().getResources()
                .getDimension(R.dimen.watermark_text_margin_bottom);
        iconMargin = AppSettings.getInstance().getContext().getResources()
                .getDimension(R.dimen.watermark_text_margin_icon);
        mTextSize = AppSettings.getInstance().getContext().getResources()
                .getDimension(R.dimen.watermark_text_size);
        iconLeftMargin = AppSettings.getInstance().getContext().getResources()
                .getDimension(R.dimen.watermark_icon_left_margin);
        iconWidth = (int) AppSettings.getInstance().getContext().getResources()
                .getDimension(R.dimen.watermark_icon_width);
        drawText = "";
        init(context);
    }

    private void init(Context context) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(mTextSize);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(getContext().getResources().getColor(com.lemon.faceu.uimodule.R.color.watermark_text_color));
        int shadowColor = context.getResources().getColor(com.lemon.faceu.uimodule.R.color.black_forty_percent);
        textPaint.setShadowLayer(context.getResources().getDimension(com.lemon.faceu.uimodule.R.dimen.watermark_text_shadow_radius), 0, 0, shadowColor);

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 0xdf is 223 of 255, so the icon is drawn at about 87 percent opacity.
        iconPaint.setAlpha(0xdf);
    }

    /**
     * 设置水印图标，非空时按图标宽度缩放
     */
    public void setIcon(Bitmap icon) {
        if (icon != null) {
            // Both axes are scaled by the same factor, keeping the aspect ratio. For example, a
            // 200x100 icon with iconWidth 60 gives ratio 2.0, scaledHeight 30 and a scale of 0.3
            // on each axis.
            float ratio = (float) icon.getWidth() / icon.getHeight();
            int scaledHeight = (int) (iconWidth / ratio);
            Matrix matrix = new Matrix();
            matrix.setScale((float) iconWidth / icon.getWidth(), (float) scaledHeight / icon.getHeight());
            this.icon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
        } else {
            this.icon = null;
        }
        invalidate();
    }

    public void setDrawText(String name) {
        this.drawText = name;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The text baseline sits bottomMargin above the bottom edge and is moved down by the
        // font's descent.
        float baseLine = getHeight() - bottomMargin + textPaint.getFontMetrics().descent;

        if (!TextUtils.isEmpty(drawText)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Letter spacing is reset on each draw because the paint is reused and the no-icon
                // branch may have set it to 0.1.
                textPaint.setLetterSpacing(0);
            }
            if (icon != null) {
                //若图标非空，显示图标 | 文本
                float dLeft = iconLeftMargin;
                // Places the icon so its bottom sits half a descent below the baseline, lining it
                // up with the text.
                canvas.drawBitmap(icon, dLeft,
                        baseLine - icon.getHeight() + textPaint.getFontMetrics().descent / 2, iconPaint);
                // breakText returns how many characters fit the maximum width. The text keeps
                // three fewer and gets "..." added, so if 20 fit, the first 17 are kept. The
                // shortened text is stored back into drawText, so later draws reuse it.
                if (textPaint.measureText(drawText) > WaterMarkManager.watermarkMaxWidth) {
                    int willDraw = textPaint.breakText(drawText, true, WaterMarkManager.watermarkMaxWidth, null);
                    drawText = drawText.substring(0, willDraw - 3) + "...";
                }
                canvas.drawText(drawText, dLeft + iconMargin + icon.getWidth(), baseLine, textPaint);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if ("CAMERA".equals(drawText)) {
                        // Extra spacing of 0.1 em is applied only when the text is exactly
                        // "CAMERA".
                        textPaint.setLetterSpacing(0.1f);
                    }
                }
                // Centres the text: for a view 1080 px wide and text 300 px wide, drawing starts
                // at x = 390.
                float baseX = (getWidth() - textPaint.measureText(drawText, 0, drawText.length())) / 2;
                canvas.drawText(drawText, baseX, baseLine, textPaint);
            }
        }
    }
}
