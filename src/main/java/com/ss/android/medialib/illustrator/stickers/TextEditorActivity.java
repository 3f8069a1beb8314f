/*
 * Opens a text-editing screen for a sticker. start packs the text, line mode, typeface, colour,
 * size and index into intent extras and launches this activity for a result. onCreate reads them
 * back and passes them to a TextEditorFragment as arguments under the same keys. The soft keyboard
 * is shown and the window resizes around it. An intent without the index extra makes the activity
 * finish at once.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.medialib.R;

/**
 * Activity hosting the sticker text editor fragment.
 */
public class TextEditorActivity extends AppCompatActivity {

    public static final String TAG = TextEditorActivity.class.getName();

    public static void start(final Activity activity, final Fragment fragment, final int requestCode, final String text, boolean isMultiLine, int textTypeface, int textColor, int textSize, int index) {
        // A null activity means nothing is started and no error is reported.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, TextEditorActivity.class);
        // These keys must match the ones read in readIntentExtras and put into the fragment's
        // bundle; changing one string on one side breaks the hand-off.
        intent.putExtra("text_editor_constants_extra_text", text);
        intent.putExtra("text_editor_constants_extra_index", index);
        intent.putExtra("text_editor_constants_extra_multi_line", isMultiLine);
        intent.putExtra("text_editor_constants_extra_text_color", textColor);
        intent.putExtra("text_editor_constants_extra_text_size", textSize);
        intent.putExtra("text_editor_constants_extra_text_typeface", textTypeface);

        // Start from the fragment when one is given.
        if (fragment != null) {
            // With a fragment, the result goes to that fragment's onActivityResult. The activity
            // is still used to turn off the transition.
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }

        // Disable the transition animation.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Values read from the launching intent. They are valid only after readIntentExtras succeeds.
     */
    private String text;
    private int index;
    private boolean multiLine;
    private int textTypeface;
    private int textColor;
    private int textSize;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        // The keyboard opens with the screen, and the layout shrinks to stay above it.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
        setContentView(R.layout.stickers_activity_edit_text);
        // The activity finishes before the fragment is built, so no editor is created without an
        // index.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        TextEditorFragment fragment = new TextEditorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("text_editor_constants_extra_index", index);
        bundle.putString("text_editor_constants_extra_text", text);
        bundle.putBoolean("text_editor_constants_extra_multi_line", multiLine);
        bundle.putInt("text_editor_constants_extra_text_color", textColor);
        bundle.putInt("text_editor_constants_extra_text_size", textSize);
        bundle.putInt("text_editor_constants_extra_text_typeface", textTypeface);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replaces any fragment already in fragment_container with the new editor.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    /**
     * Reads extras from the intent.
     *
     * @return success or not.
     */
    private boolean readIntentExtras() {
        boolean success = false;
        Intent intent = getIntent();
        if (intent != null) {
            // -923 marks a missing index, so a caller that actually passes -923 as the index is
            // also rejected.
            index = intent.getIntExtra("text_editor_constants_extra_index", -923);
            if (index != -923) {
                text = intent.getStringExtra("text_editor_constants_extra_text");
                multiLine = intent.getBooleanExtra("text_editor_constants_extra_multi_line", false);
                // A missing colour, size or typeface defaults to -1, and a missing text comes back
                // as null. Only the index decides whether reading succeeds.
                textColor = intent.getIntExtra("text_editor_constants_extra_text_color", -1);
                textSize = intent.getIntExtra("text_editor_constants_extra_text_size", -1);
                textTypeface = intent.getIntExtra("text_editor_constants_extra_text_typeface", -1);
                success = true;
            }
        }
        return success;
    }
}
