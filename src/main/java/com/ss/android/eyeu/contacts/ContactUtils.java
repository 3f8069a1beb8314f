package com.ss.android.eyeu.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ss.baselibrary.retrofitMode.mode.contact.EyeuContactBase;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuPhoneContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Contact list helpers: the device's phone contacts (read once, kept until clearCache) and the name
 * filter of the contact screens.
 */
public class ContactUtils {
    private static List<EyeuPhoneContact> phoneContacts;

    /** the index letter a contact is sorted under: its name's first latin letter upper-cased, else "#" */
    public static String getSortLetter(String name) {
        if (TextUtils.isEmpty(name)) return "#";
        String first = name.trim().isEmpty() ? "#" : name.trim().substring(0, 1).toUpperCase(Locale.US);
        return first.matches("[A-Z]") ? first : "#";
    }

    /** reads the phone contacts (needs READ_CONTACTS) into the cache, sorted by index letter */
    public static synchronized List<EyeuPhoneContact> loadContacts(Context context) {
        List<EyeuPhoneContact> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String phone = cursor.getString(1);
                if (TextUtils.isEmpty(phone)) {
                    continue;
                }
                EyeuPhoneContact contact = new EyeuPhoneContact();
                contact.phone = phone.replaceAll("[\\s-]", "");
                contact.name = TextUtils.isEmpty(cursor.getString(0)) ? contact.phone : cursor.getString(0);
                contact.sortLetters = getSortLetter(contact.name);
                if (!list.contains(contact)) {
                    list.add(contact);
                }
            }
        } catch (SecurityException e) {
            // not granted: no contacts
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(list);
        phoneContacts = list;
        return list;
    }

    /** the cached phone contacts, read first if there are none yet */
    public static synchronized List<EyeuPhoneContact> getPhoneContacts(Context context) {
        if (phoneContacts == null || phoneContacts.isEmpty()) {
            loadContacts(context);
        }
        return phoneContacts;
    }

    public static synchronized void clearCache() {
        phoneContacts = null;
    }

    /** the contacts whose name or phone holds the text (case ignored), in list order */
    public static <T extends EyeuContactBase> List<T> filterContacts(String text, List<T> contacts) {
        List<T> result = new ArrayList<>();
        if (contacts == null) {
            return result;
        }
        String key = text == null ? "" : text.trim().toLowerCase(Locale.US);
        for (T contact : contacts) {
            if (contact == null) {
                continue;
            }
            if ((contact.name != null && contact.name.toLowerCase(Locale.US).contains(key))
                    || (contact.phone != null && contact.phone.contains(key))) {
                result.add(contact);
            }
        }
        return result;
    }
}
