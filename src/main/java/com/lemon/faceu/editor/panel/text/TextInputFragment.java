/*
 * Hosts a full-screen text editor where the user types a caption and picks its colour, then hands
 * the text, the colour and a bitmap of the text to a TextInputListener. onCreate reads the launch
 * arguments. onCreateView wires the editor, colour bar and buttons. It then either raises the
 * keyboard after a short delay, or, when a start position was given, polls until the editor is
 * measured and animates it from that position down to just above the keyboard. onResume measures
 * the keyboard once and stores its height for later launches. Four paths report the result through
 * notifyResult, which reports at most once: Done/Enter, a backdrop tap, the back key and the
 * effects button.
 */
package com.lemon.faceu.editor.panel.text;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.editor.R;
import com.lemon.faceu.editor.panel.keyboard.HeightListener;
import com.lemon.faceu.editor.panel.keyboard.KeyboardPopup;
import com.lemon.faceu.uimodule.view.EffectsButton;
import com.lm.components.thread.TimerHandler;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.KeyboardUtils;
import com.lm.components.utils.NavigationBarUtils;
import com.lm.components.utils.NotchUtil;

public class TextInputFragment extends Fragment {

    EffectsButton effectsButton;
    ColorPicker colorPicker;
    KeyDownEditText textEditor;
    RelativeLayout textRootLayout;
    /**
     * Measures the keyboard height; it is created in onResume and closed after the first positive
     * height, or in onDestroy.
     */
    KeyboardPopup navBarDetector;
    /**
     * Position animation built by startPositionAnimation; it stays null until the editor has been
     * measured on the animated path.
     */
    ValueAnimator animator;

    /**
     * Launch flag "anim": true plays the colour bar's entrance animation, false instead sets the
     * effects button's right margin to zero.
     */
    Boolean animateShow;
    /**
     * Holds the height stored under config key 20003, which onResume writes with the measured
     * keyboard height; it is used as the editor's bottom margin and is 0 if nothing has been
     * stored yet.
     */
    int navigationBarHeight;
    int mScreenWidth;
    int mScreenHeight;
    int mColor;
    /**
     * Editor launch position in pixels, taken from the arguments; a startY of 0 selects the
     * non-animated path in onCreateView.
     */
    float startX;
    float startY;
    /**
     * Final top margin of the animated path, computed in keyboardCallback once the editor has a
     * height.
     */
    int targetY;
    /**
     * Set from "mainPage"; on the main page the notch offset is added to the tool row and
     * getNavBarOffset returns 0.
     */
    boolean isMainPage;
    boolean isAlignTop;
    String initialText;
    /**
     * Receives the single result; notifyResult clears it after the first call, so later
     * confirmations are ignored.
     */
    TextInputListener resultListener;
    /**
     * Repeating timer on the main looper that drives keyboardCallback until the editor has been
     * laid out.
     */
    TimerHandler keyboardPoller;
    Animation showAnimation;

    public TextInputFragment() {
        startX = 0;
        startY = 0;
        targetY = 0;
        mColor = Color.WHITE;
        isMainPage = false;
    }

    @Override
    public void onDestroy() {
        // Drops the listener objects and the timer; the keyboard detector is closed here as well,
        // because it is otherwise closed only when a positive height arrives.
        initialText = null;
        keyboardPoller = null;
        showAnimation = null;
        textWatcher = null;
        keyboardCallback = null;
        effectsButtonListener = null;
        rootClickListener = null;
        colorPickerListener = null;

        if (navBarDetector != null) {
            navBarDetector.close();
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The Bundle keys must match the caller's. A missing "colorStr" gives 0 (fully
        // transparent), and a missing location gives 0, which picks the non-animated path.
        initialText = args.getString("textContent");
        mColor = args.getInt("colorStr");
        startY = args.getFloat("locationY");
        startX = args.getFloat("locationX");
        animateShow = args.getBoolean("anim");
        isMainPage = args.getBoolean("mainPage");
        isAlignTop = args.getBoolean("is_align_top");
        // keyboardCallback is a field initializer, so it already exists here; the timer only
        // starts ticking from onCreateView.
        keyboardPoller = new TimerHandler(Looper.getMainLooper(), keyboardCallback);
        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_color_bar_show);
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;

        // Reuses the height saved by an earlier onResume, so the editor can be placed above the
        // keyboard before the keyboard is measured again.
        navigationBarHeight = KVSysConfigStorage.getInstance().getInt(20003, 0);
    }

