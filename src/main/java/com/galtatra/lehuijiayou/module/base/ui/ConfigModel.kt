/*
 * Builds each ConfigApi request from the shared RetrofitManager and passes the resulting
 * observable, along with the caller's subscriber, to the inherited apiExecute.
 */
package com.galtatra.lehuijiayou.module.base.ui

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager

import com.galtatra.lehuijiayou.module.base.ConfigApi

/**
 * Thin wrapper over ConfigApi: articles (agreements, hotline...) and the app version.
 */
class ConfigModel(activity: FragmentActivity) : BaseViewModel<BaseRepositoryModel>(activity) {

    fun <T> article(id: String?, subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(ConfigApi::class.java).article(id)
        // Unlike version, no loading flag is given, so the two-argument apiExecute is used. id may
        // be null, since CommWebActivity passes its extra straight through.
        apiExecute(observable, subscriber)
    }

    /**
     * Asks for the Android build (type 1).
     */
    fun <T> version(isLoading: Boolean, subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(ConfigApi::class.java).version(1)
        apiExecute(isLoading, observable, subscriber)
    }
}
