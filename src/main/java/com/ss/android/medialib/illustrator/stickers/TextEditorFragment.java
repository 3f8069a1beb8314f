/*
 * Hosts the text-entry screen for a sticker. It reads its starting values from the saved state and
 * then from the fragment arguments, and builds an edit field and a color picker from them. When
 * the keyboard action finishes editing, or the keyboard is closed, it returns the text, the editor
 * index and the chosen color to the hosting activity as an OK result and closes that activity. The
 * activity reference is captured in onAttach and is needed both to load a font and to deliver the
 * result.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.medialib.R;
import com.ss.android.medialib.utils.ColorPickerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TextEditorFragment extends Fragment {
    public static final String TAG = TextEditorFragment.class.getName();
    private String text = "";
    private int textColor;
    private boolean multiLine;
    private int editorIndex;
    private Activity activity;
    private ColorPickerView mPickerView;


    private ImeCloseEditText editText;

    private int textSize;
    private int typefaceIndex;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.d(TAG, "onCreate");
        // The arguments are applied second, so any value present in both bundles comes from the
        // arguments.
        restoreState(bundle);
        restoreState(getArguments());
    }

    private void restoreState(Bundle bundle) {
        if (bundle != null) {

            // These keys match the extras written in finishWithResult, so the index and color go
            // back under the same names they came in with.
            editorIndex = bundle.getInt("text_editor_constants_extra_index", -923);
            text = bundle.getString("text_editor_constants_extra_text");
            multiLine = bundle.getBoolean("text_editor_constants_extra_multi_line",
                    false);
            textColor = bundle.getInt("text_editor_constants_extra_text_color",
                    Color.RED);
            // A value of -1 for size or typeface means not set; onCreateView then leaves the
            // default size and typeface on the edit field.
            textSize = bundle.getInt("text_editor_constants_extra_text_size", -1);
            typefaceIndex = bundle.getInt("text_editor_constants_extra_text_typeface", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stickers_fragment_edit_text, container, false);
        mPickerView = (com.ss.android.medialib.utils.ColorPickerView)v.findViewById(R.id.pickerview);
        setupColorList();
        editText = (ImeCloseEditText) v.findViewById(R.id.essay_stickers_edit_text);
        editText.setCursorVisible(true);
        editText.setOnEditorActionListener(editorActionListener);
        // Single-line mode shows a Done action, which editorActionListener handles. Multi-line
        // mode shows Next, which that listener does not handle.
        editText.setImeOptions(!multiLine ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
        editText.setText(text);
        editText.setSingleLine(!multiLine);
        // Puts the cursor after the last character of the restored text.
        editText.setSelection(text.length());
        editText.setImeCloseListener(this.imeCloseListener);
        editText.setTextColor(textColor);
        if (typefaceIndex != -1) {
            try {
                    // The font manager is looked up by class name and called through reflection.
                    // If the class or its methods are not present, the exception is caught and the
                    // field keeps its default typeface.
                    Class<?> c = Class.forName("com.ss.android.essay.lib.font.FontDownloadManager");
                    Method method = c.getMethod("getInstance", Context.class);
                    // A null receiver works here because getInstance is invoked as a static
                    // method; it needs the activity captured in onAttach.
                    Object fontManagerObject = method.invoke(null, activity);
                    method = c.getMethod("getDownloadFontFilePath", Integer.TYPE);
                    String path = (String) method.invoke(fontManagerObject, typefaceIndex);
                    if (!StringUtils.isEmpty(path)) {
                        Typeface typeface = Typeface.createFromFile(path);
                        editText.setTypeface(typeface);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // TextView.setTextSize(float) reads the value as scaled pixels (sp).
        if (textSize > 0) {
            editText.setTextSize(textSize);
        }
        mPickerView.setOnColorChangedListener(new com.ss.android.medialib.utils.ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                Log.d(TAG, "color = " + newColor + "newcolorhex = " +
                        Integer.toHexString(newColor) + "pickerviewHex=" +
                        Integer.toHexString(newColor));
                // The chosen color is kept in textColor, so finishWithResult returns the last
                // color the picker reported.
                textColor = newColor;
                editText.setTextColor(textColor);
            }
        });

        return v;
    }

    private void setupColorList() {
        // Fifteen ARGB colors are handed to the picker in this order.
        List<Integer> mClassicColorList = new ArrayList<Integer>();
        mClassicColorList.add(0xffff2500);
        mClassicColorList.add(0xffff4900);
        mClassicColorList.add(0xffffa400);
        mClassicColorList.add(0xfff5ff00);
        mClassicColorList.add(0xff8fff00);
        mClassicColorList.add(0xff09ff00);
        mClassicColorList.add(0xff00ff74);
        mClassicColorList.add(0xff00fffe);
        mClassicColorList.add(0xff00a0ff);
        mClassicColorList.add(0xff0017ff);
        mClassicColorList.add(0xff2f00ff);
        mClassicColorList.add(0xff8400ff);
        mClassicColorList.add(0xffe600ff);
        mClassicColorList.add(0xffff008a);
        mClassicColorList.add(0xffff0000);  // red
        mPickerView.setColorList(mClassicColorList);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private final TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    boolean handled = false;
                    // A null key event is accepted; Shift plus the action key does not finish.
                    if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)
                            && (keyEvent == null || !keyEvent.isShiftPressed())) {
                        finishWithResult();
                        handled = true;
                    }
                    // Returning false for other actions, such as Next, lets the platform handle
                    // them as usual.
                    return handled;
                }
            };

    /**
     * Does nothing if the fragment is not attached. The result carries only the text, index and
     * color; size and typeface are not returned.
     */
    private void finishWithResult() {
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("text_editor_constants_extra_text", editText.getText().toString());
            intent.putExtra("text_editor_constants_extra_index", editorIndex);
            intent.putExtra("text_editor_constants_extra_text_color", textColor);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            //取消Activity退出动画
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Closing the keyboard ends editing the same way as the Done action and returns the same
     * result.
     */
    private final ImeCloseEditText.ImeCloseListener imeCloseListener = new ImeCloseEditText.ImeCloseListener() {

        @Override
        public void onImeClose() {
            finishWithResult();
        }

    };

}
