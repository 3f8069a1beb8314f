/*
 * Lottie view that animates a save button through its enter, processing, success and failure
 * phases. The private state field moves from start to processing to endSus or endErr and decides
 * which clip chain plays next. Every clip is loaded through ShutterResourceLoader, and a callback
 * sets the composition and starts playback. Multi-step sequences are chained with animator
 * listeners; most remove themselves when they fire. Touch handling is replaced, so taps reach the
 * stored click listener on ACTION_UP and only while the view's own clickable flag is set.
 */
package com.lemon.faceu.business.decorate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.lemon.faceu.business.bizshutter.CompositionCallback;
import com.lemon.faceu.business.bizshutter.ShutterResourceLoader;
import com.lemon.faceu.facade.R;

public class SaveCircleView extends LottieAnimationView {
    private static final
    @RawRes
    int enterPicEditRawRes = R.raw.enter_pic_edit;
    private static final
    @RawRes
    int saveSuccess1RawRes = R.raw.save_success_1;
    private static final
    @RawRes
    int saveSuccess2RawRes = R.raw.save_success_2;
    private static final
    @RawRes
    int savePicRawRes = R.raw.save_pic;
    //保存失败时调用
    private static final
    @RawRes
    int saveFailedRawRes = R.raw.save_failed;
    private static final
    @RawRes
    int loadInRawRes = R.raw.load_in_1;
    //处理中循环播放
    private static final
    @RawRes
    int loadLoopRawRes = R.raw.load_loop;

    /**
     * start means the save clip has not been triggered yet, and isFinish reports true only for
     * endSus.
     */
    private enum Stuas {
        start,
        processing,
        endErr,
        endSus
    }

    private Stuas state = Stuas.start;

    private View.OnClickListener clickListener;
    /**
     * Kept in its own field and returned by isClickable, so onTouchEvent reads this value rather
     * than the View's built-in flag.
     */
    private boolean clickable = true;

    public SaveCircleView(Context context) {
        this(context, null);
    }

    public SaveCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaveCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Plays once, using the still resource when the editor is not entered from the camera.
     */
    public void playEnterAnimation(boolean enterFromCamera) {
        setRepeatCount(0);
        playRawResource(enterFromCamera ? enterPicEditRawRes : R.raw.still,
                new CompositionCallback() {
                    @Override
                    public void onCompositionLoaded(@NonNull LottieComposition composition) {
                        SaveCircleView.this.setComposition(composition);
                        SaveCircleView.this.playAnimation();
                    }
                });
    }

    public void finishSave(boolean success, boolean saveAnim) {
        // The state is assigned only after the clip chain is started, because playSuccessSequence
        // branches on the previous state.
        if (success) {
            playSuccessSequence(saveAnim);
            state = Stuas.endSus;
        } else {
            playFailed();
            state = Stuas.endErr;
        }
    }

