package cn.qhkj.lehuijiayou.api.home

import androidx.fragment.app.Fragment
import cn.jx.android.router.IJXProvider

/**
 * The home module's entry point, found through JXRouter by this interface.
 */
interface IHomeProvider : IJXProvider {

    /**
     * Typed as a plain Fragment, so callers depend only on this interface.
     */
    fun getHomeFragment(): Fragment
}
