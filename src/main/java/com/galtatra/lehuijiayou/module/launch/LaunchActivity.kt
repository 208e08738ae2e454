package com.galtatra.lehuijiayou.module.launch

import android.app.Activity
import android.os.Bundle
import cn.jx.android.router.JXRouter
import cn.qhkj.lehuijiayou.api.user.IUserProvider
import com.galtatra.lehuijiayou.module.base.comm.UserHelper

/**
 * The launcher: opens main when a user with a token is stored, otherwise login, and finishes.
 */
class LaunchActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No stored user, or a user whose token is null or empty, counts as logged out.
        if (!UserHelper.getInstance().user?.token.isNullOrEmpty()) {
            JXRouter.getInstance().navigation(IUserProvider::class.java).startToMain(this, null)
        } else {
            JXRouter.getInstance().navigation(IUserProvider::class.java).startToLogin(this, null)
        }
        // Finishes in both branches, so back does not return to the launcher.
        finish()
    }
}
