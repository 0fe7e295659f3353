/*
 * Central data access for scanning: decodeBitmap reads a code from an image on the device, trying
 * QR first and then LB, while each suspend method sends one request through a service proxy from
 * ApiClient to an absolute URL made of Port.BASE_URL plus a fixed path, returning the raw response
 * as a string. The suspend methods must be called from a coroutine, and parsing the response is
 * left to the caller.
 */
package com.seldelia.app.repository

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.seldelia.app.api.SeldeliaApi
import com.seldelia.app.bean.DecodeResult
import com.seldelia.app.net.ApiClient
import com.seldelia.app.net.Port
import com.seldelia.app.util.DecodeUtil

object SeldeliaRepository {

    //<editor-fold defaultstate="collapsed" desc="zzjb">

    // 本地二维码+编号解码(QR和LB码)
    fun decodeBitmap(bitmap: Bitmap): DecodeResult {
        // 识别二维码
        var decodeResult = DecodeUtil.decodeQR(bitmap)
        // Any non-empty text from the QR pass is kept; only empty text falls back to the LB
        // decoder, whose result then replaces the QR one.
        val qrCode = decodeResult.result.toString()
        if (!TextUtils.isEmpty(qrCode)) {
            // Only the QR branch is logged; LB results are returned without logging.
            Log.d("SeldeliaRepository", "qrCode: $qrCode")
        } else {
            // 识别LB码
            decodeResult = DecodeUtil.decodeLB(bitmap)
        }
        return decodeResult
    }

    // 在线解码二维码+编号（获取对应坐标）
    suspend fun decodeQrOnline(map: Map<String, String>): String {
        // Each call fetches a fresh proxy, but RetrofitClient reuses the cached Retrofit instance
        // for this base URL.
        return ApiClient.getApi(SeldeliaApi::class.java)
            .decodeQrOnline(Port.BASE_URL + "xcxzzjb/qrcode/zzsjQrcodeCoordinate", map)
    }

    // 检查版本
    suspend fun checkVersion(): String {
        return ApiClient.getApi(SeldeliaApi::class.java)
            .checkVersion(Port.BASE_URL + "phoneserver/checkversion/checkAppVersion", "ZZJB")
    }

    // 获取usb的data数据
    suspend fun getUsbCodeData(): String {
        return ApiClient.getApi(SeldeliaApi::class.java)
            .getUsbCodeData(Port.BASE_URL + "phoneserver/checkversion/USBCodeData")
    }

    // 在线解码编号
    suspend fun decodeLBOnline(map: Map<String, String>): String {
        return ApiClient.getApi(SeldeliaApi::class.java)
            .decodeLBOnline(Port.BASE_URL + "phoneserver/phonejb/getAiPhoneJB", map)
    }

    // 确认结果
    suspend fun confirmResult(map: Map<String, String>): String {
        return ApiClient.getApi(SeldeliaApi::class.java)
            .confirmResult(Port.BASE_URL + "phoneserver/phonejb/getconfirmResult", map)
    }

    // 进入黑白名单
    suspend fun enterBlackAndWhite(map: Map<String, String>): String {
        return ApiClient.getApi(SeldeliaApi::class.java)
            .enterBlackAndWhite(Port.BASE_URL + "phoneserver/QrQuery_queryQrCode3", map)
    }

    // 获取广告信息
    suspend fun getAdv(): String {
        return ApiClient.getApi(SeldeliaApi::class.java)
            .getAdv(Port.BASE_URL + "phoneserver/checkversion/path")
    }

    //上传随机数
    suspend fun sendRandNum(map: Map<String, String>): String {
        return ApiClient.getApi(SeldeliaApi::class.java)
            .sendRandNum(Port.BASE_URL + "phoneserver/clickisno", map)
    }

    //无标签上传
    suspend fun getNoTagResponse(subUrl: String): String {
        // Unlike the other calls, the caller supplies the whole request path, and no BASE_URL
        // prefix is added here.
        return ApiClient.getApi(SeldeliaApi::class.java).getNoTagResponse(subUrl)
    }

    //大图接口
    suspend fun sendBigPic(map: Map<String, String>): String {
        return ApiClient.getApi(SeldeliaApi::class.java)
            .sendBigPic(System.getProperty("seldelia.review.url", "http://jb.review-host.example:10003/") + "sdgj/getreviewimg", map)
    }

    //广告详情页动画结束时间
    suspend fun sendSecondAdvEndTime(map: Map<String, String>): String {
        // The four advert timing calls that follow differ only in their fixed path; each forwards
        // the caller's map unchanged.
        return ApiClient.getApi(SeldeliaApi::class.java)
            .sendSecondAdvEndTime(Port.BASE_URL + "advert/adv/closefw", map)
    }

    //首页动画播画时间
    suspend fun sendAdvStartTime(map: Map<String, String>): String {
        return ApiClient.getApi(SeldeliaApi::class.java)
            .sendAdvStartTime(Port.BASE_URL + "advert/adv/openhp", map)
    }

    //广告详情页动画播放时间
    suspend fun sendSecondAdvStartTime(params: Map<String, String>): String {
        return ApiClient.getApi(SeldeliaApi::class.java)
            .sendSecondAdvStartTime(Port.BASE_URL + "advert/adv/openfw", params)
    }

    //首页动画结束时间
    suspend fun sendAdvEndTime(params: Map<String, String>): String {
        return ApiClient.getApi(SeldeliaApi::class.java)
            .sendAdvEndTime(Port.BASE_URL + "advert/adv/closehp", params)
    }

    //百度位置信息
    suspend fun getLocationFromBaidu(params: Map<String, String>): String {
        return ApiClient.getApi(SeldeliaApi::class.java)
            .getLocationFromBaidu(Port.BASE_URL + "appwx/baidu/getLocation", params)
    }

    //</editor-fold>

}
