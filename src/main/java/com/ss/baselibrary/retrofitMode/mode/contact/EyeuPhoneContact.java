/*
 * Contact taken from a phone book, with no fields beyond the base contact; it sorts and compares
 * by phone as the base does.
 */
package com.ss.baselibrary.retrofitMode.mode.contact;

public class EyeuPhoneContact extends EyeuContactBase {
    public EyeuPhoneContact() {
    }
}
