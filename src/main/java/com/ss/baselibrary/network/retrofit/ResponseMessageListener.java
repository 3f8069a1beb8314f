/*
 * Single-method callback that receives one ResponseMessage prompt to handle.
 */
package com.ss.baselibrary.network.retrofit;

import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;

/**
 * 接口请求提示事件：TOAST或者DIALOG
 */

public interface ResponseMessageListener {

    void handle(ResponseMessage message);

}
