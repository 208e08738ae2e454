package com.galtatra.lehuijiayou

import cn.jx.android.base.BaseApplication
import cn.jx.android.net.retrofit.FastJsonResponseBodyConverter
import cn.jx.android.net.retrofit.ResultKey
import cn.jx.android.net.retrofit.RetrofitManager
import cn.jx.android.router.JXRouter
import com.galtatra.lehuijiayou.module.user.TokenInterceptor

/**
 * Sets up the router, the backend's envelope keys ({"code", "msg", "data"}, success 200) and
 * Retrofit against the base_url setting, with the token added to every request.
 */
class LhApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // Set up first, before anything can look up a provider.
        JXRouter.init(this)
        FastJsonResponseBodyConverter.setResultKeyFactory(object : ResultKey.Factory {
            override fun crteat(): ResultKey {
                // 200 is the code value treated as success.
                return ResultKey("data", "code", "msg", 200)
            }
        })
        // The base url comes from resources. Every request goes through TokenInterceptor.
        RetrofitManager.init(getString(R.string.base_url), TokenInterceptor())
    }
}
