/* Stand-in for the maker's utility SDK EditorUtils (com.bytedance.article.common.utility.compat):
 * writes preference edits in the background (Editor.apply). */
package com.bytedance.article.common.utility.compat;

import android.content.SharedPreferences;

public final class EditorUtils {

    private EditorUtils() {
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
