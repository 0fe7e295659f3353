/*
 * Reads device identifiers through Android system APIs and replaces any exception with a fallback
 * constant from Constant.
 */
package com.seldelia.app.utils

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager

class MoblieInfoUtil {
    companion object {

        /**
         * 获取手机标识(ANDROID_ID)
         */
        fun getIMEI(context: Context): String {
            var imei: String
            try {
                // Whatever the method name says, the value fetched here is
                // Settings.Secure.ANDROID_ID, not an IMEI.
                imei = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                e.printStackTrace()
                imei = Constant.NOT_FOUND_IMEI
            }

            return imei
        }

        /**
         * 获取手机IMSi码
         */
        fun getIMSI(context: Context): String {
            var imsi: String
            try {
                val telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // A null subscriberId becomes an empty string, while a thrown exception such as a
                // SecurityException yields NOT_FOUND_IMSI, so callers get two distinct kinds of
                // result.
                imsi = telManager.subscriberId ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
                imsi = Constant.NOT_FOUND_IMSI
            }

            return imsi
        }
    }
}
