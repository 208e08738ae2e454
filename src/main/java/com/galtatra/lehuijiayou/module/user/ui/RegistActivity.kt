/*
 * Registration screen that checks the user's input, requests an SMS code, runs a 60-second
 * countdown on the code button, and submits the registration. initView routes clicks on four views
 * to onClick, which dispatches by view id. A successful sendCode starts the countdown timer kept
 * in the smsCode field. A successful register returns the phone number to the caller and closes
 * the screen. onDestroy cancels any running timer.
 */
package com.galtatra.lehuijiayou.module.user.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil

import com.galtatra.lehuijiayou.module.base.ui.CommModel
import com.galtatra.lehuijiayou.module.base.ui.CommWebActivity
import com.galtatra.lehuijiayou.module.user.R
import com.galtatra.lehuijiayou.module.user.vm.UserViewModel

class RegistActivity : BaseActivity() {

    override fun initLayout(): Int = R.layout.activity_user_regist

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("注册")
        // Only these four views send their clicks to onClick below; the input fields and the
        // checkbox itself are not registered here.
        addClickViews(R.id.btn_login_smsCode,
                R.id.btn_login_sure,
                R.id.tv_login_protocol, R.id.ll_login_protocol)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.btn_login_smsCode -> {
                // The phone is checked for emptiness first and then for format by
                // StringUtil.isPhoneNO. Either failure shakes the account field and shows a toast
                // without contacting the server.
                val phoneNo = findViewById<EditText>(R.id.edt_login_account).text.toString()
                if (StringUtil.isEmpty(phoneNo)) {
                    UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_login_account))
                    UiUtil.showToast("请输入手机号")
                } else if (!StringUtil.isPhoneNO(phoneNo)) {
                    UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_login_account))
                    UiUtil.showToast("请输入正确的手机号")
                } else
                    commModel.sendCode(phoneNo, 1, object : APISubscriber<String>() {
                        override fun onNext(t: String) {
                            // The timer is built only on the first successful send and reused
                            // after that. Calling start() on it again restarts the count from 60
                            // seconds.
                            if (smsCode == null) {
                                // The timer runs 60000 ms and ticks every 1000 ms. Integer
                                // division drives the label, so a tick with 59999 ms left shows
                                // 59秒.
                                smsCode = object : CountDownTimer(60000, 1000) {
                                    // Restores the background, default label, clickability and
                                    // accent colour that are changed right after start().
                                    override fun onFinish() {
                                        findViewById<Button>(R.id.btn_login_smsCode).setBackgroundResource(R.drawable.bg_btn_sms_sure)
                                        findViewById<Button>(R.id.btn_login_smsCode).text = getString(R.string.text_login_smscode)
                                        findViewById<Button>(R.id.btn_login_smsCode).isClickable = true
                                        findViewById<Button>(R.id.btn_login_smsCode).setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                                    }

                                    override fun onTick(millisUntilFinished: Long) {
                                        findViewById<Button>(R.id.btn_login_smsCode).text = "%d秒".format(millisUntilFinished / 1000)
                                    }
                                }
                            }
                            smsCode?.start()
                            // While the countdown runs, the button is greyed and made unclickable,
                            // so no new code can be requested until onFinish re-enables it.
                            findViewById<Button>(R.id.btn_login_smsCode).setBackgroundResource(R.drawable.bg_edt_login_gray)
                            findViewById<Button>(R.id.btn_login_smsCode).setTextColor(ContextCompat.getColor(mContext, R.color.text_dark_6))
                            findViewById<Button>(R.id.btn_login_smsCode).isClickable = false
                        }
                    })
            }
            R.id.btn_login_sure -> {
                val phoneNo = findViewById<EditText>(R.id.edt_login_account).text.toString()
                // This local smsCode shadows the timer field of the same name and holds the typed
                // verification code.
                val smsCode = findViewById<EditText>(R.id.edt_login_smsCode).text.toString()
                val inviteCode = findViewById<EditText>(R.id.edt_login_inviteCode).text.toString()
                val tempPwd = findViewById<EditText>(R.id.edt_tradpwd_pwd).text.toString()
                val surePwd = findViewById<EditText>(R.id.edt_tradpwd_surePwd).text.toString()
                // Checks run in order: phone present, phone format, code, password, confirmation,
                // then protocol checkbox. Only the first failure is reported. The invite code is
                // never checked and is sent even when empty.
                if (StringUtil.isEmpty(phoneNo)) {
                    UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_login_account))
                    UiUtil.showToast("请输入手机号")
                } else if (!StringUtil.isPhoneNO(phoneNo)) {
                    UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_login_account))
                    UiUtil.showToast("请输入正确的手机号")
                } else if (StringUtil.isEmpty(smsCode)) {
                    UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_login_smsCode))
                    UiUtil.showToast("请输入验证码")
                } else if (StringUtil.isEmpty(tempPwd)) {
                    UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_tradpwd_pwd))
                    UiUtil.showToast("请输入密码")
                } else if (StringUtil.isEmpty(surePwd)) {
                    UiUtil.shakeViewAnim(null, findViewById<EditText>(R.id.edt_tradpwd_surePwd))
                    UiUtil.showToast("请确认密码")
                } else if (!findViewById<CheckBox>(R.id.cb_login_protocol).isChecked) {
                    UiUtil.shakeViewAnim(null, findViewById<LinearLayout>(R.id.ll_login_protocol))
                    UiUtil.showToast("请阅读并确认平台协议")
                } else {
                    // Both password fields are handed to register as typed.
                    userViewModel.register(phoneNo, smsCode, inviteCode, tempPwd, surePwd,
                            object : APISubscriber<String>() {
                                // On success the caller receives RESULT_OK with the phone number
                                // under "login_phone", and the screen closes.
                                override fun onNext(t: String) {
                                    UiUtil.showToast("注册完成")
                                    val intent = Intent()
                                    intent.putExtra("login_phone", phoneNo)
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                }
                            })
                }
            }
            R.id.ll_login_protocol -> {
                // A tap anywhere on the protocol row flips the checkbox.
                findViewById<CheckBox>(R.id.cb_login_protocol).isChecked = !findViewById<CheckBox>(R.id.cb_login_protocol).isChecked
            }
            R.id.tv_login_protocol -> {
                // Opens CommWebActivity with a title and a tag key of "1" passed as extras.
                val protocol = Intent(mContext, CommWebActivity::class.java)
                protocol.putExtra("web_title", "用户协议")
                protocol.putExtra("web_tag_key", "1")
                startActivity(protocol)
            }
        }
    }

    /**
     * Both models are created lazily on first use, with this activity passed to their
     * constructors.
     */
    val commModel: CommModel by lazy { CommModel(this) }
    val userViewModel: UserViewModel by lazy { UserViewModel(this) }
    /**
     * The countdown timer is null until the first successful code request and is reset to null in
     * onDestroy.
     */
    var smsCode: CountDownTimer? = null

    override fun onDestroy() {
        super.onDestroy()
        // Returns early when no timer was ever created. Otherwise cancel stops pending ticks, so
        // they no longer update the button after the activity is destroyed.
        smsCode ?: return
        smsCode?.cancel()
        smsCode = null
    }
}
