package com.ss.android.chat.upload.api;

import com.ss.baselibrary.retrofitMode.mode.ResponseData;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.SsResponse;

/**
 * Runs an API call on the calling thread and hands back its body; no body is a NetworkError.
 */
public class ApiExecutor {
    public static <T> ResponseData<T> execute(Call<ResponseData<T>> call) throws NetworkError {
        SsResponse<ResponseData<T>> response;
        try {
            response = call.execute();
        } catch (IOException e) {
            throw new NetworkError(e.getMessage());
        }
        if (response == null || !response.isSuccessful() || response.body() == null) {
            throw new NetworkError("no response");
        }
        return response.body();
    }
}
