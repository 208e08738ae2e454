/*
 * Pairs a user's nickname, avatar and achievement text with one page of PeopleBean team members,
 * each with an id, avatar, nickname and create_time.
 */
package com.galtatra.lehuijiayou.module.me.bean

import com.galtatra.lehuijiayou.module.base.bean.PageData

class UsBean {
    var nickname: String? = null
    var avatar: String? = null
    var achievement: String? = null
    var team: PageData<PeopleBean>? = null

    class PeopleBean {
        var id: String? = null
        var avatar: String? = null
        var nickname: String? = null
        var create_time: String? = null
    }
}
