/*
 * Login result pairing a user profile with a token; the nested User holds nullable profile fields
 * and carries its own token field too.
 */
package com.galtatra.lehuijiayou.module.base.bean

open class UserBean {

    var user: User? = null
    var token: String? = null

    /**
     * User has no toString override, so the user part prints as its default object form.
     */
    override fun toString(): String {
        return "UserBean(user=$user, token=$token)"
    }


    open class User {

        var id: String? = null
        var vip: Int? = null
        var nickname: String? = null
        var avatar: String? = null
        var mobile: String? = null
        var gender: Int? = null
        var vip_end: String? = null
        var agent: Int? = null
        var approve: Int? = null
        var wx_openid: String? = null
        var invite_code: String? = null
        var token: String? = null
    }
}
