/*
 * Version check result with version text, notice, download link, update flags and numeric code.
 */
package com.galtatra.lehuijiayou.module.base.bean

class Version {

    var version: String? = null
    var notice: String? = null
    var app_link: String? = null
    var is_required: Boolean = false

    var is_update: Boolean?=false
    var versionCode: Int = 0

}
