/*
 * Declares the Retrofit endpoints for station data: a paged station list that can be filtered by
 * keyword, a paged list of collected stations, and a form POST that sets a station's collect
 * state. Both list calls take the caller's coordinates. Every parameter is nullable, and Retrofit
 * leaves out any @Query or @Field whose value is null.
 */
package com.galtatra.lehuijiayou.module.station

import com.galtatra.lehuijiayou.module.base.bean.PageData
import com.galtatra.lehuijiayou.module.station.bean.Station
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface StationApi {
    @GET("/station")
    fun station(@Query("page") page: Int?,
                @Query("keyword") keyword: String?,
                @Query("lat") lat: Double?,
                @Query("lng") lng: Double?): Observable<PageData<Station>>

    @GET("/collection")
    fun collection(@Query("page") page: Int?,
                @Query("lat") lat: Double?,
                @Query("lng") lng: Double?): Observable<PageData<Station>>

    @FormUrlEncoded
    @POST("/actCollect")
    fun actCollect(
        @Field("station_id") station_id: String?,
        @Field("type") type: Int?
    ): Observable<String>
}
