/*
 * Shows the settings screen and turns taps on its rows into actions: feedback, privacy policy and
 * about-us web pages, password change, cache clearing, version check with update download, logout
 * and phone binding. initView registers the clickable rows and fills in the cache size and the
 * version label. onResume rebuilds the phone-binding row each time the screen comes back, because
 * the binding can change on another screen. onClick dispatches on the view id, and cache clearing,
 * updating and logout each wait for a confirm dialog.
 */
package com.galtatra.lehuijiayou.module.me.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.jx.android.base.BaseActivity
import cn.jx.android.base.BaseApplication
import cn.jx.android.dilaog.AppDialog
import cn.jx.android.loader.ImgLoader
import cn.jx.android.net.APISubscriber
import cn.jx.android.router.JXRouter
import cn.jx.android.util.AppUtil
import cn.jx.android.util.StringUtil
import cn.qhkj.lehuijiayou.api.user.IUserProvider

import com.galtatra.lehuijiayou.module.base.bean.Version
import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import com.galtatra.lehuijiayou.module.base.service.UpdateAppService
import com.galtatra.lehuijiayou.module.base.ui.CommWebActivity
import com.galtatra.lehuijiayou.module.base.ui.ConfigModel
import com.galtatra.lehuijiayou.module.me.R
import com.galtatra.lehuijiayou.module.me.vm.SettingViewModel

class SettingActivity:BaseActivity() {
    /**
     * Built lazily on first access, which initView makes at once by calling onCreate with this
     * activity.
     */
    val settingModel: SettingViewModel by lazy { SettingViewModel(this) }
    /**
     * Only the version-check branch uses this, so it is created on the first tap of that row.
     */
    val configModel: ConfigModel by lazy { ConfigModel(this) }
    override fun initLayout() = R.layout.lm_activity_setting

    override fun initView(savedInstanceState: Bundle?) {
        settingModel.onCreate(this)
        title = "设置"
        // Every id listed here is routed to onClick; tv_bdsj is not included because onResume
        // decides whether it should be clickable.
        addClickViews(R.id.fl_setting_changePwd
            ,R.id.fl_setting_yhfk
            ,R.id.fl_setting_cleanCache
            ,R.id.fl_setting_checkVersion
            ,R.id.fl_setting_ysxy
            ,R.id.fl_setting_aboutUs
            ,R.id.fl_setting_aboutUs
            ,R.id.btn_setting_loginOut
            ,R.id.fl_setting_ysxy)
        fillView()
    }

    fun fillView() {
        findViewById<TextView>(R.id.tv_setting_des_cache).text = ImgLoader.getCacheSize(mContext)
        // The installed version name is shown with a V prefix, so a name of 1.2.0 reads V1.2.0.
        findViewById<TextView>(R.id.tv_setting_des_checkVersion)
            .text = String.format("V%s", AppUtil.getVersionName(mContext))
    }

    /**
     * Runs on every return to this screen, so a number bound in BindModileActivity appears as soon
     * as the user comes back.
     */
    override fun onResume() {
        super.onResume()
        // A missing user, a null mobile and an empty mobile all take the unbound branch, which
        // shows a prompt and an arrow icon.
        if (StringUtil.isEmpty(UserHelper.getInstance().user?.mobile)) {
            findViewById<TextView>(R.id.tv_bdsj).text = "绑定手机号"
            findViewById<TextView>(R.id.tv_bdsj)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.lm_ic_me_menu_more, 0)
            addClickViews(R.id.tv_bdsj)
        } else {
            findViewById<TextView>(R.id.tv_bdsj).text = UserHelper.getInstance().user?.mobile
            findViewById<TextView>(R.id.tv_bdsj)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            // Once a number is bound, the listener is cleared and the icon removed, so the row no
            // longer opens the binding screen.
            findViewById<TextView>(R.id.tv_bdsj).setOnClickListener(null)
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.fl_setting_yhfk -> startActivity(Intent(mContext, WTFKActivity::class.java))
            R.id.fl_setting_ysxy -> {
                // CommWebActivity receives a title and a tag key as extras; the tag key string is
                // passed on unchanged.
                val intent = Intent(mContext, CommWebActivity::class.java)
                intent.putExtra("web_title", "隐私政策")
                intent.putExtra("web_tag_key", "6")
                startActivity(intent)
            }
            // The IUserProvider implementation is looked up through JXRouter, and the password
            // change is delegated to it.
            R.id.fl_setting_changePwd -> JXRouter.getInstance()
                .navigation(IUserProvider::class.java)
                .changePwd(mContext, null)
            R.id.fl_setting_cleanCache -> {
                val dialog = AppDialog.Builder(mContext).setMessage("是否需要清理缓存?")
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", DialogInterface.OnClickListener { di, which ->
                        di!!.dismiss()
                        try {
                            // After the disk cache is cleared, the callback reads the size again
                            // and refreshes the label; any exception thrown here is swallowed, and
                            // the dialog is already dismissed.
                            ImgLoader.clearDiskCache(BaseApplication.getInstance()) {
                                findViewById<TextView>(R.id.tv_setting_des_cache)
                                    .text = ImgLoader.getCacheSize(mContext)
                            }
                        } catch (e: Exception) {
                        }
                    }).setNegativeButton("取消", DialogInterface.OnClickListener { di, which ->
                        di!!.dismiss()
                    }).create()
                dialog.show()
            }
            R.id.fl_setting_checkVersion ->
                configModel.version(true, object : APISubscriber<Version>() {
                    override fun onNext(t: Version) {
                        // an update is offered whenever the installed version name differs from the server's
                        t.is_update = !(AppUtil.getVersionName(BaseApplication.getInstance())
                            .equals(t.version))
                        // For example, an installed 1.2.0 against a server 1.3.0 makes is_update
                        // true and shows the dialog; equal names return here without any message.
                        if (!t.is_update!!) return
                        val dialog = AppDialog.Builder(mContext)
                            .setMessage("有新版本是否更新？").setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", DialogInterface.OnClickListener { di, which ->
                                di!!.dismiss()
                                // The Version is stored statically before the service starts, so
                                // UpdateAppService can read it once it runs.
                                UpdateAppService.setVersion(t)
                                startService(Intent(mContext, UpdateAppService::class.java))
                            })
                            .setNegativeButton("取消", DialogInterface.OnClickListener { di, which ->
                                di!!.dismiss()
                            }).create()
                        dialog.show()
                    }
                })
            R.id.fl_setting_aboutUs -> {
                val intent = Intent(mContext, CommWebActivity::class.java)
                intent.putExtra("web_title", "关于我们")
                intent.putExtra("web_tag_key", "7")
                startActivity(intent)
            }
            R.id.btn_setting_loginOut -> {
                val dialog = AppDialog.Builder(mContext).setMessage("确认退出").setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", DialogInterface.OnClickListener { di, which ->
                        di!!.dismiss()
                        // The user is logged out first, and then finish closes the settings
                        // screen.
                        UserHelper.getInstance().userLoginOut(mContext)
                        finish()
                    }).setNegativeButton("取消", DialogInterface.OnClickListener { di, which ->
                        di!!.dismiss()
                    })
                    .create()
                dialog.show()
            }
            R.id.tv_bdsj -> {
                // This branch is reachable only while no mobile is bound, since onResume removes
                // the listener otherwise.
                startActivity(Intent(mContext, BindModileActivity::class.java))
            }
        }
    }
}
