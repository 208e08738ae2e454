/*
 * Declares the Retrofit form-POST endpoints for accounts. Login by mobile and password and
 * wxLogin, keyed by wx_openid, both return a UserBean, while register and findPassword return a
 * String. Each value is sent under the name in its @Field annotation, so the Kotlin parameter
 * phone is sent as mobile. Register and findPassword send both password and repassword exactly as
 * entered.
 */
package com.galtatra.lehuijiayou.module.user

import com.galtatra.lehuijiayou.module.base.bean.UserBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserApi {

    @FormUrlEncoded
    @POST("/login")
    fun login(@Field("mobile") phone: String, @Field("password") password: String): Observable<UserBean>

    @FormUrlEncoded
    @POST("/register")
    fun register(
        @Field("mobile") phone: String,
        @Field("code") code: String,
        @Field("invite_code") invite_code: String,
        @Field("password") password: String,
        @Field("repassword") repassword: String
    ): Observable<String>

    @FormUrlEncoded
    @POST("/findPassword")
    fun findPassword(
        @Field("mobile") phone: String,
        @Field("code") code: String,
        @Field("password") password: String,
        @Field("repassword") repassword: String
    ): Observable<String>

    @FormUrlEncoded
    @POST("/wxLogin")
    fun wxLogin(
        @Field("nickname") nickname: String,
        @Field("avatar") avatar: String,
        @Field("gender") gender: String,
        @Field("wx_openid") wx_openid: String
    ): Observable<UserBean>

}
