/*
 * Sells a service. A banner pager and a two-column grid of business categories (HomeBean) sit on
 * top, and below them is a grid of the selected category's goods (HomeBean.Good). The user picks a
 * good, a payment row and the agreement checkbox, then submits. yw_selectIndex, selectIndex and
 * good are shared state: both the category click handler and getApiData reset them and auto-pick
 * the first in-stock good. Submit checks auth status, selection and agreement, then calls
 * commModel.pay and hands the result to Alipay through PayHelper.apay or to WeChat through msgApi.
 * Both routes finish in TipsActivity.
 */
package com.galtatra.lehuijiayou.module.home.ui

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jx.android.base.BaseActivity
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.DeviceUtil
import cn.jx.android.util.PreferenceUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil
import cn.jx.android.widget.RoundImageView
import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter
import cn.jx.android.widget.recyclerview.BaseViewHolder
import cn.jx.android.widget.viewpager.BasePagerAdapter
import cn.jx.android.widget.viewpager.JXViewPager
import cn.jx.android.widget.viewpager.MarkPagerController

import com.alibaba.fastjson.JSON
import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import com.galtatra.lehuijiayou.module.base.ui.CommModel
import com.galtatra.lehuijiayou.module.base.ui.CommWebActivity
import com.galtatra.lehuijiayou.module.base.ui.ConfigModel
import com.galtatra.lehuijiayou.module.home.R
import com.galtatra.lehuijiayou.module.home.bean.Banner
import com.galtatra.lehuijiayou.module.home.bean.HomeBean
import com.galtatra.lehuijiayou.module.home.vm.HomeModel
import com.galtatra.lehuijiayou.module.pay.PayHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlin.math.max

class ServiceInfoActivity : BaseActivity() {

    /**
     * Models are created lazily on first use, each bound to this activity as its context.
     */
    val homeModel by lazy { HomeModel(this) }
    val commModel by lazy { CommModel(this) }
    val configModel by lazy { ConfigModel(this) }
    /**
     * The good a purchase will use; null means nothing is selected, and submit refuses to pay in
     * that case.
     */
    private var good: HomeBean.Good? = null
    private var mAdapter: BaseRecyclerAdapter<HomeBean.Good>? = null
    /**
     * Adapter for the category grid; its data is the whole goods-detail list, and each entry
     * carries its own goods list.
     */
    private var yw_mAdapter: BaseRecyclerAdapter<HomeBean>? = null
    /**
     * Index of the selected category, starting at 0. It decides which protocol link is shown and,
     * through its parity, whether item titles and dividers show in the goods grid.
     */
    private var yw_selectIndex = 0
    /**
     * Highlighted position in the goods grid; -1 highlights nothing because no bound position
     * equals it.
     */
    private var selectIndex = -1
    var bannerAdapter: BasePagerAdapter<Banner>? = null

    /**
     * Preference key holding the last pay type: 2 when the Alipay radio was checked, 1 otherwise.
     * Reading it defaults to 2.
     */
    private val KEY_PAY_TAG = "KEY_PAY_TAG"