    /**
     * Shrinks the font as the weighted length from textWatcher grows: 62dip up to 10, then 4dip
     * less per extra unit, never below 36. For example, 15 gives 62 - 20 = 42dip, and 17 would
     * give 34, which is clamped to 36.
     */
    public void adjustTextSize(int length) {

        if (length <= 10) {
            textEditor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 62);
        } else if (length > 10) {
            int size = 62 - ((length - 10) * 4);
            size = (size < 36 ? 36 : size);
            textEditor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the parent fragment does not implement TextInputListener, the cast throws and the
            // field keeps its previous value; with no parent the cast yields null.
            // setResultListener can set the listener afterwards.
            resultListener = (TextInputListener) getParentFragment();
        } catch (Exception e) {

        }
    }

    public void setResultListener(TextInputListener listener) {
        resultListener = listener;
    }

    @Override
    public void onDetach() {
        // Listeners are removed before cancel, so cancelling does not run onAnimationEnd, which
        // would relayout the editor and raise the keyboard while the fragment detaches.
        resultListener = null;
        if (animator != null) {
            animator.removeUpdateListener(animatorUpdateListener);
            animator.removeListener(animatorListener);
            animator.removeAllListeners();
            animator.cancel();
        }
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Cancel only after removing the listeners, so onAnimationEnd, which uses textEditor and
        // textRootLayout, does not run against views that are about to be released.
        if (animator != null) {
            animator.removeUpdateListener(animatorUpdateListener);
            animator.removeListener(animatorListener);
            animator.cancel();
            animator = null;
        }
        if (null != textRootLayout) {
            textRootLayout.setOnClickListener(null);
            textRootLayout = null;
        }
        if (null != effectsButton) {
            effectsButton.setOnClickEffectButtonListener(null);
            effectsButton = null;
        }
        if (null != colorPicker) {
            colorPicker.setColorPickerCallBack(null);
            colorPicker = null;
        }

        // Once the editor is null, keyboardCallback cancels the timer on its next tick and the
        // onResume height callback skips its work.
        if (null != textEditor) {
            textEditor.clearFocus();
            textEditor.removeTextChangedListener(textWatcher);
            textEditor.setOnEditorActionListener(null);
            textEditor = null;
        }


        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_text, container, false);
        textEditor = (KeyDownEditText) view.findViewById(R.id.et_frag_text);
        textRootLayout = (RelativeLayout) view.findViewById(R.id.rl_frag_text);

        effectsButton = (EffectsButton) view.findViewById(R.id.btn_frag_text_dialog);
        colorPicker = (ColorPicker) view.findViewById(R.id.iv_frag_text_paint_colorview);
        colorPicker.setColorPickerCallBack(colorPickerListener);
        effectsButton.setOnClickEffectButtonListener(effectsButtonListener);
        textRootLayout.setOnClickListener(rootClickListener);
        // The watcher is attached before setText, so the initial text is sized and, if too long,
        // truncated just like typed text.
        textEditor.addTextChangedListener(textWatcher);
        textEditor.setOnEditorActionListener(editorActionListener);
        textEditor.setText(initialText);
        textEditor.setTextColor(mColor);
        textEditor.setKeyDownLsn(keyDownListener);
        // The backdrop ignores taps until the keyboard is raised (by the delayed runnable or by
        // onAnimationEnd), so an early tap cannot confirm the text.
        textRootLayout.setClickable(false);

        if (null != getContext() && isMainPage) {

            // On the main page the tool row is pushed below a display notch by adding the notch
            // height to its top margin.
            if (NotchUtil.hasNotch(getContext())) {
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_frag_text_tools);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                lp.topMargin = lp.topMargin + NotchUtil.getNotchHeight(getContext());
                relativeLayout.setLayoutParams(lp);
            }
        }

        if (animateShow) {
            colorPicker.startAnimation(showAnimation); //set enter animation of colorBar

        } else {
            // Without the entrance animation the effects button sits flush against the right edge.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) effectsButton.getLayoutParams();
            layoutParams.rightMargin = 0;
            effectsButton.setLayoutParams(layoutParams);
            effectsButton.invalidate();
        }

        // A non-zero startY places the editor at (startX, startY). The right margin is 32dp minus
        // startX, so left plus right equals the 32dp of the final layout, and the bottom margin
        // cancels the top margin.
        if (0 != startY) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.leftMargin = (int) startX;
            p.topMargin = (int) startY;
            p.rightMargin = DimenUtils.dp2px(16) * 2 - (int) startX;
            p.bottomMargin = -(int) startY;
            textEditor.setLayoutParams(p);

            // keyboardCallback cancels this timer itself once the editor has a height.
            keyboardPoller.scheduleRepeating(0, 10);

        } else {
            // Only a previously stored keyboard height can be applied now; with 0, the editor
            // keeps its layout until onResume measures the keyboard.
            if (0 != navigationBarHeight) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
                lp.bottomMargin = navigationBarHeight + getNavBarOffset();
                textEditor.setLayoutParams(lp);
            }

            //show the keyboard after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(TextInputFragment.this.textEditor);
                    if (null != textRootLayout) {
                        textRootLayout.setClickable(true);
                    }
                }
            }, 220);
        }

        return view;
    }

    /**
     * Extra bottom offset for a system navigation bar: 0 on the main page or when no bar height is
     * reported, otherwise that height.
     */
    private int getNavBarOffset() {
        return (isMainPage || NavigationBarUtils.getNavigationBarHeight() <= 0) ? 0 : NavigationBarUtils.getNavigationBarHeight();
    }

    //get Height of the keyBoard
    @Override
    public void onResume() {
        super.onResume();

        // The detector is created once per fragment instance and closed after the first positive
        // height, so the keyboard is measured only once per instance.
        if (null != getActivity() && navBarDetector == null) {
            navBarDetector = new KeyboardPopup(getActivity());
            navBarDetector.addKeyboardListener();
            navBarDetector.setHeightListener(new HeightListener() {
                @Override
                public void onHeightChanged(int height, int visibilityHeight) {
                    if (height > 0 && null != TextInputFragment.this.textEditor) {
                        navBarDetector.close();
                        // Sets the margin now only when there is no animation (startY 0) or it has
                        // finished. While it runs, onAnimationEnd applies the updated
                        // navigationBarHeight; before it exists, keyboardCallback uses the new
                        // height for targetY.
                        if (0 == startY || (animator != null && !animator.isRunning())) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
                            lp.bottomMargin = height + getNavBarOffset();
                            textEditor.setLayoutParams(lp);
                        }

                        // The height is persisted under key 20003 so that the next launch's
                        // onCreate can place the editor before measuring.
                        KeyboardUtils.saveKeyboardHeight(height);
                        KVSysConfigStorage.getInstance().setInt(20003, height);
                        navigationBarHeight = height;
                    }
                }
            });
            navBarDetector.start();
        }

    }

    /**
     * Runs from 0 to 1 over 300 ms; animatorUpdateListener turns the fraction into margins, and
     * animatorListener sets the final layout.
     */
    public void startPositionAnimation() {
        animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setTarget(textEditor);
        animator.setDuration(300).start();
        animator.addUpdateListener(animatorUpdateListener);
        animator.addListener(animatorListener);
    }

    //render the current text into a bitmap, null when the text is empty
    public Bitmap captureTextBitmap() {

        String editText = textEditor.getText().toString();
        Bitmap bitmap = null;

        if (!TextUtils.isEmpty(editText)) {
            // Setting the same text again passes it through textWatcher once more; the cursor is
            // hidden so the caret is not drawn into the capture.
            textEditor.setText(editText);
            textEditor.setCursorVisible(false);
            textEditor.invalidate();
            textEditor.setDrawingCacheEnabled(true);
            textEditor.buildDrawingCache();
            Bitmap temp = textEditor.getDrawingCache();

            if (temp != null) {
                // The drawing cache is destroyed right after, so a mutable ARGB_8888 copy is
                // returned instead of the cache bitmap itself; a null cache yields a null result.
                bitmap = temp.copy(Bitmap.Config.ARGB_8888, true);
            }

            textEditor.destroyDrawingCache();
        }

        return bitmap;
    }

    /**
     * Keeps the weighted length at 30 or less: each character in U+4E00–U+9FA5 counts 2, and every
     * other UTF-16 char counts 1.
     */
    TextWatcher textWatcher = new TextWatcher() {
        String result; //store the result according to the length standard

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            String chars = editable.toString();
            int result = 0; //weighted length of the text, standard is 30

            for (int i = 0; i < chars.length(); i++) {
                String temp = chars.substring(i, i + 1);
                if (temp.matches("[\\u4E00-\\u9FA5]+")) { // if temp is a Chinese Character, its length as two letter length
                    result += 2;
                } else {
                    result += 1; //else temp is a letter, its length is 1
                }
            }

            // Sized from the untruncated weight; the setText below re-enters this method and sizes
            // again from the truncated text.
            adjustTextSize(result);

            // Rebuilds the longest prefix whose weight stays within 30; since the weight only
            // grows, nothing after the first overflow is kept. For example, 14 CJK characters plus
            // "abc" weigh 31 and are cut to the 14 characters plus "ab", which weigh 30.
            if (result > 30) {
                this.result = "";
                result = 0;
                for (int i = 0; i < chars.length(); i++) {
                    String temp = chars.substring(i, i + 1);
                    if (temp.matches("[\\u4E00-\\u9FA5]+")) { // if temp is a Chinese Character, its length as two letter length
                        result += 2;
                    } else {
                        result += 1; //else temp is a letter, its length is 1
                    }
                    if (result <= 30) {
                        this.result += temp;
                    }
                }
                // setText triggers afterTextChanged again, which now sees a weight of 30 or less
                // and stops; setSelection moves the cursor to the end.
                textEditor.setText(this.result);
                textEditor.setSelection(this.result.length());
            }


        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done on the soft keyboard or a hardware Enter press confirms the text; returning
            // true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                KeyboardUtils.hideKeyboard(getActivity(), textEditor);
                String text = textEditor.getText().toString();
                Bitmap textBitmap = captureTextBitmap();

                notifyResult(true, text, mColor, textBitmap);
                return true;
            }
            return false;
        }
    };

    TimerHandler.TickListener keyboardCallback = new TimerHandler.TickListener() {

        //poll until the editText has a height, then cancel the TimerHandler and animate the editText into place
        @Override
        public void onTick() {

            if (null == textEditor && keyboardPoller != null) {
                keyboardPoller.cancel(); //editText is disappeared , so cancel the TimerHandler
            } else if (null != textEditor && textEditor.getHeight() > 0) {
                if (keyboardPoller != null) {
                    keyboardPoller.cancel();
                }
                // Places the editor's bottom the stored keyboard height plus the nav-bar offset
                // above the screen bottom. A 1920 px screen, an 800 px keyboard, a 200 px editor
                // and offset 0 give 920.
                targetY = (mScreenHeight - navigationBarHeight - textEditor.getHeight() - getNavBarOffset()); //targetY is the target y axis of the constant edittext
                startPositionAnimation();
            }
        }
    };

    ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Moves left linearly from startX to 16dp and top from startY to targetY. Setting
            // right = 32dp - left and bottom = -top keeps the margin sums fixed. With startX 100,
            // 16dp = 48 px and fraction 0.5, left is 100 - 0.5 × 52 = 74 and right is 96 - 74 =
            // 22.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
            // animated value in [0, 1]
            int left = (int) (startX - (float) animation.getAnimatedValue() * (startX - DimenUtils.dp2px(16)));
            int top = (int) (startY + (float) animation.getAnimatedValue() * (targetY - startY));
            p.setMargins(left, top,
                    2 * DimenUtils.dp2px(16) - left, -top);

            textEditor.setLayoutParams(p);
            textEditor.invalidate();
        }
    };

    AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Blocks backdrop taps while the editor moves.
            textRootLayout.setClickable(false);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Swaps to bottom-aligned params (-1 is RelativeLayout.TRUE) with 16dp side margins,
            // so later layout uses the keyboard height rather than a top margin.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            p.bottomMargin = navigationBarHeight + getNavBarOffset();
            p.leftMargin = DimenUtils.dp2px(16);
            p.rightMargin = DimenUtils.dp2px(16);
            textEditor.setLayoutParams(p);
            textEditor.invalidate();

            KeyboardUtils.showKeyboard(textEditor);//arouse the keyBoard

            textRootLayout.setClickable(true);
        }
    };

    EffectsButton.ClickEffectListener effectsButtonListener = new EffectsButton.ClickEffectListener() {
        @Override
        public void onEffectClick() {
            // Reports with fromConfirmButton false, unlike the other three confirmation paths, and
            // does not hide the keyboard.
            Bitmap bitmap = captureTextBitmap();
            notifyResult(false, textEditor.getText().toString(), mColor, bitmap);
        }
    };

    View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on the backdrop confirms the text, then hides the keyboard.
            String text = textEditor.getText().toString();
            Bitmap textBitmap = captureTextBitmap();

            notifyResult(true, text, mColor, textBitmap);
            KeyboardUtils.hideKeyboard(getActivity(), textEditor);
        }
    };

    ColorPicker.ColorPickerCallBack colorPickerListener = new ColorPicker.ColorPickerCallBack() {
        @Override
        public void onColorChanged(int color) {
            // Keeps mColor in step with the editor's colour, so every result reports the colour
            // picked last.
            mColor = color;
            textEditor.setTextColor(color);

        }
    };

    //callback interface to notify the result
    public interface TextInputListener {
        void onTextConfirmed(boolean fromConfirmButton, String text, int colorStr, Bitmap textBitmap);
    }

    /**
     * Delivers at most one result per listener. Clearing the field makes repeated triggers, such
     * as a back press after Done, do nothing until onAttach or setResultListener sets a listener
     * again.
     */
    void notifyResult(boolean fromConfirmButton, String text, int colorStr, Bitmap bitmap) {
        if (null != resultListener) {
            resultListener.onTextConfirmed(fromConfirmButton, text, colorStr, bitmap);
            resultListener = null;
        }
    }

    KeyDownEditText.KeyDownListener keyDownListener = new KeyDownEditText.KeyDownListener() {
        @Override
        public void onBackKeyDown() {
            // Back key down confirms the same way as a backdrop tap; key up is ignored.
            String text = textEditor.getText().toString();
            Bitmap textBitmap = captureTextBitmap();

            notifyResult(true, text, mColor, textBitmap);
            KeyboardUtils.hideKeyboard(getActivity(), textEditor);
        }

        @Override
        public void onBackKeyUp() {

        }
    };
}
