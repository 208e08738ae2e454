/*
 * Open generic page of results with paging counters; data stays null until set.
 */
package com.galtatra.lehuijiayou.module.base.bean

open class PageData<T> {

    var total: Int = 0
    var per_page: Int = 0
    var current_page: Int = 0
    var last_page: Int = 0
    var data: List<T>? = null


}
