/*
 * Holds one banner entry: id, title, image and jump_url, all nullable strings.
 */
package com.galtatra.lehuijiayou.module.me.bean

/**
 * 功能：我的页面 轮播图实体
 */
class Banner {
    var id: String? = null
    var title: String? = null
    var image: String? = null
    var jump_url: String? = null

}
