/*
 * Groups one user's statistics: nickname and avatar, a list of per-category achievement figures,
 * today's figures with a per-category order breakdown, and team head counts. Every field is
 * nullable and starts as null, except CateBean.order_money.
 */
package com.galtatra.lehuijiayou.module.me.bean

class StatisticalBean {
    var nickname: String? = null
    var avatar: String? = null
    var achievement: List<AchievementBean>? = null
    var today: TodayBean? = null
    var team: TeamBean? = null

    class AchievementBean {
        var cate_name: String? = null
        var achievement: String? = null
        var this_month_achievement: String? = null
        var last_month_achievement: String? = null
        var ratio: String? = null
    }

    class TeamBean {
        var total_people: String? = null
        var this_month_people: String? = null
    }

    class TodayBean {
        var people: String? = null
        var order_num: String? = null
        var order_money: String? = null
        var cate: List<CateBean>? = null

        class CateBean {
            var cate_name: String? = null
            /**
             * This is the only numeric field in these types; it starts at 0f rather than null,
             * though it can still be set to null.
             */
            var order_money: Float? = 0f
        }

    }

}
