package cn.qhkj.lehuijiayou.api.user

import android.content.Context
import android.os.Bundle
import cn.jx.android.router.IJXProvider

/**
 * The user module's entry points, found through JXRouter by this interface.
 */
interface IUserProvider : IJXProvider {

    /**
     * Both arguments are nullable, so implementations must accept null for either.
     */
    fun startToLogin(context: Context?, value: Bundle?)

    fun startToMain(context: Context?, value: Bundle?)

    fun changePwd(context: Context?, value: Bundle?)
}
