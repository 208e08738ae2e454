/*
 * Data holder for one entry from the notice endpoint.
 */
package com.galtatra.lehuijiayou.module.home.bean

/**
 * Every field stays null unless the response supplies it.
 */
class Notice {
        var id: String? = null
        var title: String? = null
    var type_name: String? = null
    var content: String? = null
    var update_time: String? = null
}
