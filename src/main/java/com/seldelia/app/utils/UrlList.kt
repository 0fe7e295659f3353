/*
 * Shared strings: the scan filter action plus the data and result key names.
 */
package com.seldelia.app.utils

object UrlList {

    var FILTER_STR = "com.rfid.SCAN" //设置启动扫描的过滤器

    var KEY="data"

    val resultKey = "code"

}
