/*
 * This screen resets a password using an SMS code. Requesting a code first validates the phone
 * number, and on success it starts a 60-second countdown that disables the code button. Submitting
 * validates each field in order, calls findPassword and, on success, returns the phone number as
 * the activity result before finishing. When the screen is opened with a "tag" extra, the phone
 * field is prefilled from the current user and cannot be edited. The countdown is cancelled in
 * onDestroy.
 */
package com.galtatra.lehuijiayou.module.user.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.core.content.ContextCompat
import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil
import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import com.galtatra.lehuijiayou.module.base.ui.CommModel
import com.galtatra.lehuijiayou.module.user.R
import com.galtatra.lehuijiayou.module.user.vm.UserViewModel
import kotlinx.android.synthetic.main.activity_user_changpwd.*

class ChangePwdActivity : BaseActivity() {

    // This timer is created on the first successful code request and reused for later ones. It
    // stays null until then, which the onDestroy cancel tolerates.
    var smsCode: CountDownTimer? = null

    // Both models are lazy, so each is built on first use, after the activity exists.
    val commModel by lazy { CommModel(this) }
    val userViewModel by lazy { UserViewModel(this) }

    override fun initLayout(): Int = R.layout.activity_user_changpwd

    override fun initView(savedInstanceState: Bundle?) {
        setTitle("忘记密码")
        addClickViews(R.id.btn_login_smsCode, R.id.btn_login_sure)
        // Any value of "tag" triggers this. The user must be non-null here, but its mobile may be
        // null, which leaves the field empty.
        if (intent.hasExtra("tag")) {
            edt_login_account.setText(UserHelper.instance.user!!.mobile)
            UiUtil.notEdit(edt_login_account, false)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        super.onClick(v)
        // A null view or any other id matches no branch, so nothing happens.
        when (v?.id) {
            R.id.btn_login_smsCode -> {
                val loginAccount = edt_login_account.text.toString()
                // The empty check runs before the format check, so an empty field gets its own
                // message. In both cases the request is not sent.
                if (StringUtil.isEmpty(loginAccount)) {
                    UiUtil.shakeViewAnim(null, edt_login_account)
                    UiUtil.showToast("请输入手机号")
                } else if (!StringUtil.isPhoneNO(loginAccount)) {
                    UiUtil.shakeViewAnim(null, edt_login_account)
                    UiUtil.showToast("请输入正确的手机号")
                } else {
                    // The countdown only starts when onNext fires. If the request fails, the
                    // button stays enabled and no timer runs.
                    commModel.sendCode(loginAccount, 3, object : APISubscriber<String>() {
                        override fun onNext(t: String) {
                            // The timer is built once, so each later success restarts the same
                            // 60-second, 1-second-tick countdown.
                            if (smsCode == null) {
                                smsCode = object : CountDownTimer(60 * 1000, 1000) {
                                    override fun onTick(millisUntilFinished: Long) {
                                        // The seconds are found by integer division. For example,
                                        // 58999 ms left shows as 58, so the label counts down from
                                        // 59 and never shows 60.
                                        btn_login_smsCode.text = String.format(
                                            "%d秒",
                                            millisUntilFinished / 1000
                                        )
                                    }

                                    // When the countdown ends, the button's original background,
                                    // text, colour and clickability are restored, so a new code
                                    // can be requested.
                                    override fun onFinish() {
                                        btn_login_smsCode.setBackgroundResource(R.drawable.bg_btn_sms_sure)
                                        btn_login_smsCode.text = getString(R.string.text_login_smscode)
                                        btn_login_smsCode.isClickable = true
                                        btn_login_smsCode.setTextColor(
                                            mContext.let {
                                                ContextCompat.getColor(
                                                    it,
                                                    R.color.colorAccent
                                                )
                                            })
                                    }
                                }
                            }
                            // The button is disabled right after the timer starts, so no second
                            // request can be sent until onFinish enables it again.
                            smsCode?.start()
                            btn_login_smsCode.setBackgroundResource(R.drawable.bg_edt_login_gray)
                            btn_login_smsCode.setTextColor(
                                mContext.let {
                                    ContextCompat.getColor(
                                        it,
                                        R.color.text_dark_6
                                    )
                                })
                            btn_login_smsCode.isClickable = false
                        }
                    })
                }
            }
            // The fields are checked in this order: phone present, phone format, code, password,
            // confirmation. The first one that fails shakes and shows a toast, and nothing is
            // sent.
            R.id.btn_login_sure -> {
                val loginAccount = edt_login_account.text.toString()
                val code = edt_login_smsCode.text.toString()
                val pwd = edt_tradpwd_pwd.text.toString()
                val surePwd = edt_tradpwd_surePwd.text.toString()
                if (StringUtil.isEmpty(loginAccount)) {
                    UiUtil.shakeViewAnim(null, edt_login_account)
                    UiUtil.showToast("请输入手机号")
                } else if (!StringUtil.isPhoneNO(loginAccount)) {
                    UiUtil.shakeViewAnim(null, edt_login_account)
                    UiUtil.showToast("请输入正确的手机号")
                } else if (StringUtil.isEmpty(code)) {
                    UiUtil.shakeViewAnim(null, edt_login_smsCode)
                    UiUtil.showToast("请输入验证码")
                } else if (StringUtil.isEmpty(pwd)) {
                    UiUtil.shakeViewAnim(null, edt_tradpwd_pwd)
                    UiUtil.showToast("请确认密码")
                } else if (StringUtil.isEmpty(surePwd)) {
                    UiUtil.shakeViewAnim(null, edt_tradpwd_surePwd)
                    UiUtil.showToast("请确认密码")
                } else {
                    userViewModel.findPassword(
                        loginAccount,
                        code,
                        pwd,
                        surePwd,
                        object : APISubscriber<String>() {
                            // On success, the phone number is put under "login_phone" with
                            // RESULT_OK, so a caller that started this screen for a result can
                            // read it.
                            override fun onNext(t: String) {
                                UiUtil.showToast("密码已修改")
                                val intent = Intent()
                                intent.putExtra("login_phone", loginAccount)
                                setResult(RESULT_OK, intent)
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
