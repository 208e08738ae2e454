/*
 * Runs the phone-and-password login screen, with WeChat sign-in as a second route. The account
 * field is prefilled from an intent extra or a saved preference. The sign-in button checks phone,
 * password and protocol consent before calling the view model. The WeChat button fetches profile
 * data through the UMeng share API and passes it to a separate view-model call. Both routes report
 * to the same loginApi subscriber, which stores the user, saves the account and opens
 * MainActivity. The registration screen is started for result 101 so that it can hand the new
 * phone number back.
 */
package com.galtatra.lehuijiayou.module.user.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.CompoundButton

import androidx.core.content.ContextCompat

import cn.jx.android.aop.singleclick.SingleClick
import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.PreferenceUtil
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil
import cn.jx.android.widget.ColorClickableSpan

import com.galtatra.lehuijiayou.module.base.bean.UserBean
import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import com.galtatra.lehuijiayou.module.base.ui.CommWebActivity
import com.galtatra.lehuijiayou.module.main.ui.MainActivity
import com.galtatra.lehuijiayou.module.user.R
import com.galtatra.lehuijiayou.module.user.vm.UserViewModel
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.activity_user_login.*

class LoginActivity : BaseActivity() {
    // Created lazily on first use, so the view model is built only when a login call actually
    // needs it.
    val vModel : UserViewModel by lazy { UserViewModel(this) }

    override fun initLayout(): Int {
        return R.layout.activity_user_login
    }

