/*
 * Groups the settings and profile requests of SettingApi behind one view model. Every method takes
 * the same two steps: it builds an observable from the API proxy that the RetrofitManager
 * singleton returns, then passes it to the inherited apiExecute along with the caller's
 * subscriber, which sets the result type T. The methods differ only in their arguments and in the
 * flag given to apiExecute. Some pass true or false, one overload takes the flag from the caller,
 * and several use the two-argument apiExecute.
 */
package com.galtatra.lehuijiayou.module.me.vm

import androidx.fragment.app.FragmentActivity

import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager

import com.galtatra.lehuijiayou.module.me.SettingApi

import java.io.File
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

class SettingViewModel(activity: FragmentActivity) :
    BaseViewModel<BaseRepositoryModel>(activity) {

    /**
     * Sends the same request as the three-argument overload below, with the flag fixed to true.
     */
    fun <T : Any> banner(position: Int, subscriber: APISubscriber<T>) {
        val observable =
            RetrofitManager.getInstance().getApi(SettingApi::class.java).banner(position)
        apiExecute(true, observable, subscriber)
    }

    fun <T : Any> banner(isLoading: Boolean, position: Int, subscriber: APISubscriber<T>) {
        val observable =
            RetrofitManager.getInstance().getApi(SettingApi::class.java).banner(position)
        apiExecute(isLoading, observable, subscriber)
    }

    /**
     * Passes false as the flag, unlike the other methods here that fix the flag.
     */
    fun <T : Any> setConfig(type: Int, status: Int, subscriber: APISubscriber<T>) {
        val observable =
            RetrofitManager.getInstance().getApi(SettingApi::class.java).setConfig(type, status)
        apiExecute(false, observable, subscriber)
    }

    fun <T : Any> inviteCode(subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(SettingApi::class.java).inviteCode()
        apiExecute(observable, subscriber)
    }

    fun <T : Any> feedback(
        content: String,
        mobile: String,
        subscriber: APISubscriber<T>
    ) {
        val observable =
            RetrofitManager.getInstance().getApi(SettingApi::class.java).feedback(content, mobile)
        apiExecute(observable, subscriber)
    }

    /**
     * The API call takes mobile first and code second, which is the reverse of this method's
     * parameter order.
     */
    fun <T : Any> bindMobile(code: String, mobile: String, subscriber: APISubscriber<T>) {
        val observable =
            RetrofitManager.getInstance().getApi(SettingApi::class.java).bindMobile(mobile, code)
        apiExecute(observable, subscriber)
    }

    fun <T : Any> applyAgent(name: String, mobile: String, subscriber: APISubscriber<T>) {
        val observable =
            RetrofitManager.getInstance().getApi(SettingApi::class.java).applyAgent(name, mobile)
        apiExecute(observable, subscriber)
    }

    fun <T : Any> userInfo(subscriber: APISubscriber<T>) {
        val observable = RetrofitManager.getInstance().getApi(SettingApi::class.java).userInfo()
        apiExecute(observable, subscriber)
    }

    fun <T : Any> uploadFile(
        file: File,
        subscriber: APISubscriber<T>
    ) {
        // A new single-entry map is built on each call, so one request uploads exactly one file,
        // with its body read from the given File.
        val paramsMap: MutableMap<String, RequestBody> = HashMap()
        // The part name carries the filename into the multipart Content-Disposition header
        paramsMap["file\"; filename=\"" + file.name] =
            RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val observable = RetrofitManager.getInstance().getApi(SettingApi::class.java)
            .uploadFile(paramsMap)
        apiExecute(true, observable, subscriber)
    }
        /**
         * Sends one field name and its new value, with the flag set to true.
         */
        fun <T : Any> modifyInfo(
                field: String,
                value: String,
                subscriber: APISubscriber<T>
        ) { 
         val observable = RetrofitManager.getInstance().getApi(SettingApi::class.java)
         .modifyInfo(field, value)
         apiExecute(true, observable, subscriber)
        }
         /**
          * Takes no arguments besides the subscriber and passes true as the flag.
          */
         fun <T : Any> agentInfo(
                 subscriber: APISubscriber<T>
         ){
         val observable = RetrofitManager.getInstance().getApi(SettingApi::class.java)
                 .agentInfo()
         apiExecute(true, observable, subscriber)

         }
}
