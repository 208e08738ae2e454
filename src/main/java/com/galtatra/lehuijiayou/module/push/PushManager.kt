package com.galtatra.lehuijiayou.module.push

import cn.jx.android.base.BaseApplication
import cn.jx.android.util.PreferenceUtil

/**
 * A plain stand-in: no push SDK is named anywhere in the app, so the device's push binding is
 * kept here, as the alias stored in preferences (null unbinds, removing it).
 */
class PushManager private constructor() {

    companion object {
        private const val KEY_ALIAS = "push_alias"

        private val instance = PushManager()

        @JvmStatic
        fun getInstance(): PushManager {
            return instance
        }
    }

    /**
     * Binds this device under alias; null unbinds (putString with null removes the key).
     */
    fun bindPushDevice(alias: String?) {
        // Stored under push_alias in the app-wide preferences; each call overwrites the previous
        // alias.
        PreferenceUtil.setString(BaseApplication.getInstance(), KEY_ALIAS, alias)
    }
}
