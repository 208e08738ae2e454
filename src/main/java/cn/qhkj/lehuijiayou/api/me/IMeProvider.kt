package cn.qhkj.lehuijiayou.api.me

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.jx.android.router.IJXProvider

/**
 * The me module's entry points, found through JXRouter by this interface.
 */
interface IMeProvider : IJXProvider {

    fun getMeFragment(): Fragment

    /**
     * Both arguments are nullable, so implementations must accept null for either.
     */
    fun startOrderList(context: Context?, value: Bundle?)

    fun startYQHY(context: Context?, value: Bundle?)

    fun startOrderInfo(context: Context?, value: Bundle?)

    fun bindMobile(context: Context?, value: Bundle?)
}
