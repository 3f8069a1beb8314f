/*
 * Declares the request methods for the ttnet client, with the annotations from
 * com.bytedance.retrofit2 describing how each argument is sent. Every method takes the complete
 * URL at call time through @Url, along with a @MaxLength value and a header list of b. Text
 * requests return b_2<String>, while the two @Streaming downloads return b_2<g>. The variants
 * differ in how data travels: a JsonObject or h body, url-encoded fields through @FieldMap, query
 * maps, or a part map. doPost and downloadFile are each overloaded, and their overloads are
 * distinguished only by their parameter lists. Some of these overloads, like doGet, also take a
 * Boolean marked @AddCommonParam and an Any marked @ExtraInfo.
 */
package com.lm.components.network.ttnet

import com.bytedance.retrofit2.a.b
import com.bytedance.retrofit2.b_2
import com.bytedance.retrofit2.c.g
import com.bytedance.retrofit2.c.h
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.ExtraInfo
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.HeaderList
import com.bytedance.retrofit2.http.MaxLength
import com.bytedance.retrofit2.http.Multipart
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.PartMap
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.retrofit2.http.Streaming
import com.bytedance.retrofit2.http.Url
import com.google.gson.JsonObject

/**
 * 网络请求集合api接口
 */
interface INetworkApi {

    /**
     * 执行Post请求
     *
     * @return Retrofit2的Call
     */
    @POST
    fun doPost(
        @MaxLength maxLength: Int,
        @Url url: String,
        @Body jsonObj: JsonObject,
        @HeaderList headerList: List<b>,
        @ExtraInfo extraInfo: Any
    ): b_2<String>


    /**
     * 执行PostBody请求
     *
     * @return Retrofit2的Call
     */
    @POST
    fun postBody(
        @MaxLength maxLength: Int,
        @Url url: String,
        @QueryMap(Ad = true) commonParams: Map<String, String>,
        @Body rawBody: h,
        @HeaderList headList: List<b>
    ): b_2<String>

    /**
     * 执行Post请求(FormUrlEncoded)
     *
     * @return Retrofit2的Call
     */
    @FormUrlEncoded
    @POST
    fun doPost(
        @MaxLength maxLength: Int,
        @Url url: String,
        @QueryMap commonParams: Map<String, String>,
        @FieldMap(Ad = true) params: Map<String, String>,
        @HeaderList headList: List<b>,
        @ExtraInfo extraInfo: Any
    ): b_2<String>

    /**
     * 执行Get请求
     *
     * @return Retrofit2的Call
     */
    @GET
    fun doGet(
        @AddCommonParam enableDefaultParams: Boolean,
        @MaxLength maxLength: Int,
        @Url url: String,
        @QueryMap(Ad = true) params: Map<String, String>,
        @HeaderList headers: List<b>,
        @ExtraInfo socketTimeout: Any
    ): b_2<String>

    /**
     * 执行Get文件流下载
     *
     * @return Retrofit2的Call
     */
    @GET
    @Streaming
    fun downloadFile(
        @AddCommonParam enableDefaultParams: Boolean,
        @MaxLength maxLength: Int,
        @Url url: String,
        @HeaderList headers: List<b>,
        @QueryMap(Ad = true) params: Map<String, String>
    ): b_2<g>

    /**
     * 执行Get文件流下载
     * @param addCommonParameter 通用参数是否自动添加
     * @param url 请求执行url链接
     * @param params 请求执行参数
     * @param headerList 请求执行请求头
     * @param extraInfo 请求执行额外信息
     * @return Retrofit2的Call
     */
    @GET
    @Streaming
    fun downloadFile(
        @AddCommonParam addCommonParameter: Boolean,
        @MaxLength maxLength: Int,
        @Url url: String,
        @QueryMap(Ad = true) params: Map<String, String>,
        @HeaderList headerList: List<b>,
        @ExtraInfo extraInfo: Any
    ): b_2<g>

    @Multipart
    @POST
    fun postMultiPart(
        @MaxLength maxLength: Int,
        @Url url: String,
        @QueryMap(Ad = true) params: Map<String, String>,
        @PartMap files: Map<String, h>,
        @HeaderList headerList: List<b>
    ): b_2<String>
}
