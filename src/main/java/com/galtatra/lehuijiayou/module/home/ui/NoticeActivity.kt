/*
 * Shows a list of notices in a RecyclerView, each with its title, content rendered from HTML and
 * update time. initView first creates the adapter and attaches it to the list. It then hands the
 * adapter and the SmartRefreshLayout to an ACListStatusController, gives it HomeApi.notice() as
 * its data source and a list subscriber, and calls build last.
 */
package com.galtatra.lehuijiayou.module.home.ui

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.base.BaseActivity
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.UiUtil
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder

import com.galtatra.lehuijiayou.module.base.controller.ACListStatusController
import com.galtatra.lehuijiayou.module.home.HomeApi
import com.galtatra.lehuijiayou.module.home.R
import com.galtatra.lehuijiayou.module.home.bean.Notice
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.Observable

class NoticeActivity : BaseActivity() {
    private lateinit var mAdapter: BaseRecyclerAdapter<Notice>
    override fun initLayout(): Int {
        return R.layout.lh_activity_home_notice
    }

    override fun initView(savedInstanceState: Bundle?) {
        val tv_toolbar_title = findViewById<TextView>(R.id.tv_toolbar_title)
        tv_toolbar_title.text = "通知"
        // Each row binds three fields; the content passes through UiUtil.loadHtmlL rather than
        // being set as raw text.
        mAdapter = object : BaseRecyclerAdapter<Notice>(R.layout.lh_item_notice) {
            override fun onBindHolder(holder: BaseViewHolder, data: Notice?, position: Int) {
                holder.setText(R.id.tv_title, data!!.title)
                    .setText(R.id.tv_content, UiUtil.loadHtmlL(data.content))
                    .setText(R.id.tv_time, data.update_time)
            }
        }
        val rv_list = findViewById<RecyclerView>(R.id.rv_list)
        rv_list.layoutManager = LinearLayoutManager(mContext)
        rv_list.adapter = mAdapter

        // The controller is bound to the refresh layout and given the same adapter the
        // RecyclerView shows, so whatever it loads lands in the visible list.
        ACListStatusController().bind(
            findViewById<SmartRefreshLayout>(R.id.srl_refresh)
        )
            .bindList(mAdapter)
            .setApi ( object : ViewStatusController.OnViewDataObservable {
                // This observable is the notice request from HomeApi through the shared Retrofit
                // instance.
                override fun getApiObservable(): Observable<*> {
                    return RetrofitManager.getInstance().getApi(HomeApi::class.java).notice()
                }
            }
            )
            .setApiSub(object : APISubscriber<List<Notice>>() {

                override fun onNext(t: List<Notice>) {

                }

            })
            .build()
    }
}
