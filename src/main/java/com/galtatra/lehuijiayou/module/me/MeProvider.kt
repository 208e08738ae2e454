/*
 * Exposes this module's screens to callers that only know the IMeProvider interface. The callers
 * can get the "me" fragment, or open the order list, invite, order detail and bind-mobile
 * activities. Each start method builds an explicit Intent for its activity and launches it from
 * the given context, which must be non-null because of the !! before startActivity.
 */
package com.galtatra.lehuijiayou.module.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.jx.android.router.annotation.JXRoute
import cn.qhkj.lehuijiayou.api.me.IMeProvider
import com.galtatra.lehuijiayou.module.me.ui.BindModileActivity
import com.galtatra.lehuijiayou.module.me.ui.InviteActivity
import com.galtatra.lehuijiayou.module.me.ui.MeFragment
import com.galtatra.lehuijiayou.module.me.ui.order.OrderInfoActivity
import com.galtatra.lehuijiayou.module.me.ui.order.OrderListActivity

/**
 * Carries the router library's JXRoute annotation.
 */
@JXRoute
class MeProvider : IMeProvider {

    override fun getMeFragment(): Fragment {
        return MeFragment.getInstance("")
    }

    override fun startOrderList(context: Context?, value: Bundle?) {
        val intent = Intent(context, OrderListActivity::class.java)
        context!!.startActivity(intent)
    }

    override fun startYQHY(context: Context?, value: Bundle?) {
        val intent = Intent(context, InviteActivity::class.java)
        context!!.startActivity(intent)
    }

    /**
     * Only this start method forwards the caller's Bundle; value must be non-null or the !! throws
     * before the activity starts.
     */
    override fun startOrderInfo(context: Context?, value: Bundle?) {
        val intent = Intent(context, OrderInfoActivity::class.java)
        // All extras in value are copied onto the intent, so OrderInfoActivity reads them from its
        // own intent.
        intent.putExtras(value!!)
        context!!.startActivity(intent)
    }

    override fun bindMobile(context: Context?, value: Bundle?) {
        val intent = Intent(context, BindModileActivity::class.java)
        context!!.startActivity(intent)
    }

}
