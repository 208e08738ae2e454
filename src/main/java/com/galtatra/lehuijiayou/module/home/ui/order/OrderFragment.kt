/*
 * Shows a paged, pull-to-refresh list of orders filtered by a tag, and lets the user open an order
 * or pay for an unpaid one. The tag travels from getInstance through the fragment arguments into
 * each OrderApi.order page request. Tapping the pay button on an unpaid order asks CommModel.pay
 * for payment parameters, then starts WeChat Pay and waits for a Handler message, or starts Alipay
 * and waits for a callback. On success the order is marked status 1 in place and the list is
 * redrawn; on failure cancelPay is sent.
 */
package com.galtatra.lehuijiayou.module.home.ui.order

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import cn.jx.android.base.lazy.BaseLazyFragment_v120
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.UiUtil

import com.alibaba.fastjson.JSON
import com.galtatra.interestinglife.supply.module.home.bean.Order
import com.galtatra.lehuijiayou.module.base.bean.PageData
import com.galtatra.lehuijiayou.module.base.controller.ACListStatusController
import com.galtatra.lehuijiayou.module.base.ui.CommModel
import com.galtatra.lehuijiayou.module.me.OrderApi
import com.galtatra.lehuijiayou.module.me.R
import com.galtatra.lehuijiayou.module.me.adapter.OrderAdapter
import com.galtatra.lehuijiayou.module.me.ui.order.OrderInfoActivity
import com.galtatra.lehuijiayou.module.pay.PayHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable

import kotlinx.android.synthetic.main.lm_fragment_orderlist.view.*

class OrderFragment : BaseLazyFragment_v120() {
    companion object {
        /**
         * The tag is stored under "TAG" in the arguments bundle, which getApiObservable reads back
         * on every page load.
         */
        fun getInstance(tag: String): Fragment {
            val fragment = OrderFragment()
            val bundle = Bundle()
            bundle.putString("TAG", tag)
            fragment.arguments = bundle
            return fragment
        }
    }

    // The layout must contain rv_list and srl_refresh, which initView reaches through synthetic
    // view accessors.
    override fun initLayout() = R.layout.lm_fragment_orderlist

    var mAdapter = OrderAdapter()
    // Lazy, so the activity is read on the first pay or cancel call; activity!! throws if the
    // fragment is detached at that moment.
    val commModel by lazy {
        CommModel(activity!!)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // requireView throws unless the fragment's view already exists, so this must run after the
        // view is created.
        requireView().rv_list.layoutManager = LinearLayoutManager(mContext)
        requireView().rv_list.adapter = mAdapter
        mAdapter.setOnItemClickListener { parent, view, position, id ->
            val intent = Intent(mContext, OrderInfoActivity::class.java)
            // Position indexes mAdapter.data directly, and the order id is passed as the "id"
            // extra.
            intent.putExtra("id", mAdapter.data.get(position).id)
            startActivity(intent)
        }
        mAdapter.setOnItemChildClickListener { parent, view, position, id ->
            when (view?.id!!) {
                R.id.tv_item_order_toDelive -> {
                    val order = mAdapter.data.get(position)
                    // Status 0 is treated as unpaid; any other status, or a null order, goes to
                    // showInviteCode.
                    if (order?.order_status == 0) {
                        commModel.pay(order.id!!, object : APISubscriber<String>() {
                            override fun onNext(t: String) {
                                val jsonData = JSON.parseObject(t)
                                // A null pay_type or any value other than 2 selects WeChat, so
                                // pay_type 1 pays by WeChat and only 2 pays by Alipay.
                                if (order.pay_type == null || order.pay_type != 2) {//微信支付
                                    val msgApi = WXAPIFactory.createWXAPI(mContext, null)!!
                                    msgApi.registerApp("YOUR_WECHAT_APP_ID")
                                    // Every PayReq field is read from the "data" object of the pay
                                    // response; a missing key leaves that field null.
                                    val data = jsonData.getJSONObject("data")
                                    val req = PayReq().apply {
                                        appId = data.getString("appid")
                                        partnerId = data.getString("partnerid")
                                        prepayId = data.getString("prepayid")
                                        packageValue = data.getString("package")
                                        nonceStr = data.getString("noncestr")
                                        timeStamp = data.getString("timestamp")
                                        sign = data.getString("sign")
                                    }
                                    msgApi.sendReq(req)
                                    // Handler() with no argument binds to the Looper of the thread
                                    // that runs onNext, and handleMessage runs on that thread.
                                    val handler: Handler = @SuppressLint("HandlerLeak")
                                    object : Handler() {
                                        override fun handleMessage(msg: Message) {
                                            Log.d(TAG, "handleMessage: ${msg.what}")
                                            // what 0 means success. Changing the adapter's own
                                            // item and calling notifyDataSetChanged redraws the
                                            // row as paid without reloading the page.
                                            if (msg.what == 0) {
                                                order.order_status = 1
                                                mAdapter.notifyDataSetChanged()
                                            } else {
                                                UiUtil.showToast("支付失败")
                                                // The cancel uses order_id from the pay response,
                                                // and its result is ignored.
                                                commModel.cancelPay(
                                                    jsonData.getString("order_id"),
                                                    object : APISubscriber<String>() {
                                                        override fun onNext(t: String) {
                                                        }
                                                    })
                                            }
                                        }
                                    }
                                    // mHandler is one shared static slot, so each WeChat payment
                                    // replaces the previous payment's handler.
                                    PayHelper.mHandler = handler
                                }else{//支付宝
                                    var jsonStr=jsonData.getString("data")
                                    // strip HTML-escaped ampersands from the order string
                                    jsonStr=jsonStr.replace("amp;","")
                                    // The Alipay order string and the hosting activity go to
                                    // PayHelper, and the result comes back through onDataChanged.
                                    PayHelper.apay(jsonStr,activity!!,object : DataChangeObserver<PayHelper.PayResult> {
                                        override fun onDataChanged(t: PayHelper.PayResult) {
                                            // pay_state!! throws if the result carries no state.
                                            if(t.pay_state!!){
                                                order.order_status = 1
                                                mAdapter.notifyDataSetChanged()
                                            }else{
                                                commModel.cancelPay(
                                                    order.id!!,
                                                    object : APISubscriber<String>() {
                                                        override fun onNext(t: String) {
                                                        }
                                                    })
                                                // The failure memo is shown after the cancel request
                                                // has been issued.
                                                UiUtil.showToast(t.memo)
                                            }
                                        }
                                    })
                                }
                            }

                        })
                    } else {
                        OrderAdapter.showInviteCode(mContext, order)
                    }
                }
            }
        }
        ACListStatusController().apply {
            // Binds the refresh layout and the adapter to the list controller, and ties status
            // code 0 to the empty-order layout.
            bind(requireView().srl_refresh).bindList(mAdapter)
                .setStubStatus(
                    0, R.layout.lm_layout_empty_order
                )
                .setApi(object : ViewStatusController.OnViewDataObservable {
                    override fun getApiObservable(): Observable<*> {
                        // Runs for every load with the controller's current page, because page
                        // resolves on the controller inside apply.
                        return RetrofitManager.getInstance().getApi(OrderApi::class.java).order(
                            arguments?.getString("TAG"),
                            page
                        )
                    }
                }).setApiSub(object : APISubscriber<PageData<Order>>() {
                    override fun onNext(t: PageData<Order>) {
                    }
                }).build()

        }

    }

}
