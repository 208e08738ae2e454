/*
 * Sends user account requests (login, WeChat login, registration and password recovery) and hands
 * each one to the base view model for execution. Every method takes the same path: it gets the
 * UserApi service from RetrofitManager.getInstance(), calls the matching endpoint, casts the
 * result to Observable<T> so the caller picks the response type, and passes it with the caller's
 * subscriber to apiExecute. The class keeps no state between calls.
 */
package com.galtatra.lehuijiayou.module.user.vm

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.DataUitl

import com.galtatra.lehuijiayou.module.user.UserApi

import io.reactivex.Observable

class UserViewModel(activity: FragmentActivity) : BaseViewModel<BaseRepositoryModel>(activity) {

    fun <T> login(
        user_name: String,
        user_pwd: String,
        subscriber: APISubscriber<T>
    ) {
        // 对密码加密
        val passwordMd5 = DataUitl.MD5Encode(DataUitl.MD5Encode(user_pwd) + "youqu_shop_staff")
        // The cast is unchecked because of type erasure, so T must match what UserApi.login emits,
        // or the subscriber fails only when it reads the result.
        val observable = RetrofitManager
            .getInstance()
            .getApi(UserApi::class.java)
            .login(user_name, user_pwd) as Observable<T>
        apiExecute(true, observable, subscriber)
    }


    /**
     * The WeChat profile fields and openid are forwarded unchanged.
     */
    fun <T> wxLogin(
        nickname: String,
        avatar: String,
        gender: String,
        wx_openid: String,
        subscriber: APISubscriber<T>
    ) {
        val observable = RetrofitManager
            .getInstance()
            .getApi(UserApi::class.java)
            .wxLogin(nickname, avatar, gender, wx_openid) as Observable<T>
        apiExecute(true, observable, subscriber)
    }

    /**
     * Both password fields are sent as given; this method does not compare them or check that any
     * field is non-empty.
     */
    fun <T> register(
        mobile: String,
        code: String,
        invite_code: String,
        password: String,
        repassword: String,
        subscriber: APISubscriber<T>
    ) {
        val observable = RetrofitManager
            .getInstance()
            .getApi(UserApi::class.java)
            .register(mobile, code, invite_code, password, repassword) as Observable<T>
        apiExecute(true, observable, subscriber)
    }

    /**
     * Works the same way as register, without an invite code.
     */
    fun <T> findPassword(
        mobile: String,
        code: String,
        password: String,
        repassword: String,
        subscriber: APISubscriber<T>
    ) {
        val observable = RetrofitManager
            .getInstance()
            .getApi(UserApi::class.java)
            .findPassword(mobile, code, password, repassword) as Observable<T>
        apiExecute(true, observable, subscriber)
    }


}
