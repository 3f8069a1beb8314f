/*
 * Retrofit calls for account settings, feedback, push status, the expression list and story
 * release. Form-encoded POSTs put their fields in the body, GETs use query parameters, and
 * setProfile sends a multipart body built from a map. Every call returns the ResponseData
 * envelope.
 */
package com.ss.baselibrary.retrofitMode.api;

import com.ss.baselibrary.retrofitMode.mode.Profile;
import com.ss.baselibrary.retrofitMode.mode.ResponseData;
import com.ss.baselibrary.retrofitMode.mode.chat.IExpressResponse;
import com.ss.baselibrary.retrofitMode.mode.story.NReleaseStoryResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.mime.TypedOutput;

public interface SettingApi {

    /**
     * Retrofit sends one image_list pair for each element of the list, so an empty list adds no
     * image_list field at all.
     */
    @FormUrlEncoded
    @POST("/eyeu/feedback/")
    Call<ResponseData<Void>> feedBack(@Field("description") String description, @Field("email") String email, @Field("image_list") List<String> imageList);

    @GET("/eyeu/account/get_profile/")
    Call<ResponseData<Profile>> getProfile();

    /**
     * This path sits outside the /eyeu/ prefix the other calls use, and the status is sent as an
     * int query on a GET.
     */
    @GET("/service/2/app_notice_status/")
    Call<ResponseData<Void>> changePushStatus(@Query("notice") int status);

    @GET("/eyeu/expression/list/")
    Call<ResponseData<IExpressResponse>> updateIExpressList(@Query("cursor") int cursor);

    @FormUrlEncoded
    @POST("/eyeu/story/release/")
    Call<ResponseData<NReleaseStoryResponse>> releaseStory(@Field("type") int type,@Field("image_url") String image_url,@Field("video_id")String video_id,@Field("cover_url")String cover_url);

    /**
     * Each map entry becomes one multipart part named by its key, so only the entries put in the
     * map are sent.
     */
    @Multipart
    @POST("/eyeu/account/set_profile/")
    Call<ResponseData<Void>> setProfile(@PartMap() Map<String, TypedOutput> params);


}
