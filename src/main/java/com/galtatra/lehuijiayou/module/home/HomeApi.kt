/*
 * Retrofit service for the home module's server endpoints; each method describes one HTTP call and
 * returns an RxJava Observable that emits the parsed response body. GET methods send their
 * arguments as query parameters, the POST methods send form fields, and uploadFile sends multipart
 * parts. The Kotlin default values apply only when a caller leaves an argument out.
 */
package com.galtatra.lehuijiayou.module.home

import com.galtatra.lehuijiayou.module.base.bean.PageData
import com.galtatra.lehuijiayou.module.base.bean.UserBean
import com.galtatra.lehuijiayou.module.home.bean.Banner
import com.galtatra.lehuijiayou.module.home.bean.HomeBean
import com.galtatra.lehuijiayou.module.home.bean.Notice
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query

interface HomeApi {

    @GET("/homeRecomGoodsCate")
    fun homeRecomGoodsCate(
    ): Observable<List<HomeBean>>

    /**
     * page and list_row default to 1 and 10, which requests the first page of ten items.
     */
    @FormUrlEncoded
    @POST("/Supply/cooperationGood")
    fun cooperationGood(
        @Field("page") page: Int? = 1,
        @Field("list_row") list_row: Int? = 10
    ): Observable<PageData<String>>

    @GET("/inviteCode")
    fun inviteCode(
    ): Observable<String>

    /**
     * Retrofit leaves a null id out of the query string.
     */
    @GET("/orderDetail")
    fun orderDetail(@Query("id") id: String? = null): Observable<String>
    /**
     * Each argument is the server url of one certificate image; Retrofit omits null fields from
     * the form.
     */
    @FormUrlEncoded
    @POST("/approve")
    fun approve(
        @Field("drive_card") drive_card: String? = null,
        @Field("driving_card") driving_card: String? = null,
        @Field("shipping_card") shipping_card: String? = null
    ): Observable<String>

    @FormUrlEncoded
    @POST("/User/checkTradPwd")
    fun checkTradPwd(@Field("money") money: String? = null): Observable<String>

    @FormUrlEncoded
    @POST("/Supply/cashApply")
    fun cashApply(
        @Field("money") money: String? = null,
        @Field("trade_pwd") trade_pwd: String? = null
    ): Observable<String>

    /**
     * position selects the banner slot; Retrofit omits it when null.
     */
    @GET("/ad")
    fun banner(@Query("position") position: Int? = null): Observable<List<Banner>>

    @GET("/recom")
    fun recom(
    ): Observable<List<HomeBean>>

    @GET("/notice")
    fun notice(
    ): Observable<List<Notice>>

    @GET("/userInfo")
    fun userInfo(): Observable<UserBean.User>

    /**
     * Each map entry is sent as one multipart part named by its key.
     */
    @Multipart
    @POST("uploadFile")
    fun uploadFile(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): Observable<String>?

    @GET("/goodsDetail")
    fun goodsDetail(
        @Query("id") id: String? = null
    ): Observable<List<HomeBean>>
}
