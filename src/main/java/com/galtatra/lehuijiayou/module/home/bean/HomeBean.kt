/*
 * Model for one home category section with its goods, emitted as list items by the recommendation,
 * category and goods detail endpoints.
 */
package com.galtatra.lehuijiayou.module.home.bean

class HomeBean {
        var id: String? = null
        var title: String? = null
        var description: String? = null
        var is_index: Int? = null
        var remark: String? = null
        var is_auth: Int? = null
        var goods: List<Good>? = null


    /**
     * One product inside a section; prices are kept as strings.
     */
    class Good {
        var id: String? = null
        var title: String? = null
        var describe: String? = null
        var market_price: String? = null
        var pay_price: String? = null
        var base_map: String? = null
        var stock: Int? = null
    }
}
