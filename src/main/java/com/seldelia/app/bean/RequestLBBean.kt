/*
 * Bundles sixteen mutable String fields; province, city, longitude, latitude and txtposition may
 * be null, and all others must be given. isTurnOn holds text rather than a Boolean.
 */
package com.seldelia.app.bean

data class RequestLBBean(
    var file: String,
    var txt: String,
    var time: String,
    var mobile: String,
    var province: String?,
    var city: String?,
    var longitude: String?,
    var latitude: String?,
    var isTurnOn: String,
    var txtposition: String?,
    var version: String,
    var iccid: String,
    var imei: String,
    var imsi: String,
    var randrum: String,
    var mobilemodels: String
)