    override fun initView(savedInstanceState: Bundle?) {

        addClickViews(R.id.tv_login_wjmm,
            R.id.tv_login_regist,
            R.id.btn_login_sure,
            R.id.ic_login_other_wx,
            R.id.ll_login_protocol,
            R.id.tv_login_yhxy,
            R.id.tv_login_ysxy)

        // An extra under this key takes priority; otherwise the value saved under the same key in
        // loginApi.onNext is used, with an empty string on first launch.
        if(intent.hasExtra("fkoeajpogijaegjawmefma"))
            edt_login_account.setText(intent.getStringExtra("fkoeajpogijaegjawmefma"))
        else
            edt_login_account.setText(PreferenceUtil.getString(mContext, "fkoeajpogijaegjawmefma", ""))
        // Puts the cursor after the prefilled text so the user can keep typing at the end.
        edt_login_account.setSelection(edt_login_account.length())

        // Swaps between the visible and masked password variations; TYPE_CLASS_TEXT is kept in
        // both so the field stays a text input.
        iv_login_pwd_state.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                edt_login_pwd.inputType = if(isChecked) {
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                } else {
                    InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                }
            }
        })

        // The string is 11 characters long, counting both quote marks, which the span offsets
        // below depend on.
        val sb = SpannableStringBuilder("“用户协议和隐私条款“")
        val ysClickSpan = ColorClickableSpan(View.OnClickListener { v ->
            val intent = Intent(mContext, CommWebActivity::class.java)
            intent.putExtra("web_title", "隐私协议")
            intent.putExtra("web_tag_key", "ysxy")
            intent.putExtra("web_tag_type", 0)  //1 协议  0 隐私
            startActivity(intent)
        }, ContextCompat.getColor(mContext, R.color.colorAccent))

        val yhClickSpan = ColorClickableSpan(View.OnClickListener { v ->
            val intent = Intent(mContext, CommWebActivity::class.java)
            intent.putExtra("web_title", "用户协议");
            intent.putExtra("web_tag_key", "yhxy");
            intent.putExtra("web_tag_type", 1);  //1 协议  0 隐私
            startActivity(intent);
        }, ContextCompat.getColor(mContext, R.color.colorAccent))

        // With length 11 this spans indices 6 to 9, the four characters 隐私条款.
        sb.setSpan(ysClickSpan, sb.length - 5, sb.length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // With length 11 this spans indices 1 to 4, the four characters 用户协议; editing the string
        // means recalculating both offset pairs.
        sb.setSpan(yhClickSpan, sb.length - 10, sb.length - 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // The config asks UMeng to authorize whenever user info is requested. Any stored WeChat
        // authorization is then deleted, so the WeChat button below starts without a previous
        // grant.
        val config = UMShareConfig()
        config.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(this).setShareConfig(config)
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null)
    }

    @SingleClick
    override fun onClick(v: View) {
        super.onClick(v)

        if (v.id == R.id.tv_login_wjmm) {
            val intent = Intent(mContext, ChangePwdActivity::class.java)
            startActivity(intent)
        } else if (v.id == R.id.tv_login_regist) {
            val intent = Intent(mContext, RegistActivity::class.java)
            // Request code 101 is matched in onActivityResult to pick up the registered phone
            // number.
            startActivityForResult(intent, 101)
        } else if (v.id == R.id.btn_login_sure) {
            val phone = edt_login_account.getText().toString()
            val pwd = edt_login_pwd.getText().toString()
            // The checks run in order and stop at the first failure, which shakes the offending
            // view and shows a toast.
            if (StringUtil.isEmpty(phone)) {
                UiUtil.shakeViewAnim(null, edt_login_account)
                UiUtil.showToast("请输入手机号")
            } else if (!StringUtil.isPhoneNO(phone)) {
                UiUtil.shakeViewAnim(null, edt_login_account)
                UiUtil.showToast("请输入正确的手机号")
            } else if (StringUtil.isEmpty(pwd) && group_login_pwd.getVisibility() == View.VISIBLE) {
                UiUtil.shakeViewAnim(null, edt_login_pwd)
                UiUtil.showToast("请输入密码")
            } else if (StringUtil.isEmpty(pwd) && group_login_pwd.getVisibility() == View.VISIBLE) {
                UiUtil.shakeViewAnim(null, edt_login_pwd)
                UiUtil.showToast("请输入密码")
            } else if (!cb_login_protocol.isChecked) {
                UiUtil.shakeViewAnim(null, ll_login_protocol)
                UiUtil.showToast("请阅读并确认平台协议")
            } else {
                // loginApi receives the result, so both login routes finish the same way.
                vModel.login(phone, pwd, loginApi)
            }
        } else if (v.id == R.id.ic_login_other_wx) {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onStart(platform: SHARE_MEDIA?) {

                }

                override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: Map<String, String>?) {
                    Log.d(TAG, "onComplete: $data")
                    // Maps the gender value 男 to "1" and anything else to "2". The name, icon URL,
                    // gender and openid values are dereferenced with !!, so a missing key throws
                    // here.
                    vModel.wxLogin(data?.get("name")!!, data.get("iconurl")!!, if(data.get("gender")!!.equals("男")) "1" else "2",
                        data.get("openid")!!, loginApi)
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {

                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {

                }
            });
        } else if (v.id == R.id.ll_login_protocol) {
            // Tapping the whole protocol row toggles the checkbox as well, not just the box
            // itself.
            cb_login_protocol.isChecked = !cb_login_protocol.isChecked
        } else if (v.id == R.id.tv_login_yhxy) {
            val intent = Intent(mContext, CommWebActivity::class.java)
            intent.putExtra("web_title", "用户协议")
            // These links pass numeric tags and no web_tag_type, unlike the span handlers above.
            intent.putExtra("web_tag_key", "1")
            startActivity(intent)
        } else if (v.id == R.id.tv_login_ysxy) {
            val intent = Intent(mContext, CommWebActivity::class.java)
            intent.putExtra("web_title", "隐私协议")
            intent.putExtra("web_tag_key", "6")
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful return from registration, request 101, refills the account field with
        // the phone number from the result.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK) {
            edt_login_account.setText(data?.getStringExtra("login_phone"))
            edt_login_account.setSelection(edt_login_account.length())
        }
    }

    // Shared by the password and WeChat logins, and called only on success.
    private val loginApi : APISubscriber<UserBean> = object : APISubscriber<UserBean>() {
        override fun onNext(t: UserBean) {
            // A response without a user throws before anything is saved or the screen changes.
            UserHelper.getInstance().user = t.user ?: throw NullPointerException()
            // Detaches the button's listener so further taps cannot start a second login while
            // this screen is closing.
            btn_login_sure.setOnClickListener(null)
            UserHelper.getInstance().user?.token = t.token
            // The token is set on the user first so that the saved entity includes it.
            PreferenceUtil.setEntity(
                mContext,
                "cn.cw.integralsdk.touch.drag.z",
                UserHelper.getInstance().user
            )
            // Saving the account under the key read in initView prefills this field on the next
            // launch.
            PreferenceUtil.setString(
                mContext,
                "fkoeajpogijaegjawmefma",
                edt_login_account.getText().toString()
            )

            val intent = Intent(mContext, MainActivity::class.java)
            startActivity(intent)
            // Finishing removes the login screen from the back stack, so Back from MainActivity
            // does not return here.
            finish()
        }
    }
}
