/*
 * Holds app-wide state in companion fields that screens read and write directly: the language
 * code, location fields, device ids, brand and model, and two nullable strings set from outside.
 * onCreate must run before any of it is used. It stores the instance that getApplicationInstance
 * returns, then initialises MMKV before reading the saved language from it, then fills IMEI and
 * ICCID and the brand-model text.
 */
package com.seldelia.app

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.seldelia.app.util.LocationUtil
import com.seldelia.app.util.MD5Util
import com.seldelia.app.util.MMKVUtil
import com.seldelia.app.util.ScreenUtils
import com.seldelia.app.utils.Constant
import com.seldelia.app.utils.MoblieInfoUtil
import java.util.UUID

class SeldeliaApplication : Application() {

    companion object {
        /**
         * Stays "zh" unless onCreate finds a non-empty saved language, which then replaces it.
         */
        var LOCAL = "zh"

        /**
         * InstructionsActivity stores the "result" field of its fetched JSON here; it stays null
         * until that succeeds.
         */
        @JvmField
        var USB_CODE_DATA: String? = null

        // "No_Latitude" marks a missing fix until a location arrives.
        var LATITUDE = "No_Latitude"
        var LONGITUDE = "No_Longitude"
        var PROVINCE = ""
        var CITY = ""
        var DISTRICT = ""
        var COUNTRY = ""
        var FULL_ADDRESS = ""
        var ICCID = ""
        var IMEI = ""
        var BRAND_MODEL = ""
        var RAND_NUM = ""

        @JvmField
        var LBData: String? = null

        private lateinit var instance: SeldeliaApplication

        fun setLBData(data: String) {
            LBData = data
        }

        /**
         * Throws if called before onCreate has assigned the lateinit instance.
         */
        fun getApplicationInstance() = instance

        /** Without a readable id, ICCID is a random 32-character hex UUID; otherwise the id's MD5. */
        fun readDeviceIds(context: Context) {
            IMEI = MoblieInfoUtil.getIMEI(context)
            ICCID = if (IMEI == Constant.NOT_FOUND_IMEI) {
                UUID.randomUUID().toString().replace("-", "")
            } else {
                MD5Util.md5Text(IMEI)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKVUtil.init(this)
        ScreenUtils.getScreenSize(this)
        val language = MMKVUtil.getString(MMKVUtil.LANGUAGE)
        if (!TextUtils.isEmpty(language)) {
            LOCAL = language
        }
        readDeviceIds(this)
        BRAND_MODEL = Build.BRAND + " " + Build.MODEL
    }

    fun getLocation() {
        LocationUtil.getLocation(this)
    }
}
