/*
 * Forwards raw multi-touch input on the content child to a listener as parallel arrays, and passes
 * single taps to a separate gesture callback. init inflates the layout into this view and listens
 * for touches on the content child. Each touch event updates a TouchPointTracker, which the
 * ACTION_DOWN branch replaces for every new gesture. dispatchTouchInfo then copies the tracked
 * points into arrays and calls the MultiTouchListener. setViewHeights sizes the up and bottom
 * views and stores the up height, which is added to every y coordinate sent out.
 */
package com.lemon.faceu.plugin.camera.toucheffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.effectstg.EffectGroupInfo;
import com.lemon.faceu.common.effectstg.EffectGroupStorage;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.libcamera.R;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.HashMap;

public class TouchableEffectBgLayout extends RelativeLayout implements View.OnTouchListener {

    public TouchableEffectBgLayout(Context context) {
        super(context);
        init(context);
    }

    public TouchableEffectBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchableEffectBgLayout(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * inflate with this as root returns the root, so layoutView is this layout itself; its id, set
     * where the layout is placed, decides which effect setting ACTION_DOWN reports.
     */
    View layoutView;
    View contentView;
    View bottomView;
    View upView;

    /**
     * Replaced on each ACTION_DOWN; the other action branches use it without a null check, so they
     * rely on a down having arrived earlier in the gesture.
     */
    TouchPointTracker touchTracker;
    /**
     * Throttle for ACTION_MOVE: a move within moveIntervalMs of the last handled one is dropped,
     * e.g. lastMoveTime 1000 and now 1001 gives 1 <= 1 and is skipped, while 1002 is handled.
     */
    long lastMoveTime = 0;
    int moveIntervalMs = 1;
    long lastEventTime = 0;

    int bottomHeight = 0;
    int upHeight = 0;

    void init(Context context) {
        layoutView = LayoutInflater.from(context).inflate(R.layout.layout_touchable_effect_bg, this);
        contentView = layoutView.findViewById(R.id.view_bg_content);
        bottomView = layoutView.findViewById(R.id.view_bg_bottom);
        upView = layoutView.findViewById(R.id.view_bg_up);

        gestureDetector = new GestureDetector(context, gestureCallback);

        contentView.setOnTouchListener(this);
    }

    /**
     * Both views must carry LinearLayout.LayoutParams or the casts throw ClassCastException;
     * upHeight is kept because fillArrays shifts every y by it.
     */
    public void setViewHeights(int upHeight, int bottomHeight) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) upView.getLayoutParams();
        layoutParams.height = upHeight;
        upView.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
        layoutParams.height = bottomHeight;
        bottomView.setLayoutParams(layoutParams);

