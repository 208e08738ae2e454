/*
 * Lets the user bind a phone number by requesting a code and then submitting the number with that
 * code. The code button calls commModel.sendCode with type 4. On success it starts a 60-second
 * countdown that disables the button until onFinish restores it. The confirm button calls
 * settingModel.bindMobile. On success the returned user is put in UserHelper with the typed mobile
 * and the returned token, saved through PreferenceUtil, and the screen closes. One countdown timer
 * is built on first use, reused for later requests and cancelled in onDestroy.
 */
package com.galtatra.lehuijiayou.module.me.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import androidx.core.content.ContextCompat

import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.PreferenceUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil

import com.galtatra.lehuijiayou.module.base.bean.UserBean
import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import com.galtatra.lehuijiayou.module.base.ui.CommModel
import com.galtatra.lehuijiayou.module.me.R
import com.galtatra.lehuijiayou.module.me.vm.SettingViewModel

import kotlinx.android.synthetic.main.lm_activity_me_bdsj.*

/**
 *  功能：绑定手机号
 */
class BindModileActivity : BaseActivity() {

    // Stays null until the first successful code request, so the cancel in onDestroy does nothing
    // if no code was ever sent.
    var smsCode: CountDownTimer? = null
    val commModel by lazy { CommModel(this) }
    val settingModel by lazy { SettingViewModel(this) }

    override fun initLayout(): Int {
        return R.layout.lm_activity_me_bdsj
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("绑定手机")

        // Sends taps on both buttons to onClick below.
        addClickViews(R.id.btn_login_smsCode, R.id.btn_login_sure)

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when {
            v!!.id == R.id.btn_login_smsCode -> {
                //发送验证码
                val account = edt_login_account.text.toString()
                // Only emptiness is checked before the request.
                if (StringUtil.isEmpty(account)) {
                    UiUtil.shakeViewAnim(null, edt_login_account)
                    UiUtil.showToast("请输入手机号")
                } else {
                    //验证码类型 4：绑定手机号
                    commModel.sendCode(account, 4, object : APISubscriber<String>() {
                        override fun onNext(t: String) {
                            //倒计时操作
                            if (smsCode == null) {
                                // Runs 60000 ms in 1000 ms ticks. The label shows whole seconds by
                                // integer division, so l = 59400 gives "59秒".
                                smsCode = object : CountDownTimer(60000, 1000) {
                                    override fun onTick(l: Long) {
                                        btn_login_smsCode.text = String.format("%d秒", l / 1000)
                                    }

                                    // Restores the enabled look, text and clickability so another
                                    // code can be requested.
                                    override fun onFinish() {
                                        btn_login_smsCode.setBackgroundResource(R.drawable.bg_btn_sms_sure)
                                        btn_login_smsCode.text = getString(R.string.text_login_smscode)
                                        btn_login_smsCode.isClickable = true
                                        btn_login_smsCode.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                                    }
                                }

                            }
                            // On later successes the same timer is started again, so the countdown
                            // runs from the full 60 seconds.
                            smsCode?.start()
                            btn_login_smsCode.setBackgroundResource(R.drawable.bg_edt_login_gray)
                            btn_login_smsCode.setTextColor(ContextCompat.getColor(mContext, R.color.text_dark_6))
                            // The button stays unclickable until onFinish, which blocks repeat
                            // sends during the countdown.
                            btn_login_smsCode.isClickable = false

                        }

                    })
                }

            }
            v.id == R.id.btn_login_sure -> {
                //绑定手机
                val account = edt_login_account.text.toString()
                // Inside this branch this local holds the typed code and hides the timer field of
                // the same name.
                val smsCode = edt_login_smsCode.text.toString()
                // The number is checked before the code, so only the first missing field is shaken
                // and reported.
                if (StringUtil.isEmpty(account)) {
                    UiUtil.shakeViewAnim(null, edt_login_account)
                    UiUtil.showToast("请输入手机号")
                } else if (StringUtil.isEmpty(smsCode)) {
                    UiUtil.shakeViewAnim(null, edt_login_smsCode)
                    UiUtil.showToast("请输入验证码")
                } else {
                    settingModel.bindMobile(smsCode, account, object : APISubscriber<UserBean>() {
                        override fun onNext(t: UserBean) {
                            UiUtil.showToast("绑定成功")
                            // Replaces the stored user with the returned one, then overwrites its
                            // mobile with the number typed here and its token with the response's
                            // top-level token.
                            UserHelper.getInstance().user = t.user!!
                            UserHelper.getInstance().user?.mobile = account
                            UserHelper.getInstance().user?.token = t.token
                            // Persists the updated user under this fixed key, so the change
                            // outlives this screen.
                            PreferenceUtil.setEntity(mContext, "cn.cw.integralsdk.touch.drag.z", UserHelper.getInstance().user)
                            // The screen closes only after the user has been stored and saved.
                            finish()
                        }
                    })

                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A running countdown would keep updating the button of this finished screen.
        smsCode?.cancel()
    }
}
