/*
 * Retrofit service for friend and contact calls. Each POST is form-encoded, so its @Field values
 * go in the request body, while each GET sends its arguments as query parameters. Every call
 * returns a ResponseData envelope, with Void as the payload type when only the status fields
 * matter. The interface also holds the string action codes and the integer list codes that callers
 * pass in.
 */
package com.ss.baselibrary.retrofitMode.api;

import com.ss.baselibrary.retrofitMode.mode.ResponseData;
import com.ss.baselibrary.retrofitMode.mode.contact.GetBlackResponse;
import com.ss.baselibrary.retrofitMode.mode.contact.GetFriendsResponse;
import com.ss.baselibrary.retrofitMode.mode.contact.SearchUserResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ContactsApi {
    /**
     * Action strings come in pairs, each with its reverse (block/unblock, top/untop,
     * block24h/unblock24h), and are sent as the action form field.
     */
    String FRIEND_ACTION_BLOCK = "block";
    String FRIEND_ACTION_UNBLOCK = "unblock";
    String FRIEND_ACTION_TOP = "top";
    String FRIEND_ACTION_UNTOP = "untop";
    String FRIEND_ACTION_BLOCK24H = "block24h";
    String FRIEND_ACTION_UNBLOCK24H = "unblock24h";

    /**
     * Integer codes 0 to 2; getContactsList sends its int argument unchanged as the from query
     * parameter.
     */
    int CONTACT_FROM_ALL = 0;
    int CONTACT_FROM_FRIENDS_REQUESTS = 1;
    int CONTACT_FROM_REQUESTS = 2;

    /**
     * Posts the target user id and an integer source code; the overload below posts to the same
     * path with one more field.
     */
    @FormUrlEncoded
    @POST("/eyeu/friend/add_request/")
    Call<ResponseData<Void>> addFriend(@Field("friend_user_id") long userId, @Field("source") int source);

    /** The same request from the suggested friends list, which sends 1 in fromRecommend. */
    @FormUrlEncoded
    @POST("/eyeu/friend/add_request/")
    Call<ResponseData<Void>> addFriend(@Field("friend_user_id") long userId, @Field("source") int source, @Field("from_recommend") int fromRecommend);

    @FormUrlEncoded
    @POST("/eyeu/friend/delete_friend/")
    Call<ResponseData<Void>> deleteFriend(@Field("friend_user_id") long userId);

    @GET("/eyeu/friend/get_blacklist/")
    Call<ResponseData<GetBlackResponse>> getBlackList();

    @GET("/eyeu/friend/get_friends/")
    Call<ResponseData<GetFriendsResponse>> getContactsList(@Query("from") int from);

    /**
     * Sends the user id with a free-form action string; Retrofit passes the string through as
     * given, so the server decides which values are valid.
     */
    @FormUrlEncoded
    @POST("/eyeu/friend/handle_request/")
    Call<ResponseData<Void>> handleRequest(@Field("friend_user_id") long userId, @Field("action") String action);

    @FormUrlEncoded
    @POST("/eyeu/friend/add_invite/")
    Call<ResponseData<Void>> inviteFriend(@Field("friend_phone") String phone);

    @GET("/eyeu/account/search_user/")
    Call<ResponseData<SearchUserResponse>> searchUser(@Query("phone") String phone);

    /**
     * The whole contact list travels as one string form field, and Retrofit sends it exactly as
     * given, so any encoding must be done by the caller first.
     */
    @FormUrlEncoded
    @POST("/eyeu/friend/update_contacts/")
    Call<ResponseData<Void>> updateContacts(@Field("contacts") String jsonEncryptString);

    /**
     * Posts the friend id with one action string; the block, top and 24-hour codes above are the
     * strings defined here for such actions.
     */
    @FormUrlEncoded
    @POST("/eyeu/friend/action/")
    Call<ResponseData<Void>> friendAction(@Field("friend_user_id") long userId, @Field("action") String action);

}
