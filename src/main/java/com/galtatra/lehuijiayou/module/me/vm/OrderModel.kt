/*
 * Wraps three order-related endpoints of OrderApi. Each method gets a request observable from the
 * RetrofitManager singleton and passes it, together with the caller's subscriber, to the inherited
 * apiExecute. The caller picks the result type T through the subscriber.
 */
package com.galtatra.lehuijiayou.module.me.vm

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager

import com.galtatra.lehuijiayou.module.me.OrderApi

class OrderModel(activity: FragmentActivity) : BaseViewModel<BaseRepositoryModel>(activity){

    /**
     * Passes true as apiExecute's first flag, while teams and teamsPeople let the caller choose
     * that flag.
     */
    fun <T : Any> orderDetail(
        id: String?,
        subscriber: APISubscriber<T>
    ) {
        val observable = RetrofitManager.getInstance().getApi(OrderApi::class.java).orderDetail(id)
        apiExecute(true, observable, subscriber)
    }

    fun <T : Any> teams(
        isLoading:Boolean,
        page: Int?,
        subscriber: APISubscriber<T>
    ) {
        val observable = RetrofitManager.getInstance().getApi(OrderApi::class.java).teams(page)
        apiExecute(isLoading, observable, subscriber)
    }

    fun <T : Any> teamsPeople(
        isLoading:Boolean,
        id: String?,
        page: Int?,
        subscriber: APISubscriber<T>
    ) {
        val observable =
            RetrofitManager.getInstance().getApi(OrderApi::class.java).teamsPeople(id, page)
        apiExecute(isLoading, observable, subscriber)
    }
}
