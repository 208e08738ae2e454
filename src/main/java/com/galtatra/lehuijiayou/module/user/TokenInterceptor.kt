package com.galtatra.lehuijiayou.module.user

import com.galtatra.lehuijiayou.module.base.comm.UserHelper
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds an Authorization header holding the current user's token, and only when that token is
 * non-null.
 */
open class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val requestBuilder = original.newBuilder()

        // The token is read once, so a user change meanwhile cannot send a different or null value.
        UserHelper.instance.user?.token?.let {
            requestBuilder.header(
                "Authorization",
                it
            )
        }
        // Keeps the original method and body in the rebuilt request.
        requestBuilder.method(original.method(), original.body())
        val request = requestBuilder.build()
        return chain.proceed(request)
    }

}
