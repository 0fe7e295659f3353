/*
 * Groups app-wide constants: an app id, a version-check endpoint, a package name, marker strings
 * returned when the IMEI or IMSI lookup fails, the permission request code, the cache folder name,
 * and integer codes for picture download and save failure.
 */
package com.seldelia.app.utils

object Constant {
     const val WX_LOGIN_APP_ID = "YOUR_WX_APP_ID"

     /**
      *检查版本
      */
     const val CHECK_APP_VERSION = "http://app.example:90/zzserver/checkversion/checkAppVersion"

     /**
      * 卸载apk包名
      */
     const val UNINSTALL_APK_PACKAGE_NAME = "com.easydoc.app"

     /**
      * 查找本地imei失败的字段
      */
     const val NOT_FOUND_IMEI = "not_found_imei"

     /**
      * 查找本地imsi失败的字段
      */
     const val NOT_FOUND_IMSI = "not_found_imsi"

     /**
      * 请求权限的请求码
      */
     const val PERMISSION_REQUEST_CODE = 100

     /**
      * 缓存图片文件夹
      */
     const val PIC_FILE_NAME = "Caches"

     /**
      * 下载图片
      */
     const val DOWNLOAD_PIC = 101

     /**
      * 图片保存失败
      */
     const val SAVE_FILE_FAILED = 102

}
