/*
 * Draws one anti-aliased ring centred in the view: mode 1 gives a white ring with a dark shadow,
 * any other mode a grey ring with no shadow. onDraw is the only place the mode is read, so callers
 * must invalidate after setMode.
 */
package com.ss.android.eyeu.common.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.bytedance.article.common.utility.UIUtils;

public class CircleTabView extends View {

    // 1: white ring with shadow, otherwise grey ring
    private int mode = 1;
    private Paint paint;
    private float strokeWidth ;
    private Context context;
    private float centerX;
    private float centerY;

    public CircleTabView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        this.context = context;

        strokeWidth = UIUtils.dip2Px(context, 4);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // A software layer keeps the shadow visible, since hardware-accelerated canvases ignore
        // setShadowLayer on shapes on many Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE,  null);
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getWidth() != 0 && getHeight() != 0){
            centerX = getWidth() /2;
            centerY = getHeight() /2;
        }


        if (mode == 1){
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(UIUtils.dip2Px(context,2),0,0, Color.parseColor("#88000000"));
        }else {
            paint.setColor(Color.parseColor("#CACBD8"));

            paint.setShadowLayer(0, 0, 0, Color.BLACK);


        }
        // The radius comes from the width alone: a 100px view with an 8px stroke gets radius 42,
        // leaving room for the shadow.
        canvas.drawCircle(centerX, centerY, centerX - strokeWidth, paint);
    }
}
