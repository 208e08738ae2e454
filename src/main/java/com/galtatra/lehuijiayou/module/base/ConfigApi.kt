/*
 * Retrofit GET calls that fetch an article by id and the version info for a given type.
 */
package com.galtatra.lehuijiayou.module.base

import com.galtatra.lehuijiayou.module.base.bean.Version

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface ConfigApi {

    @GET("/article")
    fun article(@Query("id") id:String?): Observable<String>

    @GET("/version")
    fun version(@Query("type") type: Int?): Observable<Version>
}
