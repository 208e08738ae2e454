/*
 * Shows the user's orders as three swipeable pages, each an OrderFragment built from a different
 * status string, with a row of three tab TextViews above them. A tap on a tab moves the ViewPager
 * to the matching page, and TabPageChangeLinstener gets every page change so it can update the
 * tabs and the indicator view. The position of each fragment in the list must match the index that
 * onClick sets for its tab.
 */
package com.galtatra.lehuijiayou.module.me.ui.order

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.jx.android.base.BaseActivity
import cn.jx.android.base.lazy.BaseLazyFragmentPagerAdapter
import cn.jx.android.widget.viewpager.TabPageChangeLinstener
import com.galtatra.lehuijiayou.module.home.ui.order.OrderFragment
import com.galtatra.lehuijiayou.module.me.R

class OrderListActivity  : BaseActivity(){

    override fun initLayout(): Int {
        return R.layout.lm_activity_orderlist
    }

    override fun initView(savedInstanceState: Bundle?) {

        title = "我的订单"

        addClickViews(R.id.tv_order_all,R.id.tv_order_toDeliver,R.id.tv_order_delivered)

        val fragmentList = arrayListOf<Fragment>()
        // The order of these adds fixes the page indexes used in onClick: page 0 gets "-1", page 1
        // gets "0" and page 2 gets "1".
        fragmentList.add(OrderFragment.getInstance("-1"))
        fragmentList.add(OrderFragment.getInstance("0"))
        fragmentList.add(OrderFragment.getInstance("1"))

        var viewpager : ViewPager = findViewById(R.id.vp_orderlist)
        viewpager.adapter = BaseLazyFragmentPagerAdapter(supportFragmentManager,fragmentList,null)

        // The listener gets the parent ViewGroup of the all-orders tab, so all three tabs are
        // expected to sit in that one parent.
        viewpager.addOnPageChangeListener(object :TabPageChangeLinstener(findViewById<TextView>(R.id.tv_order_all).parent as ViewGroup,findViewById(R.id.view_indicator)){

       })
        // Inside post this runs after the current message-queue work. With three fragments the
        // limit is 3, so every page stays attached once it has been created.
        viewpager.post {
            viewpager.offscreenPageLimit = fragmentList.size
        }

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            // These indexes 0, 1 and 2 must follow the order of fragmentList above.
            R.id.tv_order_all ->findViewById<ViewPager>(R.id.vp_orderlist).currentItem = 0
            R.id.tv_order_toDeliver ->findViewById<ViewPager>(R.id.vp_orderlist).currentItem = 1
            R.id.tv_order_delivered ->findViewById<ViewPager>(R.id.vp_orderlist).currentItem = 2
        }
    }
}
