/*
 * FrameLayout that routes each touch gesture to a single child layer instead of using standard
 * dispatch. On ACTION_DOWN it forgets the previous target and asks the children that implement
 * LayerTouchListener, topmost first, whether to intercept. The first child that agrees receives
 * that event and every later event of the gesture, with coordinates shifted into its own frame.
 * While no target is held, each event also goes to onPassThroughTouch of every other listener
 * child. The target's index survives instance-state saving, and two flags can switch the whole
 * layout off.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.article.common.utility.Logger;

public class LayerFrameLayout extends FrameLayout {
    /**
     * Index of the target child, or -1 when there is none. After a state restore this is the only
     * part known, and it is resolved to a view lazily.
     */
    private int selectedIndex;
    /**
     * Target view for the current gesture. It is cleared at every ACTION_DOWN.
     */
    private View selectedChild;

    private boolean touchable = true;
    private boolean coveredLayerTouchable = false;

    public interface LayerTouchListener {
        boolean shouldIntercept(MotionEvent event);

        void onPassThroughTouch(MotionEvent event);
    }

    public LayerFrameLayout(Context context) {
        super(context);
    }

    public LayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerFrameLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = false;
        // When touchable is false or coveredLayerTouchable is true, every event is refused, so no
        // child sees it either.
        if (!touchable || coveredLayerTouchable) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new gesture starts, so the previous target is dropped.
            selectedIndex = -1;
            selectedChild = null;
        }

        // After a restore only the index is set, so the view is looked up again. An out-of-range
        // index makes getChildAt return null, and the code falls through to the search.
        if (selectedChild == null && selectedIndex != -1) {
            selectedChild = getChildAt(selectedIndex);
        }

        if (selectedChild != null) {
            // A copy of the event is shifted so the child gets coordinates relative to its own
            // left and top, then recycled after dispatch. The caller's event is left untouched.
            MotionEvent mine = MotionEvent.obtain(event);
            mine.offsetLocation(-selectedChild.getLeft(), -selectedChild.getTop());
            ret = selectedChild.dispatchTouchEvent(mine);
            mine.recycle();
        } else {
            // The topmost child that accepts the event receives it; all others are notified.
            for (int index = this.getChildCount() - 1; index > -1; --index) {
                View child = getChildAt(index);
                if (child instanceof LayerTouchListener &&
                        ((LayerTouchListener) child).shouldIntercept(event)) {
                    MotionEvent mine = MotionEvent.obtain(event);
                    mine.offsetLocation(-child.getLeft(), -child.getTop());
                    ret = child.dispatchTouchEvent(mine);
                    mine.recycle();
                    selectedIndex = index;
                    selectedChild = child;
                    break;
                }
            }
            // This loop runs even when no child accepted. For example, with listener children 0, 1
            // and 2 where 2 declines and 1 accepts, children 0 and 2 get onPassThroughTouch with
            // the event in this layout's coordinates.
            for (int i = 0; i < this.getChildCount(); ++i) {
                if (i != selectedIndex) {
                    View child = getChildAt(i);
                    if (child instanceof LayerTouchListener) {
                        ((LayerTouchListener) child).onPassThroughTouch(event);
                    }
                }
            }
            if (selectedIndex == -1) {
                ret = false;
            }
        }
        return ret;
    }

    public void setTouchable(boolean touchable) {

        // Only logs and stores the flag, which is checked at the start of dispatchTouchEvent.
        Logger.d("VideoImageEditorActivity", "LayerFramelayout touchable:" + touchable);
        this.touchable = touchable;
    }

    public void setCoveredLayerTouchable(boolean coveredLayerTouchable) {

        // Setting this to true blocks touches in the same way as touchable being false.
        Logger.d("VideoImageEditorActivity", "LayerFramelayout touchable:" + coveredLayerTouchable);
        this.coveredLayerTouchable = coveredLayerTouchable;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SaveState(super.onSaveInstanceState(), selectedIndex);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by onSaveInstanceState. Any other Parcelable
        // type throws ClassCastException.
        SaveState ss = (SaveState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Only the index is restored. The view is resolved on the next event, unless that event is
        // an ACTION_DOWN, which resets the index to -1.
        selectedIndex = ss.saveSelectedChildIndex;
    }

    /**
     * Parcelable holder that appends the selected index after the superclass state. writeToParcel
     * and the Parcel constructor must keep the same field order.
     */
    private static class SaveState extends BaseSavedState {
        int saveSelectedChildIndex;

        private SaveState(Parcelable superState, int childIndex) {
            super(superState);
            saveSelectedChildIndex = childIndex;
        }

        private SaveState(Parcel in) {
            super(in);
            saveSelectedChildIndex = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(saveSelectedChildIndex);
        }

        /**
         * Creator required by Parcelable to rebuild SaveState from a parcel.
         */
        public static final Parcelable.Creator<SaveState> CREATOR = new Parcelable.Creator<SaveState>() {
            @Override
            public SaveState createFromParcel(Parcel in) {
                return new SaveState(in);
            }

            @Override
            public SaveState[] newArray(int size) {
                return new SaveState[size];
            }
        };
    }

}
