/*
 * Process-wide holder for the signed-in user and for logout. The user lives in a companion field
 * that all callers share. It is loaded lazily from preferences on the first read and written back
 * to preferences on every assignment. Logout removes the WeChat authorization through Umeng, then
 * opens the login screen through the router's user provider.
 */
package com.galtatra.lehuijiayou.module.base.comm

import android.content.Context

import cn.jx.android.base.BaseApplication
import cn.jx.android.base.manager.JXActivityManager
import cn.jx.android.router.JXRouter
import cn.jx.android.util.PreferenceUtil
import cn.qhkj.lehuijiayou.api.user.IUserProvider

import com.galtatra.lehuijiayou.module.base.bean.UserBean
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

class UserHelper {

    /**
     * The holder object yields one lazily created instance, built the first time the instance is
     * requested.
     */
    private object UserHelperInstance {
        val instance = UserHelper()
    }

    companion object {
        val instance: UserHelper
            get() = UserHelperInstance.instance
        /**
         * The JVM name differs because the instance property's getter already compiles to
         * getInstance.
         */
        @JvmName("instanceOf") fun getInstance(): UserHelper = instance
        private var user: UserBean.User? = null

    }

    private val TAG = javaClass.name

    var isUserInit = false

    var user: UserBean.User?
        get() {
            // If preferences yield null, the cache stays null and the next read queries them
            // again.
            if (Companion.user == null) {
                Companion.user = PreferenceUtil.getEntity(
                    BaseApplication.getInstance(),
                    "cn.cw.integralsdk.touch.drag.z",
                    UserBean.User::class.java
                )
            }
            return Companion.user
        }
        set(u) {
            Companion.user = u
            PreferenceUtil.setEntity(BaseApplication.getInstance(), "cn.cw.integralsdk.touch.drag.z", Companion.user)
        }

    fun userLoginOut(context: Context?) {
        // Uses the current top activity for the removal, and the callbacks ignore its result.
        UMShareAPI.get(context).deleteOauth(JXActivityManager.getInstance().topActivity,
            SHARE_MEDIA.WEIXIN,object : UMAuthListener{
                override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {

                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {

                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                }

            })
        JXRouter.getInstance().navigation(IUserProvider::class.java)
            .startToLogin(context, null)


    }

    fun userLogin(context: Context?) {
    }

}