    override fun initLayout(): Int {
        return R.layout.lh_activity_service_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("")
        addClickViews(
            R.id.ll_service_info_zfb,
            R.id.ll_service_info_wx,
            R.id.btn_login_sure,
            R.id.tv_login_protocol,
            R.id.tv_login_protocol1,
            R.id.ll_login_protocol
        )
        // When the stored pay type is 1, the WeChat row is clicked programmatically so the radio
        // switching in onClick runs as for a user tap; any other value keeps the layout's initial
        // radio state.
        if (PreferenceUtil.getInt(mContext, KEY_PAY_TAG, 2) == 1) {
            findViewById<LinearLayout>(R.id.ll_service_info_wx).performClick()
        }
        fillBanner()
        yw_mAdapter = object : BaseRecyclerAdapter<HomeBean>(R.layout.lh_item_service_info_yw) {
            override fun onBindHolder(holder: BaseViewHolder, data: HomeBean?, position: Int) {
                // Only the item at yw_selectIndex is bound as checked, so notifyDataSetChanged
                // after a selection change moves the check mark.
                holder.setText(R.id.rb_item_title, data!!.title)
                holder.itemView.findViewById<RadioButton>(R.id.rb_item_title).isChecked =
                    yw_selectIndex == position
            }
        }
        yw_mAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Tapping the current category does nothing, which keeps the current goods
                // selection.
                if (yw_selectIndex == position) {
                    return
                }
                // Only categories with is_auth == 1 are gated. approve 2 passes; 0 or 3 offers a
                // dialog leading to CertificaActivity; 1 shows an under-review toast. Any other
                // value, including a null user, falls through and switches the category.
                val is_auth = yw_mAdapter!!.data[position].is_auth
                if (is_auth != null && is_auth == 1) {
                    if (UserHelper.getInstance().user?.approve != 2) {
                        if (UserHelper.getInstance().user?.approve == 0 || UserHelper.getInstance().user?.approve == 3) {
                            val dialog = AppDialog.Builder(mContext)
                                .setTitle(yw_mAdapter!!.data[position].title)
                                .setMessage("该服务需要认证后才可加油")
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("去认证",
                                    DialogInterface.OnClickListener { di, _ ->
                                        di!!.dismiss()
                                        val intent = Intent(mContext, CertificaActivity::class.java)
                                        startActivity(intent)
                                    })
                                .setNegativeButton("取消",
                                    DialogInterface.OnClickListener { di, _ -> di!!.dismiss() })
                                .create()
                            dialog.show()
                            return
                        } else if (UserHelper.getInstance().user?.approve == 1) {
                            UiUtil.showToast("认证正在审核中！")
                            return
                        }
                    }
                }
                // Commit the switch. Category 0 shows tv_login_protocol (web tag 3), and every
                // other category shows tv_login_protocol1 (web tag 15).
                yw_selectIndex = position
                yw_mAdapter?.notifyDataSetChanged()
                findViewById<TextView>(R.id.tv_login_protocol).visibility =
                    if (yw_selectIndex == 0) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tv_login_protocol1).visibility =
                    if (yw_selectIndex != 0) View.VISIBLE else View.GONE

                // Clear the old selection before the auto-pick so a category with no in-stock
                // goods leaves good null and submit refuses.
                selectIndex = -1
                good = null

