/*
 * Shows one person's details, chosen by the intent extra "id": a header with nickname, avatar and
 * three totals, and a paged list of orders. initView builds the row adapter, connects the
 * RecyclerView and the SmartRefreshLayout, and then asks for page 1. Refresh sets page back to 1
 * and load-more adds one to it, and each then calls getApiData. Every response goes through a
 * single APISubscriber that reads the shared page field to choose between replacing the list and
 * appending to it. So page must be changed before each request and must not change while a request
 * is running.
 */
package com.galtatra.lehuijiayou.module.me.ui.order

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jx.android.base.BaseActivity
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.widget.RoundImageView
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder
import com.alibaba.fastjson.JSON
import com.galtatra.interestinglife.supply.module.home.bean.Order
import com.galtatra.lehuijiayou.module.me.R
import com.galtatra.lehuijiayou.module.me.bean.TeamBean
import com.galtatra.lehuijiayou.module.me.vm.OrderModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class UsInfoActivity: BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.lm_activity_us_info
    }

    /**
     * The model is built on first use, which is the first getApiData call at the end of initView.
     */
    private val orderModel:OrderModel by lazy {
        OrderModel(this)
    }

    /**
     * This is the 1-based page number, shared by the refresh listeners and the response callbacks.
     */
    private var page = 1

    private var mAdapter: BaseRecyclerAdapter<Order>? = null

    override fun initView(savedInstanceState: Bundle?) {


        mAdapter = object : BaseRecyclerAdapter<Order>(R.layout.lm_item_us_info_order) {
            override fun onBindHolder(
                helper: BaseViewHolder,
                data: Order?,
                position: Int
            ) {
                // When data or one of its fields is null, Kotlin string concatenation puts the
                // word "null" in the text after the prefix or before the suffix.
                helper.setText(R.id.tv_item_order_number, data?.order_sn)
                    .setText(R.id.tv_item_order_title, data?.goods_title)
                    .setText(R.id.tv_item_order_payTime, "购买时间：" + data?.create_time)
                    .setText(R.id.tv_item_order_amount, data?.order_money + "元")

                // Statuses 0, 1 and 2 set the label and colour. Any other value keeps whatever
                // the recycled row showed before.
                when (data?.order_status) {
                    0 -> {
                        helper.setText(R.id.tv_item_order_state, "待支付")
                        helper.itemView.findViewById<TextView>(R.id.tv_item_order_state).setTextColor(
                            ContextCompat.getColor(helper.itemView.context, R.color.colorAccent))
                    }
                    1 -> {
                        helper.setText(R.id.tv_item_order_state, "已购买")
                        helper.itemView.findViewById<TextView>(R.id.tv_item_order_state).setTextColor(
                            ContextCompat.getColor(helper.itemView.context, R.color.text_bright))
                    }
                    2 -> {
                        helper.setText(R.id.tv_item_order_state, "已核销")
                        helper.itemView.findViewById<TextView>(R.id.tv_item_order_state).setTextColor(
                            ContextCompat.getColor(helper.itemView.context, R.color.text_bright))
                    }
                }
            }
        }

        mAdapter?.setOnItemClickListener(object:AdapterView.OnItemClickListener{
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

        })

        with(findViewById<RecyclerView>(R.id.rv_list)){
            layoutManager = LinearLayoutManager(mContext)
            adapter = mAdapter
            //解决滑动冲突
            isNestedScrollingEnabled = false
        }


        with(findViewById<SmartRefreshLayout>(R.id.srl_refresh)){
            setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page number goes up before the request is sent. onError takes it back
                    // down if the request fails.
                    page++
                    getApiData(false)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    // Pull-to-refresh and load-more pass false, but the first load at the end of
                    // initView passes true.
                    getApiData(false)
                }

            })
        }

        getApiData(true)
    }


    /**
     * Each call sends the same intent "id" with the current page. Which branch runs is decided by
     * page when the response arrives, not when the request is sent.
     */
    fun getApiData(isLoading : Boolean){

        orderModel.teamsPeople(isLoading,this.intent.getStringExtra("id"),page,object:APISubscriber<TeamBean>(){
            override fun onNext(t: TeamBean) {
                if(page == 1){
                    findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh()
                    // Page 1 replaces the whole list, so a refresh throws away rows added by
                    // earlier load-more calls.
                    mAdapter?.setNewData(t.orders?.data)
                }else{
                    findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishLoadMore()
                    // mAdapter is only set in initView, and that runs before any load can start.
                    mAdapter!!.addData(t.orders?.data)
                }

                // achievement holds JSON text. Its three fields fill the totals in the header, and
                // they are read again on every page, not just the first.
                val jsonObject = JSON.parseObject(t.achievement);
                findViewById<TextView>(R.id.tv_jycs).text = jsonObject.getString("order_num");
                findViewById<TextView>(R.id.tv_ljje).text = jsonObject.getString("order_money");
                findViewById<TextView>(R.id.tv_cylj).text = jsonObject.getString("sub_achievement") ;

                findViewById<TextView>(R.id.tv_name).text = t.nickname
                ImgLoader.loadImg(findViewById<RoundImageView>(R.id.ic_head), t.avatar,R.mipmap.bg_default_avatar)
                // Load-more stays enabled only while the returned page is full (per_page rows). The
                // !! operators throw if orders, data or per_page is null.
                findViewById<SmartRefreshLayout>(R.id.srl_refresh).setEnableLoadMore(t.orders?.data!!.size >= t.orders?.per_page!!)
            }

            override fun onError(errorCode: Int, errorMsg: String?, t: Throwable?) {
                // The base class handles the error first, and then the refresh layout is told the
                // load failed.
                super.onError(errorCode, errorMsg, t)
                // The page that failed is given back, so the next load-more asks for it again.
                if (page == 1) {
                    // A failed refresh leaves page at 1, so the next pull asks for page 1 again.
                    findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh(false)
                } else {
                    // For example, if page 3 fails, page goes back to 2, and the next load-more
                    // raises it to 3 and asks for that page again.
                    page -= 1
                    findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishLoadMore(false)
                }
            }
        })
    }

}
