package com.ss.android.eyeu.contacts;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Contact list helpers.
 */
public class ContactUtils {
    /** the index letter a contact is sorted under: its name's first latin letter upper-cased, else "#" */
    public static String getSortLetter(String name) {
        if (TextUtils.isEmpty(name)) return "#";
        String first = name.trim().isEmpty() ? "#" : name.trim().substring(0, 1).toUpperCase(Locale.US);
        return first.matches("[A-Z]") ? first : "#";
    }
}
