/*
 * Title and message text carried in the dialog field of ResponseData.
 */
package com.ss.baselibrary.retrofitMode.mode;

public class ResponseDialog {
    public String msg;
    public String title;
}
