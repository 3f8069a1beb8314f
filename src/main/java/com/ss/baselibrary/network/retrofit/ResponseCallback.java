/*
 * Retrofit callback that unpacks a ResponseData envelope. Its message field picks the outcome:
 * "success" calls onSuccess with the data, while "error" and "exception" call onMessage. A dialog
 * or toast in the body is also forwarded through RetrofitManager.dispatchMessage. Subclasses
 * override the empty onSuccess and onMessage hooks, and a failed call reaches onMessage with code
 * 5 and no prompt type.
 */
package com.ss.baselibrary.network.retrofit;

import android.text.TextUtils;

import com.ss.baselibrary.network.RetrofitManager;
import com.ss.baselibrary.retrofitMode.mode.ResponseData;
import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;

import retrofit2.Callback;
import retrofit2.SsResponse;

public class ResponseCallback<T> implements Callback<ResponseData<T>> {

    @Override
    public void onResponse(retrofit2.Call<ResponseData<T>> call, SsResponse<ResponseData<T>> response) {
        // An empty body produces no callback at all, neither success nor message.
        if (response.body() == null) {
            return;
        }

        ResponseData<T> responseData = response.body();
        if (responseData == null) {
            return;
        }

        String title = "title";
        String message = "message";
        // 提示类型：1 对话框，2 Toast，-1 无提示
        int msgType = -1;
        // A dialog takes precedence over a toast; with neither, msgType stays -1 and nothing is
        // dispatched below.
        if (responseData.dialog != null) {
            msgType = 1;
            title = responseData.dialog.title;
            message = responseData.dialog.msg;
        } else if (!TextUtils.isEmpty(responseData.toast)) {
            msgType = 2;
            message = responseData.toast;
        }

        int errCode = -1;
        // Any other message value, or an empty one, calls neither hook.
        if (!TextUtils.isEmpty(responseData.message)) {
            if ("success".equals(responseData.message)) {
                onSuccess(responseData.data);
            } else if ("error".equals(responseData.message)) {
                errCode = responseData.errcode;
                ResponseMessage message2 = new ResponseMessage(title, message, errCode, msgType);
                onMessage(message2);
            } else if ("exception".equals(responseData.message)) {
                errCode = 5;
                ResponseMessage message2 = new ResponseMessage(title, message, errCode, msgType);
                onMessage(message2);
            }
        }

        // This runs for every outcome, including success, so a successful response that carries a
        // toast is still shown; errCode is then -1.
        if (msgType != -1) {
            ResponseMessage message2 = new ResponseMessage(title, message, errCode, msgType);
            dispatchMessage(message2);
        }
    }

    @Override
    public void onFailure(retrofit2.Call<ResponseData<T>> call, Throwable t) {
        onMessage(new ResponseMessage("请求问题", "请求异常", 5, -1));
    }

    public void onSuccess(T data) {
    }

    public void onMessage(ResponseMessage message) {
    }

    private void dispatchMessage(ResponseMessage message) {
        RetrofitManager.dispatchMessage(message);
    }
}
