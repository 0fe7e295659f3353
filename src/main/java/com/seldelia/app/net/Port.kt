package com.seldelia.app.net

object Port {
    //基本url
    val BASE_URL = "https://www.service-host.example/"
    val DOWNLOAD_URL = "https://www.service-host.example/download/ZZJudgeNew2.apk"
    val POLICY_URL = "https://www.service-host.example/httpupdate/appfile/tongyi.html"
}
