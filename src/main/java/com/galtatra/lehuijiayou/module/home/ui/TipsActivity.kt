/*
 * Shows a result screen after a submission, a certification or a payment. The "tag" string extra
 * picks the texts, the icon, the visible panel and what the two buttons do. Button handlers close
 * related screens through JXActivityManager, open the order page through JXRouter, or retry the
 * payment. On the payment-success path the order is fetched and its "code" field is drawn as a QR
 * image off the main thread. A payment retry ends by writing "tag" = "4" back into this activity's
 * own intent and calling initView again, so the same instance redraws as the success screen.
 */
package com.galtatra.lehuijiayou.module.home.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.jx.android.base.BaseActivity
import cn.jx.android.base.manager.JXActivityManager
import cn.jx.android.net.APISubscriber
import cn.jx.android.router.JXRouter
import cn.jx.android.util.DataChangeObserver
import cn.jx.android.util.DeviceUtil
import cn.jx.android.util.TimeUtil
import cn.jx.android.util.UiUtil
import cn.qhkj.lehuijiayou.api.me.IMeProvider

import com.alibaba.fastjson.JSON
import com.galtatra.lehuijiayou.module.base.ui.CommModel
import com.galtatra.lehuijiayou.module.home.R
import com.galtatra.lehuijiayou.module.home.vm.HomeModel
import com.galtatra.lehuijiayou.module.pay.PayHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.lh_activity_tips.*

class TipsActivity : BaseActivity() {
    // Both models are created on first access, with this activity as their argument. homeModel is
    // only used by the payment-success branch, and commModel only by the payment-failure branch.
    val  homeModel: HomeModel by lazy {   HomeModel(this)  }
    val  commModel: CommModel by lazy {   CommModel(this) }


    // BaseActivity uses this layout id, and the synthetic view references used in initView resolve
    // against it.
    override fun initLayout(): Int {
        return R.layout.lh_activity_tips
    }

