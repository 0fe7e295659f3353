/*
 * Stores flags and strings under the key constants below in the default MMKV instance. Call init
 * first, because kv is created on first use. Missing keys read as "" or false.
 */
package com.seldelia.app.util

import android.content.Context
import com.tencent.mmkv.MMKV

object MMKVUtil {
    const val IS_FIRST_IN = "is_first_in"
    const val IS_AGREE = "is_agree"
    const val LANGUAGE = "language"
    const val IMEI = "imei"
    const val USB_CODE_DATA = "usb_code_data"

    private val kv by lazy { MMKV.defaultMMKV() }

    fun init(context: Context) {
        MMKV.initialize(context)
    }

    fun setString(key: String, value: String) {
        kv.putString(key, value)
    }

    fun setBool(key: String, value: Boolean) {
        kv.putBoolean(key, value)
    }

    fun getString(key: String): String = kv.getString(key, "")!!

    fun getBool(key: String) = kv.getBoolean(key, false)
}
