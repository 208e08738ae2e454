/*
 * Retrofit interface for shared form-posted calls that send a verification code, reset a password,
 * and pay for or cancel payment on an order. Each call sends url-encoded fields and is declared to
 * emit the response as a String Observable.
 */
package com.galtatra.lehuijiayou.module.base

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface CommApi {

    @FormUrlEncoded
    @POST("/sendCode")
    fun sendCode(@Field("mobile") phone: String, @Field("type") type: Int): Observable<String>

    @FormUrlEncoded
    @POST("/user/resetPwd")
    fun resetPwd(@Field("phone") phone: String, @Field("code") code: String, @Field("password") password: String): Observable<String>
    @FormUrlEncoded
    @POST("/pay")
    fun pay(@Field("order_id") order_id: String?): Observable<String>

    //取消支付
    @FormUrlEncoded
    @POST("/cancelPay")
    fun cancelPay(@Field("order_id") order_id: String?): Observable<String>

    /**
     * Overload posting to the same path as the single-id pay, but it also sends the goods id, the
     * amount and the pay type.
     */
    @FormUrlEncoded
    @POST("/pay")
    fun pay(
        @Field("goods_id") goods_id: String?, @Field(
            "order_money"
        ) order_money: String?, @Field("pay_type") pay_type: String?, @Field(
            "order_id"
        ) order_id: String?
    ): Observable<String>
}
