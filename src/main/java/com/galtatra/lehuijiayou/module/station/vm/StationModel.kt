/*
 * A view model that sends collect-state changes for a station. It gets StationApi from the shared
 * RetrofitManager and casts the returned observable to the subscriber's type. It then passes both
 * to the inherited apiExecute.
 */
package com.galtatra.lehuijiayou.module.station.vm

import androidx.fragment.app.FragmentActivity
import cn.jx.android.base.mvvm.BaseRepositoryModel
import cn.jx.android.base.mvvm.BaseViewModel
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import com.galtatra.lehuijiayou.module.station.StationApi
import io.reactivex.Observable

class StationModel(activity: FragmentActivity) : BaseViewModel<BaseRepositoryModel>(activity) {
    /**
     * Posts /actCollect; id is sent as station_id.
     */
    fun <T> actCollect(
        id: String?,
        type: Int?,
        subscriber: APISubscriber<T>
    ) {
        // The cast is unchecked, and the API emits Strings, so the subscriber's T must be String.
        val observable =
            RetrofitManager.getInstance().getApi(StationApi::class.java)
                .actCollect(id, type) as Observable<T>
        apiExecute(true, observable, subscriber)
    }
}
