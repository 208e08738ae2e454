/*
 * Gives home-screen code one call per backend request: each method gets the HomeApi service from
 * the RetrofitManager singleton, builds that request's observable and hands it with the caller's
 * subscriber to the inherited apiExecute. Calls pass either the two-argument form or the
 * three-argument form with a Boolean flag, fixed at true for banner, goodsDetail, uploadFile and
 * orderDetail and taken from the caller for homeRecomGoodsCate and recom. The model holds no state
 * of its own, so calls can be made in any order.
 */
package com.galtatra.lehuijiayou.module.home.vm

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager

import com.galtatra.lehuijiayou.module.home.HomeApi

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

class HomeModel(activity: FragmentActivity) : BaseViewModel<BaseRepositoryModel>(activity) {

    /**
     * T is chosen by the caller and is not checked against what HomeApi.userInfo returns, so the
     * subscriber's type must match that response.
     */
    fun <T> userInfo(subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(HomeApi::class.java).userInfo()
        apiExecute(observable, subscriber)
    }

    /**
     * isLoading is passed straight through to apiExecute, so the caller decides this request's
     * flag, unlike banner or goodsDetail where it is always true.
     */
    fun <T> homeRecomGoodsCate(isLoading: Boolean, subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(HomeApi::class.java).homeRecomGoodsCate()
        apiExecute(isLoading, observable, subscriber)
    }

    fun <T> recom(isLoading: Boolean, subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(HomeApi::class.java).recom()
        apiExecute(isLoading, observable, subscriber)
    }

    /**
     * position is forwarded unchanged as the banner request's only argument.
     */
    fun <T> banner(position: Int, subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(HomeApi::class.java).banner(position)
        apiExecute(true, observable, subscriber)
    }

    fun <T> goodsDetail(id: String, subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(HomeApi::class.java).goodsDetail(id)
        apiExecute(true, observable, subscriber)
    }

    /**
     * Sends one file as a single-entry part map, so the request always carries exactly one file
     * part.
     */
    fun <T> uploadFile(file: File, subscriber: APISubscriber<T>) {
        val map: HashMap<String, RequestBody> = HashMap()
        // The part name carries the filename so the multipart header reads: name="file"; filename="..."
        val key = "file\"; filename=\"" + file.name
        // The body is built from the File itself rather than from bytes read here, so its content
        // is read when the request is written, not at this point.
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        map.put(key, body)
        val observable = RetrofitManager.getInstance().getApi(HomeApi::class.java).uploadFile(map)
        apiExecute(true, observable, subscriber)
    }

    /**
     * The three strings are forwarded in this order, so callers must keep the drive_card,
     * driving_card, shipping_card positions.
     */
    fun <T> approve(drive_card: String, driving_card: String, shipping_card: String, subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(HomeApi::class.java).approve(drive_card, driving_card, shipping_card)
        apiExecute(observable, subscriber)
    }

    fun <T> inviteCode(subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(HomeApi::class.java).inviteCode()
        apiExecute(observable, subscriber)
    }

    fun <T> notice(subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(HomeApi::class.java).notice()
        apiExecute(observable, subscriber)
    }

    /**
     * Uses the three-argument apiExecute with true, like goodsDetail.
     */
    fun <T> orderDetail(order_id: String, subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(HomeApi::class.java).orderDetail(order_id)
        apiExecute(true, observable, subscriber)
    }

}