    /**
     * Coming from start, this plays the save clip first and switches to the first success clip
     * when that ends. From any other state, it cancels the current clip and plays the first
     * success clip directly. A failed save always plays the failure clip.
     */
    public void playSaveResult(boolean success) {
        if (success) {
            if (state == Stuas.start) {//如果未触发，则先播保存动画
                cancelAnimation();
                setRepeatCount(0);
                playRawResource(savePicRawRes, new CompositionCallback() {
                    @Override
                    public void onCompositionLoaded(@NonNull LottieComposition composition) {
                        SaveCircleView.this.setComposition(composition);
                        SaveCircleView.this.playAnimation();
                    }
                });
                // Removes itself when it fires, so later clip ends do not restart the success
                // clip. The state stays start until then.
                Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cancelAnimation();
                        setRepeatCount(0);
                        removeAnimatorListener(this);
                        state = Stuas.endSus;
                        playRawResource(saveSuccess1RawRes, new CompositionCallback() {
                            @Override
                            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                                SaveCircleView.this.setComposition(composition);
                                SaveCircleView.this.playAnimation();
                            }
                        });
                    }
                };
                addAnimatorListener(animatorListener);
            } else {
                cancelAnimation();
                setRepeatCount(0);
                state = Stuas.endSus;
                playRawResource(saveSuccess1RawRes, new CompositionCallback() {
                    @Override
                    public void onCompositionLoaded(@NonNull LottieComposition composition) {
                        SaveCircleView.this.setComposition(composition);
                        SaveCircleView.this.playAnimation();
                    }
                });
            }
        } else {
            playFailed();
            state = Stuas.endErr;
        }
    }

    public void startProcessing() {
        // Ignored while any clip is playing, so repeated calls do not restart the load-in
        // sequence.
        if (isAnimating()) {
            return;
        }
        state = Stuas.processing;
        playLoadIn();
    }

    /**
     * Sets the repeat count inside the callback, so the second success clip plays exactly once
     * whatever the previous clip used.
     */
    public void playSuccessEnd() {
        state = Stuas.endSus;
        playRawResource(saveSuccess2RawRes, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                SaveCircleView.this.setComposition(composition);
                SaveCircleView.this.setRepeatCount(0);
                SaveCircleView.this.playAnimation();
            }
        });
    }

    /**
     * From start, this chains save clip, then first success clip, then second success clip, with
     * the last step only when saveSuccess is true. From endErr, it chains first success clip, then
     * second success clip. In processing or endSus it starts no animation.
     */
    private void playSuccessSequence(boolean saveSuccess) {
        // The final step: after the first success clip ends, it plays the second one. It is
        // attached only at the point where that first clip is started.
        Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cancelAnimation();
                setRepeatCount(0);
                removeAnimatorListener(this);
                playRawResource(saveSuccess2RawRes, new CompositionCallback() {
                    @Override
                    public void onCompositionLoaded(@NonNull LottieComposition composition) {
                        SaveCircleView.this.setComposition(composition);
                        SaveCircleView.this.playAnimation();
                    }
                });
            }
        };
        if (state == Stuas.start) {//若未触发，则先播保存动画
            Animator.AnimatorListener animatorListener1 = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    cancelAnimation();
                    setRepeatCount(0);
                    playRawResource(saveSuccess1RawRes, new CompositionCallback() {
                        @Override
                        public void onCompositionLoaded(@NonNull LottieComposition composition) {
                            SaveCircleView.this.setComposition(composition);
                            SaveCircleView.this.playAnimation();
                        }
                    });
                    // After removing itself, it attaches the final-step listener only when
                    // saveSuccess is set, so the end of the first success clip leads to the second
                    // one.
                    removeAnimatorListener(this);
                    if (saveSuccess) {
                        addAnimatorListener(animatorListener);
                    }
                }
            };
            cancelAnimation();
            setRepeatCount(0);
            // The listener is attached before the load is requested, so it is in place when the
            // save clip starts.
            addAnimatorListener(animatorListener1);
            playRawResource(savePicRawRes, new CompositionCallback() {
                @Override
                public void onCompositionLoaded(@NonNull LottieComposition composition) {
                    SaveCircleView.this.setComposition(composition);
                    SaveCircleView.this.playAnimation();
                }
            });
        } else if (state == Stuas.endErr) {
            cancelAnimation();
            setRepeatCount(0);
            // Coming from a failure, the chain skips the save clip and starts at the first success
            // clip.
            addAnimatorListener(animatorListener);
            playRawResource(saveSuccess1RawRes, new CompositionCallback() {
                @Override
                public void onCompositionLoaded(@NonNull LottieComposition composition) {
                    SaveCircleView.this.setComposition(composition);
                    SaveCircleView.this.playAnimation();
                }
            });
        }
    }

    private void playFailed() {
        cancelAnimation();
        setRepeatCount(0);
        playRawResource(saveFailedRawRes, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                SaveCircleView.this.setComposition(composition);
                SaveCircleView.this.playAnimation();
            }
        });
    }

    /**
     * Plays the load-in clip once. When it ends and the state is still processing, it switches to
     * the load-loop clip with repeat count -1, which loops until cancelled.
     */
    private void playLoadIn() {
        cancelAnimation();
        setRepeatCount(0);
        playRawResource(loadInRawRes, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                SaveCircleView.this.setComposition(composition);
                SaveCircleView.this.playAnimation();
            }
        });
        Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener removes itself only when it acts. While the state is not processing
                // it stays attached and is checked again at each later clip end.
                if (state == Stuas.processing) {
                    cancelAnimation();
                    setRepeatCount(-1);
                    removeAnimatorListener(this);
                    playRawResource(loadLoopRawRes, new CompositionCallback() {
                        @Override
                        public void onCompositionLoaded(@NonNull LottieComposition composition) {
                            SaveCircleView.this.setComposition(composition);
                            SaveCircleView.this.playAnimation();
                        }
                    });
                }
            }
        };
        addAnimatorListener(animatorListener);
        playAnimation();
    }

    /**
     * Set the OnClickListener to listen for all tap events.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        // Only stored here; the View's own click handling is not used, and onTouchEvent calls this
        // listener.
        this.clickListener = clickListener;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes the touch without acting. A view that is not clickable returns
        // false, so the event propagates to its parent.
        if (!isEnabled()) return true;
        if (!clickable) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Fires on each ACTION_UP without checking where the finger was lifted, and
                // dereferences the listener, so setOnClickListener must have been called first.
                clickListener.onClick(this);
                break;
        }
        return true;
    }

    public boolean isFinish() {
        return state == Stuas.endSus;
    }

    /**
     * Returns to start and loads the save clip parked at progress 0 without playing it, so the
     * button shows that clip's first frame.
     */
    public void reset() {
        state = Stuas.start;
        playRawResource(savePicRawRes, new CompositionCallback() {
            @Override
            public void onCompositionLoaded(@NonNull LottieComposition composition) {
                SaveCircleView.this.setComposition(composition);
                SaveCircleView.this.setRepeatCount(0);
                SaveCircleView.this.setProgress(0f);
            }
        });
    }

    public boolean isRunning() {
        return isAnimating();
    }

    /**
     * Every clip load in this view goes through this method to the ShutterResourceLoader
     * singleton, which hands the composition to the callback.
     */
    private void playRawResource(@RawRes int rawResId, CompositionCallback compositionCallback) {
        ShutterResourceLoader.INSTANCE.playAnimation(rawResId, compositionCallback);
    }
}
