/*
 * A mutable model for one station, in which every field is nullable and starts as null.
 */
package com.galtatra.lehuijiayou.module.station.bean

class Station {
    var id: String? = null
    var station_id: String? = null
    var title: String? = null
    var address: String? = null
    var status: String? = null
    var collect_status: Int? = null
    var distance: Float? = null
    var lng: Double? = null
    var lat: Double? = null

}
