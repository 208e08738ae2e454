/*
 * Shows a team's people as a paged list with pull-to-refresh and load-more, along with header
 * totals, a name and an avatar. initView builds the adapter, wires the refresh listener, starts
 * the first load and sizes the background views. The listener sets the shared page field before
 * each getApiData call. The callbacks read page to choose between replacing and appending rows,
 * and they roll it back when a load-more fails. Tapping a row opens UsInfoActivity with that row's
 * id.
 */
package com.galtatra.lehuijiayou.module.me.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import cn.jx.android.base.BaseActivity
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.DeviceUtil
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder

import com.alibaba.fastjson.JSON
import com.galtatra.lehuijiayou.module.me.R
import com.galtatra.lehuijiayou.module.me.bean.UsBean
import com.galtatra.lehuijiayou.module.me.vm.OrderModel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.lm_activity_us_order.*

class UsOrderActivity : BaseActivity() {

    // Built lazily, so the model is created on the first getApiData call.
    private val orderModel by lazy { OrderModel(this) }
    // One-based page index. It is set before each request and read again in the response
    // callbacks.
    private var page = 1
    private var mAdapter: BaseRecyclerAdapter<UsBean.PeopleBean>? = null
    override fun initLayout(): Int {
        return R.layout.lm_activity_us_order
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("团队订单")
        mAdapter = object : BaseRecyclerAdapter<UsBean.PeopleBean>(R.layout.lm_item_us_order) {
            override fun onBindHolder(holder: BaseViewHolder, data: UsBean.PeopleBean?, position: Int) {
                holder.setText(R.id.tv_item_name,data?.nickname)
                    .setText(R.id.tv_item_time,data?.create_time)
                ImgLoader.loadImg(holder.itemView.findViewById<ImageView>(R.id.ic_item_head),data?.avatar,R.mipmap.bg_default_avatar)
            }
        }.apply {
            onItemClickListener = object : AdapterView.OnItemClickListener{
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    startActivity(Intent(mContext,UsInfoActivity::class.java).apply {
                        // position indexes the adapter's whole current list, which holds every
                        // page appended so far.
                        putExtra("id",mAdapter!!.getData().get(position).id)
                    })
                }

            }
        }
        rv_list.layoutManager = LinearLayoutManager(mContext)
        rv_list.adapter = mAdapter
        rv_list.isNestedScrollingEnabled = false
        srl_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getApiData(false)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page += 1
                getApiData(false)
            }
        })
        // Only this initial request passes true for isLoading; refresh and load-more pass false.
        getApiData(true)

        val bg2LayoutParams = iv_bg2.layoutParams
        // Keeps a 1500:982 width-to-height ratio of the screen width. For example, 1080 px wide
        // gives 982 * 1080 / 1500 = 707 px.
        bg2LayoutParams.height = (982 * DeviceUtil.getWight(mContext)/1500).toInt()
        iv_bg2.requestLayout()

        // Shift the background up behind the refresh layout and size ll_bg to the header
        ll_haad.post {
            val params = iv_bg2.layoutParams as LinearLayout.LayoutParams
            // Runs inside post, after layout, so srl_refresh.y and ll_haad.measuredHeight hold
            // measured values. The negative margin pulls the image up by the refresh layout's
            // offset.
            params.topMargin = -srl_refresh.y.toInt()
            iv_bg2.layoutParams = params

            val layoutParams = ll_bg.layoutParams
            layoutParams.height = ll_haad.measuredHeight
            ll_bg.requestLayout()
        }
    }

    fun getApiData(isLoading:Boolean){
        orderModel.teams(isLoading,page,object : APISubscriber<UsBean>(){
            override fun onNext(t: UsBean) {
                // Page 1 replaces all rows; any later page is appended.
                if (page==1){
                    srl_refresh.finishRefresh()
                    mAdapter?.setNewData(t.team?.data)
                }else{
                    srl_refresh.finishLoadMore()
                    mAdapter!!.addData(t.team?.data)
                }
                // achievement arrives as a JSON string and is parsed here for the two header
                // totals.
                var jsonObject = JSON.parseObject(t.achievement)
                tv_ljyj.text = jsonObject.getString("order_money")
                tv_tdrs.text = jsonObject.getString("total_people")
                tv_name.text = t.nickname
                ImgLoader.loadImg(ic_head,t.avatar,R.mipmap.bg_default_avatar)

                // Load-more stays on only while a page comes back full. With per_page 10, a page
                // of 7 rows turns it off.
                srl_refresh.setEnableLoadMore(t.team?.data!!.size >= t.team!!.per_page)
            }

            override fun onError(errorCode: Int, errorMsg: String?, t: Throwable?) {
                super.onError(errorCode, errorMsg, t)
                // The page that failed is given back, so the next load-more asks for it again.
                if (page == 1) {
                    srl_refresh.finishRefresh(false)
                } else {
                    page -= 1
                    srl_refresh.finishLoadMore(false)
                }
                if (errorMsg!!.contains("成为代理商")){
                }
            }
        })
    }
}
