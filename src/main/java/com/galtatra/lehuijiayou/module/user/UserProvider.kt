/*
 * Marked with @JXRoute, this class implements the user provider interface, so other modules can
 * open the login, main or change-password screens without referencing them directly.
 */
package com.galtatra.lehuijiayou.module.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.jx.android.router.annotation.JXRoute
import cn.jx.android.util.PreferenceUtil
import cn.qhkj.lehuijiayou.api.user.IUserProvider
import com.galtatra.lehuijiayou.module.base.bean.UserBean
import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import com.galtatra.lehuijiayou.module.main.ui.MainActivity
import com.galtatra.lehuijiayou.module.push.PushManager
import com.galtatra.lehuijiayou.module.user.ui.ChangePwdActivity
import com.galtatra.lehuijiayou.module.user.ui.LoginActivity

@JXRoute
class UserProvider : IUserProvider {

    override fun startToLogin(context: Context?, value: Bundle?) {
        // The current user is replaced with an empty User, so later reads of
        // UserHelper.instance.user get a blank object instead of the previous account.
        UserHelper.instance.user = UserBean.User()

        PushManager.getInstance().bindPushDevice(null)

        // Clearing the task means pressing back on the login screen cannot return to screens
        // opened under the old session.
        val intent = Intent(context, LoginActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        if (value != null) {
            intent.putExtras(value)
        }
        // Copies the saved preference stored under this key into an extra with the same key, with
        // an empty default.
        intent.putExtra("fkoeajpogijaegjawmefma", PreferenceUtil.getString(context, "fkoeajpogijaegjawmefma", ""))
        // Context must be non-null, both for the Intent built above and for this call.
        context!!.startActivity(intent)
    }

    override fun startToMain(context: Context?, value: Bundle?) {
        val intent = Intent(context, MainActivity::class.java)
        context!!.startActivity(intent)
    }

    override fun changePwd(context: Context?, value: Bundle?) {
        val intent = Intent(context, ChangePwdActivity::class.java)
        // ChangePwdActivity only checks that a "tag" extra exists. Its presence fills the phone
        // field with the current user's mobile and locks it.
        intent.putExtra("tag", "changepwd")
        context!!.startActivity(intent)
    }
}
