/*
 * Shows the introduction screen and decides when the user may move on to the scanner. On start it
 * asks for a location update if permitted and requests the USB code data; the observers store the
 * result in SeldeliaApplication.USB_CODE_DATA and move canIn to success or failure. Tapping the
 * start image checks location services, permissions, CITY and canIn in turn. Every path that
 * leaves opens ScanActivity1 and finishes this screen, while the others show a toast and stay. Two
 * text links open the service and policy pages in a dialog.
 */
package com.seldelia.app.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSONObject
import com.seldelia.app.R
import com.seldelia.app.SeldeliaApplication
import com.seldelia.app.base.BaseActivity
import com.seldelia.app.databinding.FragmentInstructionsBinding
import com.seldelia.app.dialog.ServicePolicyDialog
import com.seldelia.app.net.Port
import com.seldelia.app.shortToast
import com.seldelia.app.util.ImageUtil
import com.seldelia.app.util.LocationUtil
import com.seldelia.app.utils.Constant
import com.seldelia.app.vm.BusinessViewModel

class InstructionsActivity : BaseActivity<FragmentInstructionsBinding, BusinessViewModel>(), View.OnClickListener {

    /**
     * Fetch state read by gotoScan: 1 while the USB code fetch runs, 2 after success, 3 after any
     * failure.
     */
    private var canIn = 1

    /**
     * Any failure leaves canIn at 3 and USB_CODE_DATA unchanged.
     */
    override fun subscribeUi() {
        viewModel.usbCodeData.observe(this) {
            try {
                // USB_CODE_DATA is assigned before canIn moves to 2, so gotoScan never sees 2
                // without the stored value.
                SeldeliaApplication.USB_CODE_DATA = JSONObject.parseObject(it).getString("result")
                canIn = 2 // 可以进入扫码
            } catch (e: Exception) {
                e.printStackTrace()
                canIn = 3 // 异常，不能进入扫码
            }
        }
        // Whichever of the two observers fires last decides canIn, so an error reported after a
        // success blocks entry again.
        viewModel.requestError.observe(this) {
            canIn = 3 // 异常，不能进入扫码
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // All three taps go to onClick, which tells them apart by view id.
        bind.ivGetIt.setOnClickListener(this)
        bind.tvService.setOnClickListener(this)
        bind.tvPolicy.setOnClickListener(this)

        ImageUtil.setImagePng(1, bind.ivIntro1)
        ImageUtil.setImagePng(16, bind.ivIntro2)
        ImageUtil.setImagePng(24, bind.ivIntroBottom)

        ImageUtil.setImagePng(3, bind.givIntro3)
        ImageUtil.setImagePng(25, bind.ivGetIt)
    }

    /**
     * Called again from requestPre and onRequestPermissionsResult when CITY is empty. Location
     * updates need the location permission, so without it nothing is requested.
     */
    private fun initLocation() {
        // Only fine location is checked; a grant of coarse location alone counts as no permission
        // here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            SeldeliaApplication.getApplicationInstance().getLocation()
        }
    }

    override fun initData() {
        initLocation()
        viewModel.getUsbCodeData()
    }


    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.iv_get_it -> {
                // Location is checked before permissions; with it off the user goes straight to
                // the scanner.
                if (LocationUtil.isLocationEnabled(this)) {
                    requestPre()
                } else {
                    // gotoScan shows the same string when CITY is empty.
                    shortToast(resources.getString(R.string.location_close), this)
                    gotoNoAuth()
                }
            }
            R.id.tv_service -> {
                // 用户协议
                ServicePolicyDialog(
                    this,
                    Port.BASE_URL + "httpupdate/appfile/zzjbxieyi.html"
                ).show()
            }
            R.id.tv_policy -> {
                // 隐私政策
                ServicePolicyDialog(
                    this,
                    Port.BASE_URL + "httpupdate/appfile/zzjbyinsi.html"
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

    /**
     * 检查是否已获得全部权限：
     * 已获得则进入扫码页面，
     * 否则跳往无权限页面。
     */
    private fun requestPre() {
        // All five must already be granted; nothing is requested here, so any missing one leads to
        // the scanner, which asks for what it needs.
        val perms = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
        )
        // 判断是否有权限
        if (perms.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            // Reached only when every permission is held; CITY is read from the shared field that
            // the location update fills.
            val city = SeldeliaApplication.CITY
            Log.d("mainapp", "city=" + city)
            // gotoScan rechecks CITY, so if it is still empty there the user ends in
            // the scanner.
            if (TextUtils.isEmpty(city)) {
                initLocation()
            } else {
                // Filled once, as SeldeliaApplication.onCreate fills them at start.
                if (TextUtils.isEmpty(SeldeliaApplication.ICCID) || TextUtils.isEmpty(SeldeliaApplication.IMEI)) {
                    SeldeliaApplication.readDeviceIds(this)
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
        if (requestCode == Constant.PERMISSION_REQUEST_CODE) {
            // 声明hasPermission
            var hasPermission = true
            // An empty grantResults, as when the request is cancelled, leaves hasPermission true,
            // so it is treated as granted.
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
                val city = SeldeliaApplication.CITY
                Log.d("mainapp", "city=" + city)
                // Unlike requestPre, an empty CITY returns here without leaving the screen.
                if (TextUtils.isEmpty(city)) {
                    initLocation()
                    return
                }
                if (TextUtils.isEmpty(SeldeliaApplication.ICCID) || TextUtils.isEmpty(SeldeliaApplication.IMEI)) {
                    SeldeliaApplication.readDeviceIds(this)
                }
                // gotoScan still checks canIn, so a user who has just granted everything stays
                // here if the fetch has not finished.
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
        // requestPre calls this even after finding CITY empty, so it is checked again here.
        val city = SeldeliaApplication.CITY
        Log.d("mainapp", "city=" + city)
        if (TextUtils.isEmpty(city)) {
            // With no city the user still goes on to the scanner, after a toast.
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
            // Opens the same target as gotoNoAuth; only on this path has the USB code been stored
            // first.
            2 -> {
                // go to scan
                startActivity(Intent(this, ScanActivity1::class.java))
                // 然后关掉自己本身
                finish()
            }
            else -> {
                // canIn only takes 1, 2 or 3, so this branch is the failure case.
                Toast.makeText(
                    this,
                    resources.getString(R.string.server_exception),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * 跳往扫码页面，由扫码页面申请权限
     */
    private fun gotoNoAuth() {
        // Opens the same scanner screen as a successful gotoScan without any checks, and finishes
        // this one, so Back does not return here.
        startActivity(Intent(this, ScanActivity1::class.java))
        finish()
    }

}
