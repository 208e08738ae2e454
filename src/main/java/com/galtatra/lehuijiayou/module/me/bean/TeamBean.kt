/*
 * Pairs a user's nickname, avatar and achievement text with one page of Order records held in
 * PageData.
 */
package com.galtatra.lehuijiayou.module.me.bean

import com.galtatra.interestinglife.supply.module.home.bean.Order
import com.galtatra.lehuijiayou.module.base.bean.PageData

class TeamBean {
    var nickname: String? = null
    var avatar: String? = null
    var achievement: String? = null
    var orders: PageData<Order>? = null
}