                // The category's goods list is asserted non-null here, unlike in getApiData, which
                // passes a possibly null list.
                mAdapter?.setNewData(yw_mAdapter!!.data[yw_selectIndex].goods!!)
                // 默认选中第一个有库存的商品
                for (j in 0..mAdapter!!.data.size - 1) {
                    // Picks the first good with stock above zero. For stocks [0, 0, 5, 3],
                    // selectIndex becomes 2. An empty list makes 0..-1 an empty range, so the loop
                    // body never runs.
                    if (mAdapter!!.data[j].stock!! > 0) {
                        selectIndex = j
                        good = mAdapter!!.data[j]
                        break
                    }
                    if (j == mAdapter!!.data.size - 1) {
                        break
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_list_yw).layoutManager = GridLayoutManager(mContext, 2)
        findViewById<RecyclerView>(R.id.rv_list_yw).adapter = yw_mAdapter
        findViewById<RecyclerView>(R.id.rv_list_yw).isNestedScrollingEnabled = false

        mAdapter = object : BaseRecyclerAdapter<HomeBean.Good>(R.layout.lh_item_service_info) {
            override fun onBindHolder(holder: BaseViewHolder, data: HomeBean.Good?, position: Int) {
                // Price text is the raw pay_price followed by the yuan unit; for example, "9.9"
                // shows as "9.9 元".
                holder.setText(R.id.tv_buyPrice, String.format("%s 元", data!!.pay_price))
                    .setText(R.id.tv_title, data.title)
                    .setText(R.id.tv_des, data.describe)
                ImgLoader.loadImg(holder.itemView.findViewById<ImageView>(R.id.iv_map), data.base_map, 0)
                // The sold-out mark appears only when stock is exactly 0.
                holder.itemView.findViewById<ImageView>(R.id.ic_issq).visibility = if (data.stock == 0) View.VISIBLE else View.GONE
                // The highlighted item gets the selected background and white texts and divider;
                // all others get the unselected background with accent or dark text colors.
                holder.itemView.findViewById<View>(R.id.tv_bg).setBackgroundResource(if (position == selectIndex) R.drawable.lh_bg_item_info_select else R.drawable.lh_bg_item_info_unselect)
                holder.itemView.findViewById<TextView>(R.id.tv_buyPrice).setTextColor(if (position == selectIndex) Color.WHITE else ContextCompat.getColor(mContext, R.color.colorAccent))
                holder.itemView.findViewById<TextView>(R.id.tv_title).setTextColor(if (position == selectIndex) Color.WHITE else ContextCompat.getColor(mContext, R.color.text_dark_6))
                holder.itemView.findViewById<TextView>(R.id.tv_des).setTextColor(if (position == selectIndex) Color.WHITE else ContextCompat.getColor(mContext, R.color.text_dark_6))
                holder.itemView.findViewById<View>(R.id.view_line).setBackgroundColor(if (position == selectIndex) Color.WHITE else Color.parseColor("#FFE5E5E5"))
                // Title and divider show only for even category indices: 0 and 2 show them, 1 and
                // 3 hide them.
                holder.itemView.findViewById<View>(R.id.tv_title).visibility =
                    if (yw_selectIndex % 2 == 0) View.VISIBLE else View.GONE
                holder.itemView.findViewById<View>(R.id.view_line).visibility =
                    if (yw_selectIndex % 2 == 0) View.VISIBLE else View.GONE

            }

        }

        mAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Re-tapping the highlighted good is ignored, and sold-out goods (stock 0) can
                // never be chosen by tapping.
                if (selectIndex == position) {
                    return
                }
                if (mAdapter!!.data[position].stock == 0) {
                    return
                }
                selectIndex = position
                mAdapter?.notifyDataSetChanged()
                // good is read from the selected category's goods list at selectIndex, with a size
                // check that yields null when the index is past the end.
                good = if (yw_mAdapter!!.data[yw_selectIndex].goods!!.size > selectIndex) {
                    yw_mAdapter!!.data[yw_selectIndex].goods!![selectIndex]
                } else {
                    null
                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = GridLayoutManager(mContext, 2)
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_list).isNestedScrollingEnabled = false
        // Pull-to-refresh reloads all page data; load-more has an empty handler and is disabled
        // just below.
        findViewById<SmartRefreshLayout>(R.id.srl_refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getApiData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        findViewById<SmartRefreshLayout>(R.id.srl_refresh).setEnableLoadMore(false)
        getApiData()
        // msgApi is only set here, and the WeChat branch of the pay flow dereferences it with !!.
        msgApi = WXAPIFactory.createWXAPI(mContext, null)
        msgApi!!.registerApp("WECHAT_APP_ID_PLACEHOLDER")
    }


    fun fillBanner() {
        // Banner height follows screen width at a 189:375 ratio; a 1080 px wide screen gives 1080
        // * 189 / 375 = 544.32, truncated to 544.
        findViewById<JXViewPager>(R.id.vp_home_banner).layoutParams!!.height = (DeviceUtil.getWight(mContext) * 189 / 375.0f).toInt()
        findViewById<JXViewPager>(R.id.vp_home_banner).requestLayout()
        bannerAdapter = object : BasePagerAdapter<Banner>() {
            override fun onBindView(container: ViewGroup, data: Banner?, position: Int): View {
                // Each page is a fresh full-size RoundImageView with a background color shown
                // while the image loads; a null banner loads an empty path.
                val iv = RoundImageView(mContext)
                iv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                iv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_img))
                ImgLoader.loadImg(iv, data?.image ?: "", 0)
                // A page is clickable only when its jump_url starts with "http"; the click opens
                // CommWebActivity with that URL.
                if (data != null && !StringUtil.isEmpty(data.jump_url) && data.jump_url!!.startsWith("http")) {
                    iv.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val intent = Intent(mContext, CommWebActivity::class.java)
                            intent.putExtra("web_url", data.jump_url)
                            startActivity(intent)
                        }
                    })
                }
                return iv
            }

            override fun getCount(): Int {
                // At least one page is reported, so before banners arrive or when none are
                // returned, the pager still binds one page and onBindView handles its null Banner.
                return max(super.getCount(), 1)
            }
        }
        findViewById<JXViewPager>(R.id.vp_home_banner).adapter = bannerAdapter
        // Links the pager to the ll_home_banner indicator container using the selected and
        // unselected mark images.
        MarkPagerController()
            .bindView(findViewById(R.id.vp_home_banner), findViewById(R.id.ll_home_banner))
            .bindMarkRes(R.mipmap.lh_ic_home_banner_select, R.mipmap.lh_ic_home_banner_unselect)
            .setRun(true)
            .Build()
    }

    /**
     * WeChat API handle, assigned in initView.
     */
    var msgApi: IWXAPI? = null

    /**
     * Sends three independent requests whose replies may arrive in any order: goods detail for the
     * "id" intent extra, the banner list, and article "4" for the notes text. Runs from initView
     * and on every pull-to-refresh.
     */
    fun getApiData() {
        homeModel.goodsDetail(intent.getStringExtra("id"), object : APISubscriber<List<HomeBean>>() {
            override fun onNext(t: List<HomeBean>) {
                // Only the goods reply ends the refresh animation.
                findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh()
                // After a refresh the previous business index is kept unless the new list is too
                // short, in which case it falls back to 0; an empty list leaves no goods.
                if (t.size <= yw_selectIndex) {
                    yw_selectIndex = 0
                }
                yw_mAdapter?.setNewData(t)
                findViewById<TextView>(R.id.tv_login_protocol).visibility =
                    if (yw_selectIndex == 0) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tv_login_protocol1).visibility =
                    if (yw_selectIndex != 0) View.VISIBLE else View.GONE
                selectIndex = -1
                good = null
                // getOrNull makes an empty reply safe: with t empty, yw_selectIndex is 0,
                // getOrNull(0) is null, and the goods grid gets null data.
                mAdapter?.setNewData(t.getOrNull(yw_selectIndex)?.goods)
                // 默认选中第一个有库存的商品
                for (j in 0..mAdapter!!.data.size - 1) {
                    if (mAdapter!!.data[j].stock!! > 0) {
                        selectIndex = j
                        good = mAdapter!!.data[j]
                        break
                    }
                    if (j == mAdapter!!.data.size - 1) {
                        break
                    }
                }
            }
        })
        homeModel.banner(2, object : APISubscriber<List<Banner>>() {
            override fun onNext(t: List<Banner>) {
                // Replaces the placeholder page with the returned banners.
                bannerAdapter?.setNewData(t)
            }
        })
        configModel.article("4", object : APISubscriber<String>() {
            override fun onNext(t: String) {
                // The article reply is JSON text whose "content" field is HTML, rendered into the
                // notes view.
                var content = JSON.parseObject(t).getString("content")
                findViewById<TextView>(R.id.tv_zysx).text = UiUtil.loadHtmlL(content)
            }
        })
    }

    override fun onClick(v: View?) {
        // Base handling runs first; the branches below only handle this screen's registered views.
        super.onClick(v)
        when (v?.id) {
            // The two pay rows act as a hand-made radio group. The Alipay radio's state later
            // decides both payType and which payment route handles the server reply.
            R.id.ll_service_info_zfb -> {
                findViewById<RadioButton>(R.id.rb_service_info_zfb).isChecked = true
                findViewById<RadioButton>(R.id.rb_service_info_wx).isChecked = false
            }
            R.id.ll_service_info_wx -> {
                findViewById<RadioButton>(R.id.rb_service_info_zfb).isChecked = false
                findViewById<RadioButton>(R.id.rb_service_info_wx).isChecked = true
            }

            // Both protocol links open the same title but with different web_tag_key values,
            // matching which link the selected category shows.
            R.id.tv_login_protocol -> {
                val intent = Intent(mContext, CommWebActivity::class.java)
                intent.putExtra("web_title", "购买服务协议")
                intent.putExtra("web_tag_key", "3")
                startActivity(intent)
            }

            R.id.tv_login_protocol1 -> {
                val intent = Intent(mContext, CommWebActivity::class.java)
                intent.putExtra("web_title", "购买服务协议")
                intent.putExtra("web_tag_key", "15")
                startActivity(intent)

            }

            // Tapping anywhere on the agreement row toggles the checkbox.
            R.id.ll_login_protocol -> {
                findViewById<CheckBox>(R.id.cb_login_protocol).isChecked =
                    !findViewById<CheckBox>(R.id.cb_login_protocol).isChecked
            }

            R.id.btn_login_sure -> {
                // 判断认证状态
                val is_auth = yw_mAdapter!!.data.getOrNull(yw_selectIndex)?.is_auth
                if (is_auth != null && is_auth == 1) {
                    // The auth gate is repeated here because category 0 is selected by default and
                    // by getApiData without passing through the category click check.
                    if (UserHelper.getInstance().user?.approve != 2) {
                        if (UserHelper.getInstance().user?.approve == 0 || UserHelper.getInstance().user?.approve == 3) {
                            val dialog = AppDialog.Builder(mContext)
                                .setTitle(yw_mAdapter!!.data[yw_selectIndex].title)
                                .setMessage("该服务需要认证后才可加油")
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("去认证",
                                    DialogInterface.OnClickListener { di, _ ->
                                        di!!.dismiss()
                                        val intent = Intent(mContext, CertificaActivity::class.java)
                                        startActivity(intent)
                                    })
                                .setNegativeButton("取消",
                                    DialogInterface.OnClickListener { di, _ -> di!!.dismiss() })
                                .create()
                            dialog.show()
                            return
                        } else if (UserHelper.getInstance().user?.approve == 1) {
                            UiUtil.showToast("认证正在审核中！")
                            return
                        }
                    }
                }

                // Checks run in order: auth, then selection, then agreement. Each failure shakes
                // the offending view, shows a toast and returns before any request.
                if (good == null) {
                    UiUtil.shakeViewAnim(null, findViewById<RecyclerView>(R.id.rv_list))
                    UiUtil.showToast("请选择需要购买的服务内容")
                    return
                }
                if (!findViewById<CheckBox>(R.id.cb_login_protocol).isChecked) {
                    UiUtil.shakeViewAnim(null, findViewById<LinearLayout>(R.id.ll_login_protocol))
                    UiUtil.showToast("请阅读并确认平台协议")
                    return
                }
                // Alipay maps to 2 and WeChat to 1. The value is saved so the next visit can
                // restore the WeChat choice in initView.
                val payType = if (findViewById<RadioButton>(R.id.rb_service_info_zfb).isChecked) 2 else 1
                PreferenceUtil.setInt(mContext, KEY_PAY_TAG, payType)
                // Order request with the good's id and price, the pay type as a string and an
                // empty fourth argument; id and pay_price are asserted non-null.
                commModel.pay(
                    good!!.id!!, good!!.pay_price!!,
                    payType.toString(), "",
                    object : APISubscriber<String>() {
                        override fun onNext(t: String) {
                            // The reply's "data" is an Alipay order string or a WeChat parameter
                            // object, and "order_id" identifies the order for cancelling and the
                            // tips page.
                            val jsonData = JSON.parseObject(t)
                            // The route is chosen from the radio state when the reply arrives.
                            if (findViewById<RadioButton>(R.id.rb_service_info_zfb).isChecked) {
                                var p = jsonData.getString("data")
                                // The order string from the server is cleaned by removing every
                                // "amp;", turning "&amp;" into "&" before it is handed to Alipay.
                                p = p.replace("amp;", "")
                                // Success opens TipsActivity with tag "4". Failure shows the
                                // result memo, cancels the order and uses tag "5". Both add order
                                // id, price and pay type.
                                PayHelper.apay(p, this@ServiceInfoActivity, object : DataChangeObserver<PayHelper.PayResult> {
                                    override fun onDataChanged(t: PayHelper.PayResult) {
                                        val intent = Intent(mContext, TipsActivity::class.java)
                                        if (t.pay_state!!) {
                                            intent.putExtra("tag", "4")
                                        } else {
                                            UiUtil.showToast(t.memo)
                                            intent.putExtra("tag", "5")
                                            commModel.cancelPay(jsonData.getString("order_id"), object : APISubscriber<String>() {
                                                override fun onNext(t: String) {
                                                }
                                            })
                                        }
                                        intent.putExtra("order_id", jsonData.getString("order_id"))
                                        intent.putExtra("order_money", good!!.pay_price!!)
                                        intent.putExtra("pay_type", if (findViewById<RadioButton>(R.id.rb_service_info_zfb).isChecked) "2" else "1")
                                        startActivity(intent)
                                    }
                                })
                            } else {
                                // Each WeChat request field is copied from the same-named key in
                                // "data" before sendReq hands the request to WeChat.
                                val jsonObject = jsonData.getJSONObject("data")
                                val payReq = PayReq()
                                payReq.appId = jsonObject.getString("appid")
                                payReq.partnerId = jsonObject.getString("partnerid")
                                payReq.prepayId = jsonObject.getString("prepayid")
                                payReq.packageValue = jsonObject.getString("package")
                                payReq.nonceStr = jsonObject.getString("noncestr")
                                payReq.timeStamp = jsonObject.getString("timestamp")
                                payReq.sign = jsonObject.getString("sign")
                                msgApi!!.sendReq(payReq)
                                // The WeChat result does not come back through this call. This
                                // Handler is stored in PayHelper.mHandler, and a Message with what
                                // 0 counts as success while any other value shows a failure toast,
                                // cancels the order and uses tag "5".
                                val handler = @SuppressLint("HandlerLeak")
                                object : Handler() {
                                    override fun handleMessage(msg: Message) {
                                        Log.d(TAG, "handleMessage: ${msg.what}")
                                        val intent = Intent(mContext, TipsActivity::class.java)
                                        if (msg.what == 0) {
                                            intent.putExtra("tag", "4")
                                        } else {
                                            UiUtil.showToast("支付失败")
                                            intent.putExtra("tag", "5")
                                            commModel.cancelPay(jsonData.getString("order_id"), object : APISubscriber<String>() {
                                                override fun onNext(t: String) {
                                                }
                                            })
                                        }
                                        intent.putExtra("order_id", jsonData.getString("order_id"))
                                        intent.putExtra("order_money", good!!.pay_price!!)
                                        intent.putExtra("pay_type", if (findViewById<RadioButton>(R.id.rb_service_info_zfb).isChecked) "2" else "1")
                                        startActivity(intent)
                                    }
                                }
                                PayHelper.mHandler = handler
                            }
                        }

                        // After the base error handling, the server's message is shown in a dialog
                        // that only closes through its button; no order is cancelled on this path.
                        override fun onError(errorCode: Int, errorMsg: String?, throwable: Throwable?) {
                            super.onError(errorCode, errorMsg, throwable)
                            val sureDialog = AppDialog.Builder(mContext)
                                .setMessage(errorMsg)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确定",
                                    DialogInterface.OnClickListener { di, _ ->
                                        di!!.dismiss()
                                    })
                                .create()
                            sureDialog.show()
                        }
                    }
                )
            }
        }
    }
}
