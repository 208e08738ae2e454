package cn.qhkj.lehuijiayou.api.station

import android.content.Context
import androidx.fragment.app.Fragment
import cn.jx.android.router.IJXProvider

/**
 * The station module's entry points, found through JXRouter by this interface.
 */
interface IStationProvider : IJXProvider {

    fun getStationFragment(): Fragment

    /**
     * The Context here is non-null, unlike the start methods of the other providers.
     */
    fun toCollectStation(context: Context)
}
