/*
 * Groups ten mutable String fields; only txtposition, longitude and latitude accept null, and
 * every other field must be supplied.
 */
package com.seldelia.app.bean

data class BlackWhiteBean(
    var qrcode: String,
    var qrimg: String,
    var txtposition: String?,
    var imei: String,
    var imsi: String,
    var iccid: String,
    var longitude: String?,
    var latitude: String?,
    var version: String,
    var qrmd5: String
)
