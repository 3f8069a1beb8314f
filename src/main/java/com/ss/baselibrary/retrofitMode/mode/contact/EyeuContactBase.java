/*
 * Base contact with name, phone, sort letters and account that can be shown in a list. Sorting
 * uses sortLetters, with "@" placed first and "#" last. Equality and hash code both depend only on
 * phone.
 */
package com.ss.baselibrary.retrofitMode.mode.contact;

import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;

public class EyeuContactBase implements DisplayableItem, Comparable<EyeuContactBase> {
    public String name;
    public String phone;
    public String sortLetters;
    public String account;

    @Override
    public int compareTo(EyeuContactBase o) {
        // Equal sortLetters compare as 0, so "@" against "@" or "#" against "#" never reaches the
        // branches below. A null sortLetters on either side throws a NullPointerException here or
        // in the checks that follow.
        if (sortLetters.equals(o.sortLetters)) {
            return 0;
        }
        // For example, "@" against "A" gives -1 and "A" against "#" gives -1, while "#" against
        // "B" gives 1; any other pair falls through to plain String order, so "B" against "C"
        // gives -1.
        if (sortLetters.equals("@") || o.sortLetters.equals("#")) {
            return -1;
        } else if (sortLetters.equals("#") || o.sortLetters.equals("@")) {
            return 1;
        } else {
            return sortLetters.compareTo(o.sortLetters);
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof EyeuContactBase) {
            EyeuContactBase base = (EyeuContactBase) obj;
            if (phone != null && base.phone != null) {
                result = phone.equals(base.phone);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return phone != null ? phone.hashCode() : 0;
    }
}
