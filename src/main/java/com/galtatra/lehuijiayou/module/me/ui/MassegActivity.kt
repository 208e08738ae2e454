/*
 * Lists the user's messages in a RecyclerView, with paging, refresh and status views delegated to
 * ACListStatusController. initView first builds the adapter and attaches it to rv_list. It then
 * binds the controller to the SmartRefreshLayout and to that adapter, and gives it
 * SettingApi.news() as the data source. The adapter must exist before the controller is
 * configured, because bindList receives it.
 */
package com.galtatra.lehuijiayou.module.me.ui

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jx.android.base.BaseActivity
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.UiUtil
import cn.jx.android.widget.IDataAdapter
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder
import com.galtatra.lehuijiayou.module.base.bean.PageData
import com.galtatra.lehuijiayou.module.base.controller.ACListStatusController
import com.galtatra.lehuijiayou.module.me.R
import com.galtatra.lehuijiayou.module.me.SettingApi
import com.galtatra.lehuijiayou.module.me.bean.Massege
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.Observable

class MassegActivity : BaseActivity() {
    /**
     * lateinit, assigned in initView; reading it before then throws.
     */
    private lateinit var mAdapter: BaseRecyclerAdapter<Massege>

    override fun initLayout(): Int {
        return R.layout.lm_activity_me_massege
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_toolbar_title).setText("消息")
        mAdapter = object : BaseRecyclerAdapter<Massege>(R.layout.lm_item_me_message) {
            override fun onBindHolder(holder: BaseViewHolder, data: Massege?, position: Int) {
                // Each row shows the type name, the content converted from HTML by
                // UiUtil.loadHtmlL, and the creation time; data is asserted non-null.
                holder.setText(R.id.tv_title, data!!.type_name)
                        .setText(R.id.tv_content, UiUtil.loadHtmlL(data.content))
                        .setText(R.id.tv_time, data.create_time)
            }

        }
        findViewById<RecyclerView>(R.id.rv_list).setLayoutManager(LinearLayoutManager(mContext))
        findViewById<RecyclerView>(R.id.rv_list).setAdapter(mAdapter)
        // setApi returns an untyped Observable<*>, and setApiSub declares the response type
        // PageData<Massege> that it is expected to carry.
        ACListStatusController()
                .bind(findViewById<SmartRefreshLayout>(R.id.srl_refresh))
                .bindList(mAdapter)
                .setApi(object : ViewStatusController.OnViewDataObservable {
                    // Builds a new news() observable on every call instead of caching one, so each
                    // request the controller makes starts fresh.
                    override fun getApiObservable(): Observable<*> {
                        return RetrofitManager.getInstance().getApi(SettingApi::class.java).news()
                    }

                })
                .setApiSub(object : APISubscriber<PageData<Massege>>() {
                    override fun onNext(t: PageData<Massege>) {
                    }
                })
                .build()
    }
}
