/*
 * Holds a response outcome as title, message, numeric code and display type, together with the
 * constants for those codes and types and four string key names. Success is coded as -1, not 0.
 * The display types say whether the message is shown as a dialog, as a toast or not at all.
 */
package com.ss.baselibrary.retrofitMode.mode;

public class ResponseMessage {
    /**
     * Success is -1, so a check such as errcode == 0 would treat a success as a failure; the
     * failure codes run from 1 to 5.
     */
    public static final int CODE_SUCCESS = -1;
    public static final int CODE_PARAMERROR = 1;
    public static final int CODE_USERNOTLOGIN = 2;
    public static final int CODE_FAIL_SERVICE = 3;
    public static final int CODE_FAIL_BUSINESS = 4;
    public static final int CODE_FAIL_EXCEPTION = 5;
    /**
     * Display modes for the type field: -1 for none, 1 for dialog, 2 for toast.
     */
    public static final int TYPE_NO_DISPLAY = -1;
    public static final int TYPE_DIALOG = 1;
    public static final int TYPE_TOAST = 2;
    /**
     * String key names, one each for the message, code, show type and title; each value is the
     * literal name shown here.
     */
    public static final String MESSAGE = "response_exception_message";
    public static final String CODE = "response_exception_code";
    public static final String TYPE = "response_show_type";
    public static final String TITLE = "response_exception_title";
    public String errmsg;
    public String errtitle;
    public int errcode;
    public int type;

    /**
     * The arguments run title, message, code, type, which is not the order the fields are declared
     * in, so check the order when calling.
     */
    public ResponseMessage(String errtitle, String errmsg, int errcode, int type) {
        this.errmsg = errmsg;
        this.errcode = errcode;
        this.errtitle = errtitle;
        this.type = type;
    }


}
