/* Stand-in for the maker's common utility SDK preference-editor helper (obfuscated name kept as
 * the code calls it; SharedPrefsEditorCompat): a(editor) applies the edits. */
package com.bytedance.common.utility.b;

import android.content.SharedPreferences;

public final class a {

    private a() {
    }

    public static void a(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
