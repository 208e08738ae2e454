/*
 * Marked with @JXRoute, this class implements the station provider interface. Other modules use it
 * to get the station list fragment, built with an empty argument, or to open the
 * collected-stations screen.
 */
package com.galtatra.lehuijiayou.module.station

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import cn.jx.android.router.annotation.JXRoute
import cn.qhkj.lehuijiayou.api.station.IStationProvider
import com.galtatra.lehuijiayou.module.station.ui.CollectStationActivity
import com.galtatra.lehuijiayou.module.station.ui.StationFragment

@JXRoute
class StationProvider : IStationProvider {

    override fun getStationFragment(): Fragment {
        return StationFragment.getInstance("")
    }

    override fun toCollectStation(context: Context) {
        context.startActivity(Intent(context, CollectStationActivity::class.java))
    }
}
