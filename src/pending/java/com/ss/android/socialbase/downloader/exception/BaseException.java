/*
 * Exception carrying an integer error code plus a tag-prefixed message; the throwable constructor
 * turns its argument into text and delegates.
 */
package com.ss.android.socialbase.downloader.exception;

import com.ss.android.socialbase.downloader.utils.DownloadUtils;

/** 基本错误异常 */
public class BaseException extends Exception {

  private static final String TAG = "[downloader-exception]:";
  private final int errorCode;
  private String errorMsg;

  public BaseException(int errorCode, String errorMsg) {
    super(TAG + errorMsg);
    // Stores the same prefixed text as getMessage, so both accessors return identical strings.
    this.errorMsg = TAG + errorMsg;
    this.errorCode = errorCode;
  }

  public BaseException(int errorCode, Throwable throwable) {
    this(errorCode, DownloadUtils.getThrowableMsg(throwable));
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMsg;
  }
}
