/*
 * Collects a feedback text and a contact entry from two input fields and, once both are non-empty,
 * submits them through SettingViewModel.feedback. A successful reply shows a confirmation toast
 * and closes the screen, so the user gets no second chance to submit the same form from here.
 */
package com.galtatra.lehuijiayou.module.me.ui

import android.os.Bundle
import android.view.View
import cn.jx.android.base.BaseActivity
import cn.jx.android.net.APISubscriber
import cn.jx.android.util.StringUtil
import cn.jx.android.util.UiUtil
import com.galtatra.lehuijiayou.module.me.R
import com.galtatra.lehuijiayou.module.me.vm.SettingViewModel
import kotlinx.android.synthetic.main.lm_activity_me_wtfk.*

class WTFKActivity : BaseActivity() {

    // Built lazily on first access, which happens only when a submission passes both checks; the
    // activity itself is passed to the view model.
    val settingModel by lazy{ SettingViewModel(this) }

    override
    fun initLayout(): Int {
        return R.layout.lm_activity_me_wtfk
    }

    override
    fun initView(savedInstanceState: Bundle?) {

        title = "问题反馈"

        btn_login_sure.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                val content = edt_yjfk.text.toString()
                val phone = edt_lxfs.text.toString()
                // The content field is checked before the contact field, so when both are blank
                // only the content field shakes and a single toast appears.
                if (StringUtil.isEmpty(content)) {
                    UiUtil.shakeViewAnim(null, edt_yjfk)
                    UiUtil.showToast("请输入您遇到的问题或建议")
                    return
                } else if (StringUtil.isEmpty(phone)) {
                    UiUtil.shakeViewAnim(null, edt_lxfs)
                    UiUtil.showToast("请输入联系方式")
                    return
                }
                // Only onNext is overridden here, and finish() runs only there, so the screen
                // stays open unless a success reply arrives.
                settingModel.feedback(content, phone, object : APISubscriber<String>() {
                    override
                    fun onNext(t: String) {
                        UiUtil.showToast("你的反馈我们已经收到！")
                        finish()
                    }
                })
            }
        })
    }
}
