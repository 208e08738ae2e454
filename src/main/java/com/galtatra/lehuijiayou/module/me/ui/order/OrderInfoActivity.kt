/*
 * Shows the details of one order and lets the user pay for it. On start, statusController is bound
 * to the scroll view and loads the order named by the "id" intent extra. When that load succeeds,
 * the order is stored in the order field and fillView draws it. Tapping the pay button calls
 * commModel.pay, then hands the response to WeChat or Alipay depending on the order's pay_type. A
 * successful payment runs statusController.build() again, which reloads and redraws the order; a
 * failed payment calls cancelPay.
 */
package com.galtatra.lehuijiayou.module.me.ui.order

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.jx.android.base.BaseActivity
import cn.jx.android.controller.ViewStatusController
import cn.jx.android.net.APISubscriber
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.DeviceUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil

import com.alibaba.fastjson.JSON
import com.lihang.ShadowLayout
import com.galtatra.interestinglife.supply.module.home.bean.Order
import com.galtatra.lehuijiayou.module.base.ui.CommModel
import com.galtatra.lehuijiayou.module.me.OrderApi
import com.galtatra.lehuijiayou.module.me.R
import com.galtatra.lehuijiayou.module.pay.PayHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class OrderInfoActivity : BaseActivity() {

    /**
     * Created lazily, so it only comes into being on the first pay tap.
     */
    val commModel: CommModel by lazy {
        CommModel(this)
    }

    /**
     * Stays null until the detail request succeeds; onClick dereferences it with !!, so tapping
     * pay before the load finishes throws.
     */
    var order: Order? = null
    /**
     * Each build() call runs the detail request again; the payment callbacks rely on this to show
     * the updated status.
     */
    val statusController = ViewStatusController()

    override fun initLayout(): Int {
        return R.layout.lm_activity_order_info
    }

    override fun initView(savedInstanceState: Bundle?) {

        setTitle("订单详情")
        // Registers the pay button so that its taps reach onClick.
        addClickViews(R.id.tv_item_order_toDelive)

        statusController.bind(findViewById<ScrollView>(R.id.layout_group))
                .setApi(object : ViewStatusController.OnViewDataObservable {
                    // The id comes from the intent on every request, so repeated build() calls
                    // always fetch the same order.
                    override fun getApiObservable(): Observable<*> {
                        return RetrofitManager.getInstance().getApi(OrderApi::class.java)
                                .orderDetail((intent.getStringExtra("id")))
                    }
                }).setApiSub(object : APISubscriber<Order>() {
                    override fun onNext(t: Order) {
                        order = t
                        fillView(t)
                    }
                }).build()
    }

    /**
     * The order_status branch decides which sections stay visible. 0 keeps the pay row and hides
     * the code card, 1 hides the pay row and draws the QR code, and 2 hides both. Any other value
     * leaves the layout as it was inflated.
     */
    fun fillView(order: Order) {
        findViewById<TextView>(R.id.tv_je).text = order.order_money
        findViewById<TextView>(R.id.tv_fw).text = "元" + order.goods_title

        when (order.order_status) {
            0 -> {
                findViewById<TextView>(R.id.tv_state).text = "待支付"
                findViewById<TextView>(R.id.tv_state).setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                findViewById<TextView>(R.id.tv_item_order_amount).text = order.order_money + "元"
                findViewById<ShadowLayout>(R.id.sl_code).visibility = View.GONE
            }
            1 -> {
                findViewById<TextView>(R.id.tv_state).text = "已购买"
                findViewById<TextView>(R.id.tv_state).setTextColor(ContextCompat.getColor(mContext, R.color.text_bright))
                findViewById<LinearLayout>(R.id.ll_pay).visibility = View.GONE
                // A purchased order must carry a code; a null code throws here.
                createPayCode(findViewById(R.id.iv_qrcode), order.code!!)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_state).text = "已核销"
                findViewById<TextView>(R.id.tv_state).setTextColor(ContextCompat.getColor(mContext, R.color.text_bright))
                findViewById<LinearLayout>(R.id.ll_pay).visibility = View.GONE
                findViewById<ShadowLayout>(R.id.sl_code).visibility = View.GONE
            }
        }

        // 支付方式
        when (order.pay_type) {
            // Only values 1 and 2 set a label; any other pay_type leaves the text as it was.
            1 -> {
                findViewById<TextView>(R.id.tv_orderinfo_payTime).text = "微信"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_orderinfo_payTime).text = "支付宝"
            }
        }

        findViewById<TextView>(R.id.tv_orderinfo_orderNumber).text = order.order_sn
        findViewById<TextView>(R.id.tv_orderinfo_createTime).text = order.create_time
        findViewById<TextView>(R.id.tv_orderinfo_deliverTime).text = order.order_money

        // The validity row is only ever made visible, never hidden, so after a refresh it keeps
        // whatever state it already had.
        if (!StringUtil.isEmpty(order.effective_end)) {
            findViewById<LinearLayout>(R.id.ll_orderinfo_signedTime).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_orderinfo_signedTime).text = order.effective_start + "至" + order.effective_end
        }
    }

    /**
     * Decoding the logo and encoding the QR image happen on an io thread, and the bitmap is set on
     * the main thread. The subscription is not kept or disposed.
     */
    fun createPayCode(imgView: ImageView, content: String) {
        Observable.create(object : ObservableOnSubscribe<Bitmap?> {
            override fun subscribe(emitter: ObservableEmitter<Bitmap?>) {
                val logoBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_logo)
                // The side is 125 density-independent units converted to pixels; for example, a
                // density of 2.0 gives 250 px.
                emitter.onNext(QRCodeEncoder.syncEncodeQRCode(content, (125 * DeviceUtil.getDensity(mContext)).toInt(), Color.BLACK, logoBitmap))
                emitter.onComplete()
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Bitmap?> {
            override fun accept(t: Bitmap?) {
                imgView.setImageBitmap(t)

            }
        })
    }

    /**
     * Handles taps on the pay button. super.onClick runs first, so any base-class handling comes
     * before this.
     */
    override fun onClick(v: View?) {
        super.onClick(v)

        when (v?.id) {
            R.id.tv_item_order_toDelive -> {
                commModel.pay(order!!.id!!, object : APISubscriber<String>() {
                    override fun onNext(data: String) {
                        val jsonData = JSON.parseObject(data)
                        // Any pay_type other than 2, including 1, takes the WeChat path; only 2
                        // takes the Alipay path.
                        if (order!!.pay_type != 2) {
                            val api = WXAPIFactory.createWXAPI(mContext, null)
                            api.registerApp("YOUR_WECHAT_APP_ID")
                            // 将该app注册到微信
                            val jsonObject = jsonData.getJSONObject("data")
                            val request = PayReq()
                            request.appId = jsonObject.getString("appid")
                            request.partnerId = jsonObject.getString("partnerid")
                            request.prepayId = jsonObject.getString("prepayid")
                            request.packageValue = jsonObject.getString("package")
                            request.nonceStr = jsonObject.getString("noncestr")
                            request.timeStamp = jsonObject.getString("timestamp")
                            request.sign = jsonObject.getString("sign")
                            api.sendReq(request)
                            // The result handler is stored in a static field on PayHelper after
                            // the request is sent. A msg.what of 0 refreshes the order; any other
                            // value shows a failure toast and cancels the payment.
                            PayHelper.mHandler = @SuppressLint("HandlerLeak")
                            object : Handler() {
                                override fun handleMessage(msg: Message) {
                                    Log.d(TAG, "handleMessage: " + msg.what)
                                    if (msg.what == 0) {
                                        statusController.build()
                                    } else {
                                        UiUtil.showToast("支付失败")
                                        // This branch cancels with the order_id taken from the pay
                                        // response, while the Alipay branch cancels with the
                                        // loaded order's id.
                                        commModel.cancelPay(jsonData.getString("order_id"), object : APISubscriber<String>() {
                                            override fun onNext(t: String) {}
                                        })
                                    }
                                }
                            }
                        } else {
                            // In this branch, "data" is a plain string rather than an object.
                            var paystr = jsonData.getString("data")
                            // The order string arrives with HTML-escaped ampersands
                            paystr = paystr.replace("amp;", "")
                            PayHelper.apay(paystr, this@OrderInfoActivity, object : DataChangeObserver<PayHelper.PayResult> {
                                override fun onDataChanged(t: PayHelper.PayResult) {
                                    // A null pay_state throws here; true refreshes the order, and
                                    // false cancels it and shows the memo.
                                    if (t.pay_state!!) {
                                        statusController.build()
                                    } else {
                                        commModel.cancelPay(order!!.id!!, object : APISubscriber<String>() {
                                            override fun onNext(t: String) {
                                            }
                                        })
                                        UiUtil.showToast(t.memo)
                                    }
                                }
                            })
                        }
                    }
                })
            }
        }
    }


}
