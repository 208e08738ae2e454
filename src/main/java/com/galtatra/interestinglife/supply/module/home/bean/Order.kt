/*
 * Serializable record of one order, holding its number, title, money, status codes and validity
 * dates, with every field nullable and null until assigned.
 */
package com.galtatra.interestinglife.supply.module.home.bean

import java.io.Serializable

class Order : Serializable {

    var order_sn: String? = null
    var goods_title: String? = null
    var create_time: String? = null
    var order_money: String? = null

    var id: String? = null
    var pay_type: Int?=null
    var order_status: Int?=null
    var market_price: String?=null
    var code: String?=null
    var effective_end: String?=null
    var effective_start: String?=null
}
