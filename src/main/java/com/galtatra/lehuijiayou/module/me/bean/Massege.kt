/*
 * Holds one message entry: id, title, type_name, content and create_time, each a nullable string.
 */
package com.galtatra.lehuijiayou.module.me.bean

/**
 * 功能：消息列表实体
 */
class Massege {
    var id: String? = null
    var title: String? = null
    var type_name: String? = null
    var content: String? = null
    var create_time: String? = null
}
