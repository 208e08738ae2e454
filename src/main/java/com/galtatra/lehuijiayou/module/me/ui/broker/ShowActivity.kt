/*
 * Shows a tall promotional image scaled to full screen width, above a button that opens the
 * ApplyActivity form.
 */
package com.galtatra.lehuijiayou.module.me.ui.broker

import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.jx.android.base.BaseActivity
import cn.jx.android.loader.ImgLoader
import cn.jx.android.util.DeviceUtil
import com.galtatra.lehuijiayou.module.me.R
import kotlinx.android.synthetic.main.lm_activity_me_broker.*

class ShowActivity : BaseActivity() {

    override
    fun initLayout(): Int {
        return R.layout.lm_activity_me_broker
    }

    override
    fun initView(savedInstanceState: Bundle?) {

        title = "代理专区"

        // keep the image's 750:2747 aspect ratio at full screen width
        iv_img.layoutParams.height = (DeviceUtil.getWight(mContext) * 2747 / 750f).toInt()
        // The height is changed on the existing layout params, so a new layout pass is requested.
        // For example, a 1080 px wide screen gives 1080 * 2747 / 750 = 3955.68, truncated to 3955
        // px.
        iv_img.requestLayout()
        ImgLoader.loadImg(iv_img, "",R.mipmap.lm_ic_dl)

        btn_login_sure.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View?) {
                // No extras are attached because ApplyActivity reads nothing from its intent.
                val intent = Intent(mContext, ApplyActivity::class.java)
                startActivity(intent)
            }
        })
    }
}
