package com.ss.android.eyeu.message;

import com.ss.android.eyeu.model.ResponseData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The message center's API: a page of one category's messages (like, follow) after a cursor. */
public interface MessageApi {

    @GET("/eyeu/ugc/message/list/")
    Call<ResponseData<MessageList>> getMessages(@Query("category") String category, @Query("cursor") long cursor,
                                                @Query("count") int count);
}
