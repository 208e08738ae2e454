/*
 * A view model that builds Retrofit calls on the shared CommApi interface and passes each
 * observable, together with the caller's subscriber, to apiExecute from BaseViewModel. The API
 * instance is fetched from RetrofitManager on every call rather than held.
 */
package com.galtatra.lehuijiayou.module.base.ui

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager

import com.galtatra.lehuijiayou.module.base.CommApi

/**
 * Thin wrapper over CommApi: SMS codes and the pay / cancel-pay calls shared by several screens.
 */
class CommModel(activity: FragmentActivity) : BaseViewModel<BaseRepositoryModel>(activity) {

    fun <T> sendCode(phone: String, type: Int, subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(CommApi::class.java).sendCode(phone, type)
        // sendCode and both pay overloads pass true as the first apiExecute argument; cancelPay
        // uses the overload without it.
        apiExecute(true, observable, subscriber)
    }

    fun <T> pay(orderId: String?, subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(CommApi::class.java).pay(orderId)
        apiExecute(true, observable, subscriber)
    }

    /**
     * This overload maps to the separate CommApi.pay that takes goods, amount and pay type as well
     * as the order id.
     */
    fun <T> pay(goodsId: String?, money: String?, payType: String?, orderId: String?, subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(CommApi::class.java).pay(goodsId, money, payType, orderId)
        apiExecute(true, observable, subscriber)
    }

    fun <T> cancelPay(orderId: String?, subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(CommApi::class.java).cancelPay(orderId)
        apiExecute(observable, subscriber)
    }
}