    // This can run more than once on one instance, because the payment callbacks call it again
    // with null, so each branch sets every text and listener it relies on. A tag outside "1" to
    // "5", including a missing extra, matches no branch and leaves the layout as inflated apart
    // from the hidden toolbar item.
    override fun initView(savedInstanceState: Bundle?) {
        tv_toolbar_left.visibility = View.GONE
        val tag = intent.getStringExtra("tag")
        when (tag) {
            "1" -> {
                iv_title.text = "提交成功"
                title = "提交成功"
                iv_state.setImageResource(R.mipmap.lh_ic_ok)
                ll_type1.visibility = View.VISIBLE
                tv_btn1.text = "返回服务"
                tv_btn2.text = "回到首页"
                tv_tips_des.text = "您提交的申请我们已收到，我们会在5个工作日内审核"
                // The time shown is the moment this screen is drawn, not a time passed in by the
                // caller.
                tv_tips_time.text = "提交时间：${TimeUtil.getDayTime1(System.currentTimeMillis())}"
                tv_btn2.setBackgroundResource(R.drawable.lh_bg_btn2)
                tv_btn2.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                tv_btn1.setOnClickListener {
                    // The certification screen beneath is closed along with this one, so going
                    // back skips it.
                    JXActivityManager.getInstance().finishActivity(CertificaActivity::class.java)
                    finish()
                }
                tv_btn2.setOnClickListener {

                    // Going home closes both the certification and the service info screens, not
                    // just this one.
                    JXActivityManager.getInstance().finishActivity(CertificaActivity::class.java)
                    JXActivityManager.getInstance().finishActivity(ServiceInfoActivity::class.java)

                    finish()
                }
            }
            "2" -> {
                iv_title.text = "认证成功"
                title = "认证成功"
                iv_state.setImageResource(R.mipmap.lh_ic_ok)
                ll_type1.visibility = View.VISIBLE
                tv_btn1.text = "查看服务"
                tv_btn2.text = "回到首页"
                tv_tips_des.text = "您提交的申请我们已收到，已通过审核"
                tv_tips_time.text = "提交时间：${TimeUtil.getDayTime1(System.currentTimeMillis())}"
                tv_btn2.setBackgroundResource(R.drawable.lh_bg_btn2)
                tv_btn2.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                tv_btn1.setOnClickListener {
                    JXActivityManager.getInstance().finishActivity(CertificaActivity::class.java)
                    finish()
                }
                tv_btn2.setOnClickListener {
                    JXActivityManager.getInstance().finishActivity(CertificaActivity::class.java)
                    JXActivityManager.getInstance().finishActivity(ServiceInfoActivity::class.java)
                    finish()
                }

            }
            "3" -> {
                iv_title.text = "认证失败"
                title = "认证失败"
                iv_state.setImageResource(R.mipmap.lh_ic_no)
                ll_type1.visibility = View.VISIBLE
                tv_btn1.text = "再次认证"
                tv_btn2.text = "回到服务"
                tv_tips_des.text = "您提交的申请我们已收到，未通过审核，未通过原因X XX"
                tv_tips_time.text = "提交时间：${TimeUtil.getDayTime1(System.currentTimeMillis())}"
                // A retry starts a fresh CertificaActivity and drops this screen.
                tv_btn1.setOnClickListener {
                    val intent = Intent(mContext, CertificaActivity::class.java)
                    startActivity(intent)
                    finish()

                }
                // This button only closes this screen and leaves the screens beneath in place.
                tv_btn2.setOnClickListener {
                    finish()
                }

            }
            "4" -> {
                iv_title.text = "支付成功"
                title = "支付成功"
                iv_state.setImageResource(R.mipmap.lh_ic_ok)
                ll_type2.visibility = View.VISIBLE
                tv_btn1.text = "完成"
                tv_btn2.text = "查看订单"
                // The amount is shown exactly as the caller passed it, with no formatting here.
                tv_tips_amount.text = intent.getStringExtra("order_money")
                tv_btn2.setBackgroundResource(R.drawable.lh_bg_btn2)
                tv_btn2.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                tv_btn1.setOnClickListener {

                    JXActivityManager.getInstance().finishActivity(ServiceInfoActivity::class.java)
                    finish()
                }
                // The service info screen is closed first, then the order page opens with the
                // order id under the key "id".
                tv_btn2.setOnClickListener {

                    JXActivityManager.getInstance().finishActivity(ServiceInfoActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("id", intent.getStringExtra("order_id"))
                    JXRouter.getInstance().navigation(IMeProvider::class.java).startOrderInfo(mContext, bundle)
                    finish()
                }

                // The QR panel stays hidden until the order detail response arrives, so it only
                // appears on a successful onNext whose JSON has a "code" field to encode.
                homeModel.orderDetail(intent.getStringExtra("order_id"), object : APISubscriber<String>() {
                    override fun onNext(t: String) {
                        findViewById<LinearLayout>(R.id.ll_qrcode).visibility = View.VISIBLE
                        val jsonObject = JSON.parseObject(t)
                        createPayCode(iv_qrcode, jsonObject.getString("code"))
                    }
                })
            }
            "5" -> {
                iv_title.text = "支付失败"
                title = "支付失败"
                iv_state.setImageResource(R.mipmap.lh_ic_no)
                ll_type2.visibility = View.VISIBLE
                tv_btn1.text = "查看订单"
                tv_btn2.text = "重新支付"
                tv_tips_amount.text = intent.getStringExtra("order_money")

                // The order id is passed on under the key "id", the same as in the success branch.
                tv_btn1.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString("id", intent.getStringExtra("order_id"))
                    JXRouter.getInstance().navigation(IMeProvider::class.java).startOrderInfo(mContext, bundle)
                    finish()
                }
                tv_btn2.setOnClickListener {
                    // Payment parameters for the same order are requested again. A "pay_type" of
                    // "2" routes to Alipay, and any other value, including a missing one (Kotlin's
                    // nullable equals gives false), routes to WeChat.
                    commModel.pay(intent.getStringExtra("order_id"), object : APISubscriber<String>() {
                        override fun onNext(t: String) {
                            val jsonObject = JSON.parseObject(t)
                            if (intent.getStringExtra("pay_type").equals("2")) {
                                // Every "amp;" is removed from the order string, so each "&amp;"
                                // becomes "&" before it goes to the Alipay SDK.
                                PayHelper.apay(jsonObject.getString("data").replace("amp;",""), this@TipsActivity, object : DataChangeObserver<PayHelper.PayResult> {
                                    override fun onDataChanged(t: PayHelper.PayResult) {
                                        // On success, the tag in this activity's intent becomes
                                        // "4" and initView rebuilds the screen in place, which
                                        // also starts the order detail fetch and the QR code. On
                                        // failure, the memo is shown as a toast and the server is
                                        // asked to cancel the pending payment; the cancel response
                                        // is ignored.
                                        if (t.pay_state!!) {
                                            intent.putExtra("tag", "4")
                                            initView(null)
                                        } else {
                                            UiUtil.showToast(t.memo)
                                            commModel.cancelPay(intent.getStringExtra("order_id"), object : APISubscriber<String>() {
                                                override fun onNext(t: String) {
                                                }

                                            })

                                        }
                                    }

                                })
                            } else {
                                //微信
                                val iwxapi = WXAPIFactory.createWXAPI(mContext, null)!!
                                // The app is registered with the WeChat API before any request is
                                // sent through it.
                                iwxapi.registerApp("WECHAT_APP_ID_PLACEHOLDER")

                                // The "data" object carries the PayReq fields under lowercase
                                // keys, and they are copied over one by one.
                                val data = jsonObject.getJSONObject("data")
                                val payReq: PayReq? = PayReq()
                                payReq?.appId = data.getString("appid")
                                payReq?.partnerId = data.getString("partnerid")
                                payReq?.prepayId =data.getString("prepayid")
                                payReq?.packageValue = data.getString("package")
                                payReq?.nonceStr = data.getString("noncestr")
                                payReq?.timeStamp = data.getString("timestamp")
                                payReq?.sign = data.getString("sign")

                                // sendReq only hands the request over to WeChat; the result comes
                                // back later through PayHelper.mHandler, which is set just below.
                                iwxapi.sendReq(payReq)

                                // This replaces any handler set by an earlier retry, and it
                                // receives the WeChat outcome from whatever code posts to
                                // PayHelper.mHandler. A msg.what of 0 counts as success and
                                // redraws the screen as tag "4", the same as the Alipay path. Any
                                // other value shows a failure toast and asks the server to cancel,
                                // using the "order_id" from the payment response.
                                PayHelper.mHandler = object : Handler() {

                                    override fun handleMessage(msg: Message) {
                                        Log.d(TAG, "handleMessage: " + msg.what)
                                        val it = Intent(mContext, TipsActivity::class.java)

                                        if (msg.what == 0) {
                                            intent.putExtra("tag", "4")
                                            initView(null)
                                        } else {
                                            UiUtil.showToast("支付失败")
                                            it.putExtra("tag", "5")
                                            commModel.cancelPay(jsonObject.getString("order_id"), object : APISubscriber<String>() {
                                                override fun onNext(t: String) {
                                                }

                                            })

                                        }

                                    }
                                }
                            }

                        }
                    })


                }

            }
        }
    }


    // Encodes content into a black QR bitmap on the io scheduler, then sets it on imgView on the
    // main thread. The side length is 125 scaled by the device density, so at a density of 3.0 the
    // bitmap is 375 px square.
    fun createPayCode(imgView: ImageView, content: String) {
        Observable.create(ObservableOnSubscribe<Bitmap> { emitter ->
            var mBitmap = QRCodeEncoder.syncEncodeQRCode(content, (125 * DeviceUtil.getDensity(mContext)).toInt(), Color.BLACK)
            // The emitter sends one bitmap and then completes, so the Consumer runs once for each
            // call.
            emitter.onNext(mBitmap)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { t ->
                    imgView.setImageBitmap(t)
                })

    }

}
