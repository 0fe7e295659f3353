/*
 * Holds the base server address, which a system property can override, and the download and policy
 * addresses built from it.
 */
package com.seldelia.app.net

object Port {
    //基本url
    val BASE_URL: String = System.getProperty("seldelia.base.url", "https://www.service-host.example/")
    val DOWNLOAD_URL = BASE_URL + "download/ZZJudgeNew2.apk"
    val POLICY_URL = BASE_URL + "httpupdate/appfile/tongyi.html"
}
