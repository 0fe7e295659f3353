package com.seldelia.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.seldelia.app.dialog.ServicePolicyDialog
import com.seldelia.app.utils.ApiClient
import com.seldelia.app.utils.ImageUtil
import com.seldelia.app.utils.MD5Util
import com.seldelia.app.utils.MoblieInfoUtil
import com.seldelia.pda.view.BaseActivity
import java.util.UUID
import pl.droidsonroids.gif.GifImageView

class IntroductionActivity : BaseActivity(), View.OnClickListener {

    /**
     * Fetch state read by gotoScan: 1 while the USB code fetch runs, 2 after success, 3 after any
     * failure.
     */
    private var canIn = 1

    private lateinit var mHandler: Handler

    /**
     * Runs on the HandlerThread because the post blocks. Any exception leaves canIn at 3 and
     * usbCodeData unchanged.
     */
    private val getUSBDataRunnable = Runnable {
        try {
            val v = JSONObject.parseObject(
                ApiClient._post(
                    "http://service-host.example:90/zzserver/checkversion/USBCodeData",
                    null)
            ).getString("result")
            MyApplication.usbCodeData = v
            canIn = 2 // 可以进入扫码
        } catch (e: Exception) {
            e.printStackTrace()
            canIn = 3 // 异常，不能进入扫码
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_introduction)
        initView()
        initLocation()
        val handlerThread = HandlerThread("GetUsbDataThread")
        handlerThread.start()
        // Returning false passes messages on to the Handler; only posted Runnables are used here.
        mHandler = Handler(handlerThread.looper) {
            false
        }
        // Must follow the mHandler assignment, since it posts to that lateinit handler.
        initData()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_get_it).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_service).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_policy).setOnClickListener(this)

        ImageUtil.setImagePng(1, findViewById<ImageView>(R.id.iv_intro_1))
        ImageUtil.setImagePng(16, findViewById<ImageView>(R.id.iv_intro_2))
        ImageUtil.setImagePng(24, findViewById<ImageView>(R.id.iv_intro_bottom))

        ImageUtil.setImagePng(3, findViewById<GifImageView>(R.id.giv_intro_3))
        ImageUtil.setImagePng(25, findViewById<ImageView>(R.id.iv_get_it))
    }

    private lateinit var locationClient: LocationClient

    /**
     * Called again from requestPre and onRequestPermissionsResult when CITY is empty; each call
     * replaces locationClient with a new started client.
     */
    private fun initLocation() {
        // 实例化LocationClient类
        locationClient = LocationClient(applicationContext)

        // 设置定位参数
        val option = LocationClientOption()
        // 注册位置监听器
        locationClient.registerLocationListener(MyLocationListener())
        // 设置定位模式：高精度
        option.apply {

            setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)

            // 设置返回经纬度坐标类型：gcj02 国测局坐标
            setCoorType("gcj02")

            // 设置发起定位请求的间隔，单位ms
            setScanSpan(5000)

            // 需要地址信息
            setIsNeedAddress(true)

            // 需要位置语义化结果
            setIsNeedLocationDescribe(true)

            setOpenGps(true)
            setOpenAutoNotifyMode()
        }

        // Options are applied before start(); with the 5000 ms scan span, requests repeat until
        // onDestroy stops the client.
        locationClient.setLocOption(option)

        // 开始定位

        locationClient.start()
    }

    private fun initData() {
        mHandler.post(getUSBDataRunnable)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_get_it -> {
                // GPS is checked before permissions; with GPS off the user goes straight to
                // NoAuthActivity.
                if (isGPSOpen(this)) {
                    requestPre()
                } else {
                    showToast(resources.getString(R.string.location_close))
                    gotoNoAuth()
                }
            }
            R.id.tv_service -> {
                // 用户协议
                ServicePolicyDialog(
                    this,
                    "http://service-host.example:10002/httpupdate/appfile/zzjbxieyi.html"
                ).show()
            }
            R.id.tv_policy -> {
                // 隐私政策
                ServicePolicyDialog(
                    this,
                    "http://service-host.example:10002/httpupdate/appfile/zzjbyinsi.html"
                ).show()
            }
        }
    }

    /**
     * Keeps the first four characters of the decimal text, or drops the last one when shorter:
     * 39.9042 gives 39.9, 116.40 gives 116.0, 1.5 gives 1.0.
     */
    private fun m1(value: Double): Double {
        var v = value.toString()
        v = if (v.length > 4) {
            v.substring(0, 4)
        } else {
            v.substring(0, v.length - 1)
        }
        return v.toDouble()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the fetch only if it has not started; a running fetch still completes.
        mHandler.removeCallbacks(getUSBDataRunnable)
        // 取消订阅
        locationClient.stop()
    }


    /**
     * 检查是否已获得全部权限：
     * 已获得则进入扫码页面，
     * 否则跳往无权限页面。
     */
    private fun requestPre() {
        // All five must already be granted; nothing is requested here, so any missing one leads to
        // NoAuthActivity.
        val perms = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
        )
        // 判断是否有权限
        if (checkPermissionAllGranted(perms)) {
            val city = MyApplication.CITY
            Log.d("mainapp", "city=" + city)
            // gotoScan rechecks CITY, so if it is still empty there the user ends in
            // NoAuthActivity.
            if (TextUtils.isEmpty(city)) {
                initLocation()
            } else {
                // Filled once. Without a readable IMEI, ICCID is a random 32-character hex UUID,
                // new each run; otherwise the IMEI's MD5.
                if (TextUtils.isEmpty(MyApplication.ICCID) || TextUtils.isEmpty(MyApplication.IMEI)) {
                    val imei = MoblieInfoUtil.getIMEI(this)
                    val iccid = if (imei == "not_found_imei") {
                        UUID.randomUUID().toString().replace("-", "")
                    } else {
                        MD5Util.md5(imei)
                    }
                    MyApplication.IMEI = imei
                    MyApplication.ICCID = iccid
                }
            }
            gotoScan()
            return
        }
        // 没有权限，跳往无权限页面
        gotoNoAuth()
    }

    /**
     * 当完整地申请一次权限回调后，需要执行的操作
     * <p/>
     * 当已经被授权后，应该跳往扫码页面，
     * 未被授权时，应该跳往无权限页面。
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 只处理请求代码100
        if (requestCode == 100) {
            // 声明hasPermission
            var hasPermission = true
            for (g in grantResults) {
                // 判断grantResults中的结果
                // 只要有一个拒绝了，则不准继续 直接返回
                // granted = 0, denied = -1
                if (g != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false
                    break
                }
            }
            if (hasPermission) {
                // 获得了全部权限
                val city = MyApplication.CITY
                Log.d("mainapp", "city=" + city)
                // Unlike requestPre, an empty CITY returns here without leaving the screen.
                if (TextUtils.isEmpty(city)) {
                    initLocation()
                    return
                }
                if (TextUtils.isEmpty(MyApplication.ICCID) || TextUtils.isEmpty(MyApplication.IMEI)) {
                    val imei = MoblieInfoUtil.getIMEI(this)
                    val iccid = if (imei == "not_found_imei") {
                        UUID.randomUUID().toString().replace("-", "")
                    } else {
                        MD5Util.md5(imei)
                    }
                    MyApplication.IMEI = imei
                    MyApplication.ICCID = iccid
                }
                gotoScan()
            } else {
                // 未被授权，应该跳往无权限（禁用）页面
                gotoNoAuth()
            }
        }
    }

    /**
     * 跳往扫码页面
     */
    private fun gotoScan() {
        val city = MyApplication.CITY
        Log.d("mainapp", "city=" + city)
        if (TextUtils.isEmpty(city)) {
            Toast.makeText(
                this,
                resources.getString(R.string.location_close),
                Toast.LENGTH_SHORT
            ).show()
            gotoNoAuth()
            return
        }
        // 1 means the fetch is still running, so the user must tap again; 3 only shows an error,
        // since the fetch is posted once, in onCreate.
        when (canIn) {
            1 -> {
                Toast.makeText(this, resources.getString(R.string.start_wating), Toast.LENGTH_SHORT)
                    .show()
            }
            2 -> {
                // go to scan
                startActivity(Intent(this, ScanActivity1::class.java))
                // 然后关掉自己本身
                finish()
            }
            else -> {
                Toast.makeText(
                    this,
                    resources.getString(R.string.server_exception),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * 跳往无权限页面
     */
    private fun gotoNoAuth() {
        startActivity(Intent(this, NoAuthActivity::class.java))
        finish()
    }

}
