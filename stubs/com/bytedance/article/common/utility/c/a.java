/* Stand-in for the maker's utility SDK preference-editor helper (obfuscated name kept as the code
 * calls it; SharedPrefsEditorCompat): a(editor) applies the edits. */
package com.bytedance.article.common.utility.c;

import android.content.SharedPreferences;

public final class a {

    private a() {
    }

    public static void a(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
