/*
 * A FrameLayout with two roles: it is the root of the inflated story_list layout, and it plays a
 * CircularRevealTransition into a wrapper's story_animate_wrapper. startReveal and startConceal
 * read the same seven-value array and inflate and cache a story_list view on first use. Each then
 * shows the animate wrapper, sets the cover image and enters a Scene of the cached view through a
 * TransitionSet that carries the caller's listener. The only difference between the two is the
 * boolean passed to the transition.
 */
package com.ss.android.eyeu.stories.component.circularReveal;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.transition.Scene;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.bridge.ReadableArray;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;

@RequiresApi
public class CircularRevealView extends FrameLayout {
    /**
     * Filled in onFinishInflate, so only instances inflated from XML have it; instances built in
     * code keep it null.
     */
    public  SimpleDraweeView avatarLarge;

    /**
     * The story_list layout inflated on first use and reused by every later call on this instance.
     */
    private CircularRevealView  revealView;
    private FrameLayout animateWrapper;

    public CircularRevealView(Context context) {
        super(context);
    }

    public CircularRevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarLarge = findViewById(R.id.story_avatar_large);
    }

    @RequiresApi
    public void startConceal(MainActivity mActivity, ViewGroup wrapper, String avatar_big, ReadableArray originPosition, final Transition.TransitionListener listener) {
        // At least seven entries are required, and any null entry aborts the call, so no
        // transition runs and the listener is never called. For example, a six-entry array does
        // nothing. Entries 0 and 1 are read but not passed on; 2 and 3 go to the transition as
        // ints, 4 and 5 as floats, and 6 as the duration.
        if (originPosition.size() >= 7) {
            for (int i = 0; i < originPosition.size(); i++) {
                if(originPosition.isNull(i)) {
                    return;
                }
            }
            double avatarWidth = originPosition.getDouble(0);
            double avatarHeight = originPosition.getDouble(1);
            int x = originPosition.getInt(2);
            int y = originPosition.getInt(3);
            float x2 = (float)originPosition.getDouble(4);
            float y2 = (float)originPosition.getDouble(5);
            // The duration is read as an int and widened to long for the transition.
            long duration = originPosition.getInt(6);

            if (revealView == null) {
                View storyView = mActivity.getLayoutInflater().inflate(R.layout.story_list, null);
                // The cast requires the root element of story_list to be a CircularRevealView.
                revealView = (CircularRevealView)storyView;
            }
            animateWrapper = wrapper.findViewById(R.id.story_animate_wrapper);

            animateWrapper.setVisibility(View.VISIBLE);
            // false selects the conceal direction for the transition.
            Transition tran0 = new CircularRevealTransition(false, duration, 0, x, y,x2, y2);
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(tran0);
            // Entering this scene replaces animateWrapper's children with revealView, which is why
            // the manager empties the wrapper on end.
            Scene scene1 = new Scene(animateWrapper, revealView);
            revealView.avatarLarge.setImageURI(avatar_big);
            transitionSet.addListener(listener);
            // The listener is on the set, so its callbacks follow the whole transition set.
            TransitionManager.go(scene1,transitionSet);
        }
    }

    @RequiresApi
    public void startReveal(MainActivity mActivity, ViewGroup wrapper, String avatar_big, ReadableArray originPosition, final Transition.TransitionListener listener){
        if (originPosition.size() >= 7) {
            for (int i = 0; i < originPosition.size(); i++) {
                if(originPosition.isNull(i)) {
                    return;
                }
            }
            double avatarWidth = originPosition.getDouble(0);
            double avatarHeight = originPosition.getDouble(1);
            int x = originPosition.getInt(2);
            int y = originPosition.getInt(3);
            float x2 = (float)originPosition.getDouble(4);
            float y2 = (float)originPosition.getDouble(5);
            long duration = originPosition.getInt(6);
            if (revealView == null) {
                View storyView = mActivity.getLayoutInflater().inflate(R.layout.story_list, null);
                revealView = (CircularRevealView)storyView;
            }
            animateWrapper = wrapper.findViewById(R.id.story_animate_wrapper);
            animateWrapper.setVisibility(View.VISIBLE);
            // true selects the reveal direction; everything else matches startConceal.
            Transition tran0 = new CircularRevealTransition(true, duration, 0, x, y,x2, y2);
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(tran0);
            Scene scene0 = new Scene(animateWrapper, revealView);

            revealView.avatarLarge.setImageURI(avatar_big);

            transitionSet.addListener(listener);
            TransitionManager.go(scene0, transitionSet);
        }
    }

}