        this.bottomHeight = bottomHeight;
        this.upHeight = upHeight;
    }

    /**
     * Only single taps reach gestureListener; onTouch ignores the detector's result, so these
     * false returns do not stop raw touch handling.
     */
    GestureDetector.OnGestureListener gestureCallback = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (null != gestureListener) {
                gestureListener.onSingleTap(e);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }
    };

    GestureDetector gestureDetector;


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fed first, so tap detection also sees the moves that the throttle below drops.
        gestureDetector.onTouchEvent(event);
        final int action = event.getAction();

        //当前手指索引
        final int actionIndex = event.getActionIndex();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        final int pointerId = event.getPointerId(actionIndex);

        lastEventTime = System.currentTimeMillis();
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                //去统计激活道具情况
                HashMap<String, Object> hashMap = new HashMap<>();
                EffectGroupInfo effectGroupInfo = EffectGroupStorage.getInstance().getEffectGroupInfo(CaptureSettings.getEventId());
                EffectInfo effectInfo;
                if(layoutView.getId() == R.id.rl_toucheffect_background) {
                    effectInfo = EffectStorage.getInstance().getEffect(CaptureSettings.getTimeB());
                }else{
                    effectInfo = EffectStorage.getInstance().getEffect(CaptureSettings.getTimeA());
                }
                if(effectInfo != null && effectGroupInfo != null) {
                    hashMap.put("sticker_id", effectInfo.getEffectId());
                    hashMap.put("sticker", effectInfo.getName());
                    hashMap.put("sticker_category",effectGroupInfo.getGroupName());
                    // The new-pipeline flag sets both fields: enter_from camera and type unknown,
                    // or else enter_from edit_page with type pic for a default id of 1001 and
                    // video for any other id.
                    String fromType = "edit_page";
                    if (CaptureSettings.isUseNewPipeline()){
                        fromType = "camera";
                    }
                    hashMap.put("enter_from",fromType);

                    if(!CaptureSettings.isUseNewPipeline()) {
                        hashMap.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
                    }else{
                        hashMap.put("type","unknown");
                    }
                    ReportManager.getInstance().reportEvent("switch_touch_effect_sticker", hashMap, new StatsPltf[]{StatsPltf.TOUTIAO});
                }

                // A fresh tracker drops points left from the previous gesture; the first point is
                // tagged MotionEvent.ACTION_DOWN (0), which the tracker turns into 3 (still
                // pressed) on its next update.
                touchTracker = new TouchPointTracker();
                touchTracker.addPoint(
                        new TouchPoint(pointerId, event.getX(), event.getY(),
                                event.getPressure(), event.getSize(), MotionEvent.ACTION_DOWN));
                break;

            case MotionEvent.ACTION_MOVE: //in this case, one point move
                if (System.currentTimeMillis() - lastMoveTime <=
                        moveIntervalMs) {
                    return true;
                }
                // updatePoints matches pointers by id and marks as moved (1) only those whose x or
                // y changed.
                touchTracker.updatePoints(event);
                lastMoveTime = System.currentTimeMillis();
                break;
            //if we have some points, then there is a point down to the screen
            case MotionEvent.ACTION_POINTER_DOWN:
                // Uses the indexed getters so the new finger's own values are stored, not those of
                // pointer 0.
                touchTracker.addPoint(new TouchPoint(pointerId,
                        event.getX(actionIndex), event.getY(actionIndex),
                        event.getPressure(actionIndex), event.getSize(actionIndex), MotionEvent.ACTION_DOWN));
                break;
            //if we have some points, then there is a point up from the screen
            case MotionEvent.ACTION_UP:
            // UP, CANCEL and POINTER_UP all mark the pointer released (2); it is still sent in
            // this dispatch and removed on the tracker's next update.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                //mark up action for touch that has been raised
                touchTracker.markPointerUp(pointerId);
                break;
        }

        // fillArrays overwrites this with milliseconds since the tracker was created, so listeners
        // receive that value instead.
        touchTracker.setElapsedTime(event.getEventTime());
        dispatchTouchInfo(touchTracker);
        return true;
    }

    /**
     * Sends nothing when the tracker is null or empty, or when no listener is set. The tracker
     * reuses its arrays while the pointer count is unchanged, so a listener that keeps them must
     * copy them.
     */
    private void dispatchTouchInfo(TouchPointTracker touchTracker1) {
        if (null != touchTracker1 && touchTracker1.fillArrays(upHeight)
                && null != multiTouchListener) {
            multiTouchListener.onMultiTouch(touchTracker1.getPointerCount(),
                    touchTracker1.getPointerIds(), touchTracker1.getActionTypes(),
                    touchTracker1.getXs(), touchTracker1.getYs(),
                    touchTracker1.getPressures(), touchTracker1.getSizes(),
                    touchTracker1.getElapsedTime());
            Logger2.i("TouchableEffectBgLayout", "transferTouchInfo OnMultiTouch()");
        }
    }

    public void setGestureLsn(GestureBgLayout.GestureCallback lsn) {
        gestureListener = lsn;
    }

    GestureBgLayout.GestureCallback gestureListener;

    /**
     * The arrays are parallel by index with pointerCount entries; action types use the tracker's
     * codes 0 down, 1 moved, 2 released, 3 still pressed.
     */
    public interface MultiTouchListener {
        void onMultiTouch(int pointerCount, int[] pointerIds, int[] actionTypes,
                          float[] xs, float[] ys, float[] pressures, float[] sizes,
                          long elapsedTime);
    }

    private MultiTouchListener multiTouchListener;

    public void setOnMultiTouchListener(MultiTouchListener lsn) {
        multiTouchListener = lsn;
    }
}
