/*
 * Router-registered implementation of IHomeProvider that returns the home screen fragment from
 * HomeFragment.getInstance.
 */
package com.galtatra.lehuijiayou.module.home

import androidx.fragment.app.Fragment
import cn.jx.android.router.annotation.JXRoute
import cn.qhkj.lehuijiayou.api.home.IHomeProvider
import com.galtatra.lehuijiayou.module.home.ui.HomeFragment

@JXRoute
class HomeProvider :IHomeProvider {

    override fun getHomeFragment(): Fragment {
        return HomeFragment.getInstance("")
    }
}
