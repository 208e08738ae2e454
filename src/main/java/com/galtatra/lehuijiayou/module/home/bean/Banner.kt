/*
 * Data holder for one entry from the ad endpoint.
 */
package com.galtatra.lehuijiayou.module.home.bean

/**
 * All fields stay null unless the response supplies them.
 */
class Banner {
        var id: String? = null
    var title: String? = null
public var jump_url: String? = null
    var image: String? = null
}
