/*
 * Agent application form that reads a name and a phone entry, rejects either one when blank, and
 * sends them through SettingViewModel.applyAgent. ShowActivity opens this screen. On success the
 * code finishes that ShowActivity through JXActivityManager and then finishes itself, so neither
 * page of the agent flow stays on the back stack.
 */
package com.galtatra.lehuijiayou.module.me.ui.broker

import android.os.Bundle
import android.view.View
import cn.jx.android.base.BaseActivity
import cn.jx.android.base.manager.JXActivityManager
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil
import com.galtatra.lehuijiayou.module.me.R
import com.galtatra.lehuijiayou.module.me.vm.SettingViewModel
import kotlinx.android.synthetic.main.lm_activity_me_apply.*

class ApplyActivity : BaseActivity() {

    // Lazily created on the first valid submission, with this activity passed to the view model.
    val settingModel by lazy{ SettingViewModel(this) }

    override
    fun initLayout(): Int {
        return R.layout.lm_activity_me_apply
    }

    override
    fun initView(savedInstanceState: Bundle?) {

        title = "代理专区"

        btn_login_sure.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                val name = edt_login_name.text.toString()
                val phone = edt_login_account.text.toString()
                // The name is validated first, so an empty name is reported even when the phone is
                // also empty.
                if (StringUtil.isEmpty(name)) {
                    UiUtil.shakeViewAnim(null, edt_login_name)
                    UiUtil.showToast("请输入姓名")
                    return
                } else if (StringUtil.isEmpty(phone)) {
                    UiUtil.shakeViewAnim(null, edt_login_account)
                    UiUtil.showToast("请输入联系电话")
                    return
                }
                settingModel.applyAgent(name, phone, object : APISubscriber<String>() {
                    override
                    fun onNext(t: String) {
                        UiUtil.showToast("你的代理申请已提交！")
                        // This asks the activity manager to close the ShowActivity that launched
                        // this form. It must happen before finish(), otherwise back navigation
                        // would return to the intro page.
                        JXActivityManager.getInstance().finishActivity(ShowActivity::class.java)
                        finish()
                    }
                })
            }
        })
    }
}
