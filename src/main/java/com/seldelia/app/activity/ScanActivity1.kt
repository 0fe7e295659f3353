/*
 * Runs a back-camera scan screen: once permissions are granted, CameraX binds a 16:9 preview and a
 * YUV image analyzer. Each analyzed frame is cropped to the centered square scan frame and handed
 * to the view model for decoding. The isDecode flag gates this pipeline: analyze sets it, and
 * observer branches that reject a result clear it so the next frame is taken. Decoded QR codes and
 * labels are packed with location and device fields and sent online, and handleResult and
 * confirmResult choose the result, magnify or no-tag screen from the reply. onResume starts a
 * one-second timer that opens a timeout screen after 35 ticks; onPause stops it and sets isPause
 * so late decode results are dropped.
 */
package com.seldelia.app.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

import com.permissionx.guolindev.PermissionX
import com.seldelia.app.R
import com.seldelia.app.SeldeliaApplication
import com.seldelia.app.base.BaseActivity
import com.seldelia.app.bean.LBResult
import com.seldelia.app.bean.TYPE_LB
import com.seldelia.app.bean.TYPE_QR
import com.seldelia.app.databinding.FragmentScanBinding
import com.seldelia.app.dialog.BlackWhiteDialog
import com.seldelia.app.dp2px
import com.seldelia.app.screenHeight
import com.seldelia.app.screenWidth
import com.seldelia.app.shortToast
import com.seldelia.app.util.AudioPlayerUtil
import com.seldelia.app.util.Base64
import com.seldelia.app.util.CameraCropUtils
import com.seldelia.app.util.DecodeUtil
import com.seldelia.app.util.ImageUtil
import com.seldelia.app.util.MD5Util
import com.seldelia.app.vm.BusinessViewModel

import java.net.URLDecoder
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * The activity is also its own frame analyzer: setupCameraX passes this to setAnalyzer, so analyze
 * runs on cameraExecutor, while every observer runs on the main thread.
 */
class ScanActivity1 : BaseActivity<FragmentScanBinding, BusinessViewModel>(), ImageAnalysis.Analyzer {

    // 语音播报
    private var isVoiceAnnouncementEnabled = true // 是否开启语音播报

    // 定时器
    private var timer: Timer? = null
    /**
     * startTimer rebuilds this task on each call, and stopTimer cancels the Timer that owns it,
     * which drops the task too.
     */
    private var timerTask: TimerTask? = null
    /**
     * Counts one-second ticks since the last startTimer, which resets it to 0.
     */
    private var timeCount = 0
    /**
     * Matched with == against timeCount, so the timeout fires on the 35th tick of a 1000 ms
     * period, about 35 s after startTimer.
     */
    private val timeOut = 35  // 超时时间 单位：秒

    // 相机权限
    private var isFirstPermissionRequest = true

    // 相机与预览
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Assigned only when bindToLifecycle succeeds, so it stays uninitialized if binding throws.
     */
    private lateinit var camera: Camera  // 相机实例
    private var cameraInfo: CameraInfo? = null // 相机信息
    /**
     * A single thread, so analyze calls never overlap; onDestroy shuts it down.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Uploaded as "deng" for QR codes and "isTurnOn" for labels; onResume sets it back to 2.
     */
    private var lightStatus = 2 // 闪光灯状态 1-开 2-关
    /**
     * Side length in pixels of the square scan frame; the crop, mask, scan line, error tip,
     * progress bar and label size check all derive from it.
     */
    private var frameHeight = 0  // 扫描框高度
    /**
     * Set only by getPreviewSize while CameraX picks the preview resolution; cropBitmap and the
     * label size check dereference it with !!, so they rely on that filter having run.
     */
    private var previewSize: Size? = null
    /**
     * Full frame from the latest decoded image; confirmResult saves it as sdpic.png on the
     * companyid=43 path.
     */
    private var scanBitmap: Bitmap? = null  // 原始扫描图
    /**
     * The part of the frame sent for decoding; for QR results the same bitmap is base64-encoded
     * and uploaded.
     */
    private var cropBitmap: Bitmap? = null  // 裁剪后的图片

    // 标签返回指令错误时，提示错误码
    private var erCount2 = 0
    /**
     * Each label error counter rises on its own code (9 for edge, 10 for area, any other int
     * except -1 for erCount2) and drops to 0 once it reaches erCountNum.
     */
    private var erCountEdge = 0
    private var erCountArea = 0

    /**
     * intelNum and allNum persist between scans for as long as the activity lives; handleResult
     * raises them from the comid in the url and clears both when it confirms.
     */
    private var intelNum = 0
    private var allNum = 0
    private val erCountNum = 3

    /**
     * Set inside the ivLight post block; the btnOut and ivYy post blocks read it and were queued
     * after that block.
     */
    private var ivLightY = 0f // 底部必须按钮Y轴

    // 解码与解析
    private var isDecode = false  // 是否开启解码

    // 埋点相关
    private var baseFile: String = "" // base64 裁剪图
    /**
     * QR text of the latest decode; both the no-tag screen extras and enterToBlackWhiteList reuse
     * it.
     */
    private var qrCode: String = ""
    private var decodeOnlineResult: String = "" // 联网解码结果

    //加载loading进度条
    private var progressJob: Job? = null

    // 识别区动态线
    private var scanLine : TextView?=null
    /**
     * 10 dp in pixels, set in addScanLine; it shortens the line and insets its start and end
     * positions.
     */
    private var scanLineOffset :Int = 0//动态线的偏移量

    /**
     * Set in onPause and cleared in onResume; while true, decodeResult ignores results that arrive
     * late.
     */
    private var isPause = false

    /**
     * Camera setup does not start here: it waits for the grant callback inside requestPermission.
     */
    override fun initView(savedInstanceState: Bundle?) {
        if (scanLine==null){
            scanLine = TextView(this)
        }
        //相机初始化
        cameraExecutor = Executors.newSingleThreadExecutor()

        // 扫描框高度
        val frameLength = screenWidth(this) / 2F / 4F
        // Width 1080 gives frameLength 135, then (135 + 1) * 4 = 544, about half the screen width.
        frameHeight = ((frameLength + 1) * 4).toInt() //高度需要为4的倍数

        // Passes the same side length to the mask view, so the drawn frame matches the crop
        // region.
        bind.maskView.setSize(frameHeight)

        // COARSE_LOCATION has no branch in the explanation text, so it adds an empty line there.
        requestPermission(
            listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
            )
        )

        //返回键
        ImageUtil.setImagePng(23, bind.btnOut)

        //闪关灯
        bind.ivLight.post {
            val width = screenWidth(this)

            // The frame bottom is taken as screen center plus half the frame, and the button is
            // centered between it and the screen bottom. With height 2000 and frameHeight 544
            // the frame bottom is 1272 and the center is 1272 + 364 = 1636, minus half the
            // button height.
            val frameBottom = screenHeight(this) / 2F + (frameHeight / 2F)

            // Uses the measured ivLight height, which is why this runs inside post, after layout.
            val buttonY = frameBottom + ((screenHeight(this) - frameBottom) / 2F) - bind.ivLight.height / 2F

            ivLightY = buttonY
            bind.ivLight.y = buttonY

            // Centers the button horizontally from its measured width.
            val buttonX = width / 2F - bind.ivLight.width / 2F
            bind.ivLight.x = buttonX

            bind.ivLight.setOnClickListener {
                setLightStatus()
            }
        }

        //退出app
        bind.btnOut.post {
            val screenHeight = screenHeight(this)
            // Centers btnOut between the bottom of ivLight and the screen bottom. With height
            // 2000, ivLightY 1586 and a 100 px light button, the gap runs from 1686 to 2000, so
            // its center is 1843 minus half the btnOut height.
            bind.btnOut.y = (screenHeight - ivLightY - bind.ivLight.height) / 2 + ivLightY + bind.ivLight.height - bind.btnOut.height / 2F

            bind.btnOut.setOnClickListener {
                finish()
            }
        }

        bind.ivYy.post {
            // Puts the voice toggle on the same row as the light button.
            bind.ivYy.y = ivLightY
        }

        bind.ivYy.setOnClickListener {
            // Turning voice off also stops any clip that is playing. Turning it back on plays
            // nothing until the next prompt.
            isVoiceAnnouncementEnabled = !isVoiceAnnouncementEnabled
            if (isVoiceAnnouncementEnabled) {
                bind.ivYy.setImageResource(R.mipmap.yystart)
            } else {
                bind.ivYy.setImageResource(R.mipmap.yystop)
                AudioPlayerUtil.getInstance().stop()
            }
        }

        // Both positions rely on frameHeight, so they must run after it is set above.
        setErrorTipPosition()

        setLoadingProgress()
    }

    override fun subscribeUi() {
        // Reverse-geocode reply: the global address fields change only when "address" is
        // non-empty, so an empty reply keeps earlier values.
        viewModel.locationData.observe(this) {
            val jsonObject = JSONObject(it)
            val jsonObjectResult = JSONObject(jsonObject.getString("result"))
            if (jsonObjectResult.getString("address") != "") {
                val addressInfo = JSONObject(jsonObjectResult.getString("ad_info"))
                SeldeliaApplication.FULL_ADDRESS =
                    jsonObjectResult.getString("address") + "."//需要以”.“结尾
                SeldeliaApplication.PROVINCE = addressInfo.getString("province")
                SeldeliaApplication.CITY = addressInfo.getString("city")
                SeldeliaApplication.DISTRICT = addressInfo.getString("district")
            }
        }

        //二维码返回结果
        viewModel.qrResult.observe(this) {
            // An empty reply re-enables decoding at once.
            if (!TextUtils.isEmpty(it)) {
                // Only bodies containing "ret" are handled. An http url opens NoTagActivity with
                // rand and the QR text, any other url is shown as dialog text, and no url shows
                // the generic tip. Any other body lets the next frame be decoded.
                if (it.contains("ret")) {
                    val jsonObject = JSONObject(it)
                    if (it.contains("url")) {
                        val url = jsonObject.getString("url")
                        if (!TextUtils.isEmpty(url)) {
                            if (url.startsWith("http")) {
                                val rand = jsonObject.getString("rand")
                                val bundle = Bundle()
                                bundle.putString("url", url)
                                bundle.putString("rand", rand)
                                bundle.putString("qrcode", qrCode)
                                val toNoTagActivity = Intent(this, NoTagActivity::class.java)
                                toNoTagActivity.putExtras(bundle)
                                startActivity(toNoTagActivity)
                            } else {
                                showQrDialog(url)
                            }
                        } else {
                            // A "url" key with an empty value re-enables decoding with no dialog.
                            isDecode = false
                        }
                    } else {
                        // With "ret" but no "url", the generic tip string is shown; confirming the
                        // dialog re-enables decoding.
                        showQrDialog(resources.getString(R.string.tishi))
                    }
                } else {
                    isDecode = false
                }
            } else {
                isDecode = false
            }
        }

        // 解码二维码联网解码
        viewModel.decodeQrResult.observe(this) {
            // The reply is URL-decoded before parsing, and text containing the network-unstable
            // message is treated like an empty reply.
            if (TextUtils.isEmpty(it)) {
                isDecode = false
                return@observe
            }
            val result = URLDecoder.decode(it, "utf-8")
            if (result.contains("网络不稳定")) {
                isDecode = false
                return@observe
            }

            val jsonObject = JSONObject(result)
            if (jsonObject.has("code")) {
                // Code "3" shows the server message, code "2" submits the QR to the list service
                // and leaves isDecode true, and other codes just re-enable decoding. A reply
                // without "code" is routed by handleResult.
                val code = jsonObject.getString("code")
                if (code == "3") {
                    val errorMsg = jsonObject.getString("msg")
                    showErrorTip(errorMsg)
                    isDecode = false
                } else if (code == "2") {
                    enterToBlackWhiteList()
                } else {
                    isDecode = false
                }
            } else {
                handleResult(result)
            }
        }

        // 基于L算法解码
        viewModel.decodeLbResult.observe(this) {
            // Kept for confirmResult, which reads its first &-separated field on the companyid=43
            // path.
            this.decodeOnlineResult = it
            handleResult(it)
        }

        // 解码结果回调
        viewModel.decodeResult.observe(this) {
            // Results that arrive after onPause are dropped, so nothing opens a screen or plays a
            // sound in the background.
            if (isPause) return@observe
            Log.d(TAG, "end ${System.currentTimeMillis()}")
            when (it.type) {
                // 解码二维码
                TYPE_QR -> {
                    // isDecode is still true here, so analyze has not replaced cropBitmap since
                    // this result's frame was sent, and the !! below reads that same frame.
                    if (isVoiceAnnouncementEnabled) {
                        AudioPlayerUtil.getInstance().play(this, R.raw.loading, false, true)
                    }
                    showLoadingProgress()
                    val bitmap = cropBitmap!!
                    baseFile = DecodeUtil.createBase64File(bitmap)
                    // For TYPE_QR the result is cast straight to String, so a QR result must carry
                    // the decoded text.
                    qrCode = it.result as String
                    val time = System.currentTimeMillis().toString()
                    val map = HashMap<String, String>()
                    map["basefile"] = baseFile
                    map["qrcode"] = qrCode
                    map["w"] = bitmap.width.toString()
                    map["h"] = bitmap.height.toString()
                    map["addr"] = SeldeliaApplication.FULL_ADDRESS
                    map["country"] = SeldeliaApplication.COUNTRY
                    map["province"] = SeldeliaApplication.PROVINCE
                    map["city"] = SeldeliaApplication.CITY
                    map["longitude"] = SeldeliaApplication.LONGITUDE
                    map["latitude"] = SeldeliaApplication.LATITUDE
                    map["deng"] = lightStatus.toString()
                    map["version"] = "76"
                    map["time"] = time
                    map["mobile"] = "1"
                    map["iccid"] = SeldeliaApplication.ICCID
                    map["imei"] = SeldeliaApplication.IMEI
                    map["imsi"] = SeldeliaApplication.IMEI
                    // A random UUID with the timestamp appended, e.g. "<uuid>1700000000000", with
                    // hyphens kept, unlike RAND_NUM below.
                    map["randrum"] = (UUID.randomUUID().toString() + time)
                    map["mobilemodels"] = SeldeliaApplication.BRAND_MODEL
                    map["phonemodel"] = SeldeliaApplication.BRAND_MODEL
                    map["lang"] = SeldeliaApplication.LOCAL
                    map["phonetype"] = "Android"

                    val xyPoints = it.point

                    // Points are numbered from 1, so three points fill x1..y3; a fourth point's
                    // values are then overwritten by the fixed zeros below.
                    xyPoints?.forEachIndexed { index, point ->
                        map["x${index + 1}"] = point.x.toString()
                        map["y${index + 1}"] = point.y.toString()
                    }

                    // x4、y4 固定为0
                    map["x4"] = "0"
                    map["y4"] = "0"

                    viewModel.decodeQrOnline(map)
                }

                // 解码标签
                TYPE_LB -> {
                    // Label results come in four shapes: null or a String means no label and
                    // scanning goes on; an Int is an error code; an LBResult is a decoded label.
                    Log.d(TAG, "${it.result}")
                    if (it.result == null) {
                        isDecode = false
                        if (isVoiceAnnouncementEnabled) {
                            AudioPlayerUtil.getInstance().play(this, R.raw.start)
                        }
                        return@observe
                    }

                    if (it.result is String) {
                        if (isVoiceAnnouncementEnabled) {
                            AudioPlayerUtil.getInstance().play(this, R.raw.start)
                        }
                        isDecode = false
                        return@observe
                    }

                    // 标签返回错误，提示错误码
                    if (it.result is Int) {
                        // -1 re-enables decoding quietly: no counter, tip or sound.
                        isDecode = false
                        if (it.result == -1) return@observe

                        if (it.result == 9) {
                            erCountEdge++
                        } else if (it.result == 10) {
                            erCountArea++
                        } else {
                            erCount2++
                        }

                        // The checks are independent, so one frame could raise one tip per
                        // counter, but showErrorTip drops calls while a tip is already visible.
                        if (erCountEdge >= erCountNum) {
                            erCountEdge = 0
                            showErrorTip(resources.getString(R.string.zhongjian))
                        }
                        if (erCount2 >= erCountNum) {
                            erCount2 = 0
                            showErrorTip(resources.getString(R.string.fanguang))
                        }
                        if (erCountArea >= erCountNum) {
                            erCountArea = 0
                            showErrorTip(resources.getString(R.string.fanguang))
                        }
                        if (isVoiceAnnouncementEnabled) {
                            AudioPlayerUtil.getInstance().play(this, R.raw.start)
                        }
                        return@observe
                    }

                    if (it.result is LBResult) {
                        val lbResult = it.result

                        val bitmap = lbResult.bitmap
                        // Takes the longer side of the label bitmap, so rotation does not matter.
                        val bmHeight = if (bitmap.height > bitmap.width) {
                            bitmap.height
                        } else {
                            bitmap.width
                        }
                        // Compares the label with 0.4 of the frame side mapped into preview
                        // pixels, using integer division before the 0.4. With frameHeight 544,
                        // preview height 1080 and screen width 1080: 544 * 1080 / 1080 = 544,
                        // times 0.4 = 217.6, so a longer side under 217.6 px asks the user to move
                        // closer.
                        if (bmHeight < frameHeight * previewSize!!.height / screenWidth(this) * 0.4) {
                            isDecode = false
                            // 靠近提示音频
                            if (isVoiceAnnouncementEnabled) {
                                AudioPlayerUtil.getInstance()
                                    .play(this, R.raw.kaojin, false, true)
                            }

                            showErrorTip(resources.getString(R.string.kaojin))
                        } else {
                            if (isVoiceAnnouncementEnabled) {
                                AudioPlayerUtil.getInstance()
                                    .play(this, R.raw.loading, false, true)
                            }
                            showLoadingProgress()

                            val lbCode = lbResult.text
                            val lbBase64File = DecodeUtil.createBase64File(bitmap)
                            // encodeToByteArray gives the UTF-8 bytes of lbCode.
                            val baseTxt = Base64.encodeBytes(lbCode.encodeToByteArray())
                            val time = System.currentTimeMillis()
                            // Kept globally with hyphens removed, so later screens can read the
                            // same value that goes up as "randrum".
                            SeldeliaApplication.RAND_NUM = "${UUID.randomUUID()}$time".replace("-","")

                            val data = HashMap<String, String>()
                            data["file"] = lbBase64File
                            data["txt"] = baseTxt
                            data["time"] = time.toString()
                            data["mobile"] = "1"
                            data["province"] = SeldeliaApplication.PROVINCE
                            data["city"] = SeldeliaApplication.CITY
                            data["longitude"] = SeldeliaApplication.LONGITUDE
                            data["latitude"] = SeldeliaApplication.LATITUDE
                            data["isTurnOn"] = lightStatus.toString()
                            data["txtposition"] = SeldeliaApplication.FULL_ADDRESS
                            data["version"] = "76"
                            data["iccid"] = SeldeliaApplication.ICCID
                            data["imei"] = SeldeliaApplication.IMEI
                            data["imsi"] = SeldeliaApplication.IMEI
                            data["randrum"] = SeldeliaApplication.RAND_NUM
                            data["mobilemodels"] = SeldeliaApplication.BRAND_MODEL
                            data["town"] = SeldeliaApplication.DISTRICT
                            viewModel.decodeLBOnline(data)
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        // Looks up the address only when no city is known yet and a real latitude exists, i.e.
        // neither empty nor the "No_Latitude" marker.
        if (TextUtils.isEmpty(SeldeliaApplication.CITY) && SeldeliaApplication.LATITUDE != "No_Latitude" && !TextUtils.isEmpty(SeldeliaApplication.LATITUDE)) {
            getLocationFromBaidu()//联网百度解码定位
        }
    }

    /**
     * Besides filtering, this sets previewSize and adds the scan line, so those happen only when
     * CameraX calls it as the preview resolution filter. It returns a one-element list, which pins
     * the preview to that size.
     */
    private fun getPreviewSize(level: Int?, sizes: List<Size>): List<Size> {
        val largeSize: MutableList<Size> = mutableListOf()

        var maxHeight = SIZE_1080_P

        // The height cap is 1080, lowered to the screen width when the screen is narrower than
        // 1080 or the camera reports LEGACY or LIMITED hardware.
        if (screenWidth(this) < SIZE_1080_P || (level != null && (level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY || level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED))) {
            maxHeight = screenWidth(this)
        }

        // 16:9 is checked with integer division: 1920x1080 gives 120 == 120 and 1280x720 gives 80
        // == 80, while 1440x1080 gives 90 vs 120 and is rejected.
        val bigEnough: List<Size> = sizes.filter {
            (it.width / 16 == it.height / 9) && it.height <= maxHeight
        }

        if (bigEnough.size > 1) {
            // Keeps the largest area within the cap; a 720 px wide screen caps at 720, so 1280x720
            // beats 1920x1080.
            val sortedList = bigEnough.sortedBy { it.width * it.height }
            largeSize.add(sortedList[sortedList.size - 1])
        } else {
            // With exactly one match, that size is used as is.
            largeSize.add(bigEnough[0])
        }

        previewSize = largeSize[0]
        addScanLine()

        return largeSize


    }

    /**
     * 百度地图查询地址
     */
    private fun getLocationFromBaidu() {
        // Sends the stored coordinates; the reply comes back through locationData in subscribeUi.
        val locationMap: HashMap<String, String> = HashMap()
        locationMap["latitude"] = SeldeliaApplication.LATITUDE
        locationMap["longitude"] = SeldeliaApplication.LONGITUDE
        viewModel.getLocationFromBaidu(locationMap)
    }

    /**
     * Runs from the permission grant and again from onRestart, so each call rebinds from scratch.
     */
    @SuppressLint("WrongViewCast", "MissingPermission")
    private fun setupCameraX() {
        // Refreshes the device location before scanning so the upload maps carry current
        // coordinates.
        SeldeliaApplication.getApplicationInstance().getLocation()

        bind.ivLight.isEnabled = true

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        if (cameraProviderFuture.get().hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) {
            cameraProviderFuture.get().availableCameraInfos
        }

        // 展示高清图，1080P
        val analysisResolutionSelector = ResolutionSelector.Builder()
        // The hardware level comes from the first back camera, or stays null if there is none;
        // null skips the level check in both size filters.
        val backCameraInfos =
            CameraSelector.DEFAULT_BACK_CAMERA.filter(cameraProviderFuture.get().availableCameraInfos)
        val camera2Info = backCameraInfos.firstOrNull()?.let { Camera2CameraInfo.from(it) }
        val level = camera2Info?.getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
        // The analysis stream uses getBestSize, the same 16:9 choice as the preview but without
        // touching previewSize or the scan line.
        analysisResolutionSelector.setResolutionFilter { sizes: List<Size>, rotationDegrees: Int ->
            getBestSize(
                level,
                sizes
            )
        }

        // 适配不同机型，选择16:9的预览尺寸
        val previewResolutionSelector = ResolutionSelector.Builder()

        previewResolutionSelector.setResolutionFilter { sizes: List<Size>, _: Int ->
            getPreviewSize(level, sizes)
        }

        // The binding below runs on the main executor once the provider is ready.
        cameraProviderFuture.addListener({
            // 绑定声明周期到摄像机。解除绑定
            cameraProvider = cameraProviderFuture.get()

            // 预览
            val preview = Preview.Builder().setResolutionSelector(previewResolutionSelector.build()).build()
            preview.setSurfaceProvider(bind.viewFinder.surfaceProvider)

            // 相机配置
            val imageAnalyzer = ImageAnalysis.Builder().setOutputImageFormat(
                ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888
            ).setResolutionSelector(analysisResolutionSelector.build()).build()

            imageAnalyzer.setAnalyzer(cameraExecutor, this)

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            try {
                // 解除预先绑定
                cameraProvider?.unbindAll()

                // 绑定用例到摄像机
                camera = cameraProvider!!.bindToLifecycle(this, cameraSelector, preview, imageAnalyzer)
                // Zoom starts at 3x on every bind.
                camera.cameraControl.setZoomRatio(3F)
                cameraInfo = camera.cameraInfo
            } catch (exc: Exception) {
                // On failure camera stays uninitialized, so the torch button does nothing.
                Log.e("CameraX", "Use case binding failed", exc)
            }


        }, ContextCompat.getMainExecutor(this))

        // 开启语音
        if (isVoiceAnnouncementEnabled) {
            // Plays the start prompt as soon as setup is queued, before the camera is bound.
            AudioPlayerUtil.getInstance().play(this, R.raw.start)
        }
    }

    override fun analyze(image: ImageProxy) {
        // Only one frame is in flight: later frames are closed unread until some handler clears
        // isDecode.
        if (!isDecode) {
            isDecode = true
            scanBitmap = image.toBitmap()
            cropBitmap()

            if (cropBitmap != null) {
                viewModel.decodeBitmap(cropBitmap!!)
            }
        }
        // Runs for skipped frames too; ImageAnalysis delivers no more frames until each ImageProxy
        // is closed.
        image.close()
    }

    /**
     * 裁剪bitmap
     */
    private fun cropBitmap() {
        // The crop is a frameHeight square in screen pixels, mapped onto the previewSize frame.
        val cropRect = CameraCropUtils.calculateCropRect(
            frameHeight,
            frameHeight,
            screenWidth(this),
            screenHeight(this),
            previewSize!!.width,
            previewSize!!.height
        )

        // 确保裁剪尺寸是4的倍数
        val finalWidth = (cropRect.width() / 4 + 1) * 4
        val finalHeight = (cropRect.height() / 4)

        // finalWidth rounds the crop width down to a multiple of 4 and adds 4, so 543 gives (135 +
        // 1) * 4 = 544 and 544 gives 548; both sides of the bitmap use that width.
        cropBitmap = Bitmap.createBitmap(
            scanBitmap!!,
            cropRect.top,
            cropRect.left,
            finalWidth,
            finalWidth
        )
    }

    private fun setLightStatus() {
        // Until a bind has assigned camera, a tap does nothing.
        if (!::camera.isInitialized) return
        // Toggles between 1 (on, icon a31) and 2 (off, icon a32), keeping the uploaded status in
        // step with the torch.
        if (lightStatus == 1) {
            lightStatus = 2
            camera.cameraControl.enableTorch(false)
            bind.ivLight.setImageResource(R.mipmap.a32)
        } else {
            lightStatus = 1
            camera.cameraControl.enableTorch(true)
            bind.ivLight.setImageResource(R.mipmap.a31)
        }
    }

    private fun showErrorTip(msg: String) {
        // While a tip is showing, new messages are dropped; each shown tip hides itself after 2000
        // ms on the main thread.
        if (bind.tvErrorTip.visibility != View.VISIBLE) {
            bind.tvErrorTip.text = msg
            bind.tvErrorTip.visibility = View.VISIBLE

            CoroutineScope(Dispatchers.IO).launch {
                delay(2000)
                withContext(Dispatchers.Main) {
                    bind.tvErrorTip.visibility = View.GONE
                }
            }
        }
    }

    private fun showLoadingProgress() {
        // Starts only when the bar is hidden; onPause, confirming a QR dialog, or a fresh load
        // hides it again.
        if (bind.progressBar.visibility != View.VISIBLE) {
            bind.progressBar.progress = 0
            bind.progressBar.visibility = View.VISIBLE
            Log.d(TAG, "showLoadingProgress")
            // 取消之前的任务
            progressJob?.cancel()

            // 创建新的任务
            progressJob = CoroutineScope(Dispatchers.Main).launch {
                // Fills to 90% of max in 200 steps 40 ms apart (8000 / 200), about 8 s: with max
                // 100 each step adds 0.45, ending at 90, then waits for the next screen.
                val targetProgress = bind.progressBar.max * 0.9
                val duration = 8000L
                val delayInterval = duration / 200
                var currentProgress = 0f
                val progressIncrement = targetProgress.toFloat() / 200

                for (i in 0 until 200) {
                    bind.progressBar.progress = currentProgress.toInt()
                    currentProgress += progressIncrement
                    if (i < 200 - 1) {  // 确保不在最后一次循环中延迟
                        delay(delayInterval)
                    }
                }
                bind.progressBar.progress = targetProgress.toInt()
            }
        }
    }

    private fun showQrDialog(url: String) {
        // Stops any loading clip so it does not play under the dialog.
        AudioPlayerUtil.getInstance().stop()
        stopTimer()
        // The timer is stopped while the dialog is open so the timeout cannot fire. Confirming
        // resumes decoding, hides the progress bar and starts a fresh 35 s timeout, in place of
        // any that onResume started meanwhile.
        val bwDialog = BlackWhiteDialog(this, "  ${url.trim()}") {
            isDecode = false
            bind.progressBar.visibility = View.GONE
            stopTimer()
            startTimer()
            dismiss()
        }
        bwDialog.show()
    }

    private fun enterToBlackWhiteList() {
        // Uses qrCode and baseFile from the latest QR decode, so it must follow that decode;
        // isDecode stays true meanwhile.
        val mdTxt = MD5Util.md5Text(qrCode)
        val map = HashMap<String, String>()
        map["qrcode"] = qrCode
        map["qrimg"] = baseFile
        map["txtposition"] = SeldeliaApplication.FULL_ADDRESS
        map["imei"] = SeldeliaApplication.IMEI
        map["imsi"] = SeldeliaApplication.IMEI
        map["iccid"] = SeldeliaApplication.ICCID
        map["longitude"] = SeldeliaApplication.LONGITUDE
        map["latitude"] = SeldeliaApplication.LATITUDE

        map["version"] = "76"
        map["qrmd5"] = mdTxt
        viewModel.enterBlackAndWhite(map)
    }

    /**
     * 处理解码结果
     */
    private fun handleResult(result: String) {
        // getString throws when "url" is missing, and nothing here catches it.
        val jsonObject = JSONObject(result)
        val url = jsonObject.getString("url")
        // These page names confirm at once, with no counting.
        if (url.contains("hmdmobile.jsp") || url.contains("hmdspecial.jsp") || url.contains("hmd.jsp")) {
            confirmResult(jsonObject)
        } else if (url.contains("(80")) {
            // Reads the four characters after "(" as comid: "...(8082..." gives 8082, which raises
            // intelNum and allNum to 1. 8085 to 8088 raise only allNum, 8001 to 8008 raise allNum
            // and reset intelNum, and other values change neither. toInt throws if those
            // characters are not a number.
            val index = url.indexOf("(80")
            if (index != -1) {
                val comid = url.substring(index + 1, index + 5).toInt()
                if (comid in 8081..8088) {
                    if (comid <= 8084) intelNum++
                    allNum++
                } else if (comid in 8001..8008) {
                    allNum++
                    intelNum = 0
                }

                // Two hits in 8081 to 8084 (INTEL_FAKE_NUM) or five counted hits of any kind
                // confirm; otherwise decoding restarts so another frame can add to the counts.
                if (intelNum >= INTEL_FAKE_NUM) {
                    intelNum = 0
                    allNum = 0
                    confirmResult(jsonObject)
                } else if (allNum >= 5) {
                    intelNum = 0
                    allNum = 0
                    confirmResult(jsonObject)
                } else {
                    isDecode = false
                }
            }
        } else {
            confirmResult(jsonObject)
        }
    }

    /**
     * 调用确认解码接口 并进入结果页面
     */
    private fun confirmResult(jsonObj: JSONObject) {
        // zzsid is optional and goes up empty when absent; url, lang and isopen are required and
        // throw outside the try if missing.
        var zzsId = ""

        if (jsonObj.has("zzsid")) {
            zzsId = jsonObj.getString("zzsid")
        }

        val resultUrl = jsonObj.getString("url")
        val lang = jsonObj.getString("lang")
        var isOpen = jsonObj.getInt("isopen")

        // Urls with a "(80" code always open with isOpen 1.
        if (resultUrl.contains("(80")) {
            isOpen = 1
        }

        val map = HashMap<String, String>()
        map["zzsid"] = zzsId
        // The confirm call is sent whether or not the screen switch below succeeds.
        viewModel.confirmResult(map)

        val bundle = Bundle()

        try {
            if (resultUrl.startsWith("http") && resultUrl.contains("companyid=43")) {

                // From decodeOnlineResult, the value after the first "=" in the first &-separated
                // field: "code=AB12&x=1" gives "AB12".
                val strArray = decodeOnlineResult.split("&".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()

                val keyindex = strArray[0].indexOf("=")

                val value = strArray[0].substring(keyindex + 1)

                bundle.putString("code", value)

                ImageUtil.saveBitmap(this, "sdpic.png", scanBitmap)
            }

            // isOpen 1 opens ResultActivity, otherwise an http url opens MagnifyActivity and
            // anything else opens ResultActivity.
            bundle.putInt("from", 1)
            bundle.putString("lang", lang)
            bundle.putString("url", resultUrl)
            bundle.putInt("isOpen", isOpen)
            bundle.putInt("frameLength", frameHeight)
            if (isOpen == 1) {// 显示放大镜
                val toResultActivity = Intent(this, ResultActivity::class.java)
                toResultActivity.putExtras(bundle)
                startActivity(toResultActivity)
            } else {
                if (resultUrl.startsWith("http")) {   // 链接打开放大镜
                    val toMagnifyActivity = Intent(this, MagnifyActivity::class.java)
                    toMagnifyActivity.putExtras(bundle)
                    startActivity(toMagnifyActivity)
                } else {// 显示详情
                    val toResultActivity = Intent(this, ResultActivity::class.java)
                    toResultActivity.putExtras(bundle)
                    startActivity(toResultActivity)
                }
            }


        } catch (e: Exception) {
            // Only a failure here re-enables decoding; after a successful start isDecode stays
            // true until onResume clears it on return.
            e.printStackTrace()
            isDecode = false
        }
    }

    private fun stopTimer() {
        // Calling it with no timer does nothing.
        timer?.cancel()
        timer = null
    }

    fun requestPermission(permissionList: List<String>) {
        // One explanation line per requested permission, shown under a fixed lead sentence.
        val explainContentBuilder = StringBuilder()
        explainContentBuilder.append("为了更好的服务以及功能需要，")
        for (permission in permissionList) {
            val permissionTip: String = when (permission) {
                Manifest.permission.READ_PHONE_STATE -> "需要读取设备相关信息"
                Manifest.permission.CALL_PHONE -> "需要申请打开电话权限"
                Manifest.permission.CAMERA -> "进行扫描标签需要打开相机"
                Manifest.permission.READ_EXTERNAL_STORAGE -> "需要读取手机存储卡"
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> "需要写入手机存储卡"
                Manifest.permission.ACCESS_FINE_LOCATION -> "获取仿冒品的位置，需要上传位置信息"
                else -> ""
            }
            explainContentBuilder.append("\n").append(permissionTip)
        }
        PermissionX.init(this)
            .permissions(permissionList)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                if (isFirstPermissionRequest) {
                    // 创建说明内容
                    val explainContent = explainContentBuilder.toString()
                    // 弹出说明弹窗
                    scope.showRequestReasonDialog(deniedList, explainContent, "确定", "取消")
                    // The reason dialog shows only while isFirstPermissionRequest is true; a grant
                    // or a trip to settings sets it back to true.
                    isFirstPermissionRequest = false
                }
            }
            .onForwardToSettings { scope, deniedList ->
                // 弹窗提示是否去跳转设置
                scope.showForwardToSettingsDialog(deniedList, "请在设置中开启相关权限", "确定", "取消")
                isFirstPermissionRequest = true
            }
            .request { allGranted: Boolean, _: List<String?>?, _: List<String?>? ->
                if (allGranted) {
                    // 权限获取完成，初始化相机
                    setupCameraX()
                    isFirstPermissionRequest = true
                } else {
                    // On denial the camera is never set up, so the torch button is disabled and
                    // only a toast is shown.
                    bind.ivLight.isEnabled = false
                    isFirstPermissionRequest = false
                    shortToast("部分权限被拒绝请到设置中打开", this)
                }
            }
    }

    private fun addScanLine() {
        // Called from getPreviewSize, so the line's size follows frameHeight and appears only once
        // a preview size is chosen.
        scanLineOffset = dp2px(10,this).toInt()
        scanLine?.setBackgroundColor(ContextCompat.getColor(this, R.color.green_03a71e))
        scanLine?.layoutParams = RelativeLayout.LayoutParams(frameHeight - scanLineOffset,dp2px(2,this).toInt()) // 设置 scanLine 的宽度和高度
        // The index check keeps repeated setups from adding the view twice, while the animation
        // restarts on each call.
        if (bind.rlMain.indexOfChild(scanLine!!) == -1) {
            bind.rlMain.addView(scanLine)
        }
        startAnimation(scanLine!!)
    }

    /*** 启动移动动画：* @param animationView 需要移动的视图*/
    private fun startAnimation(animationView: View) {
        // X stays fixed and Y runs from frameHeight + offset to 2 * frameHeight - offset, treating
        // the frame as spanning y = frameHeight to 2 * frameHeight. With frameHeight 544 and a 30
        // px offset, the line sweeps from 574 to 1058.
        val animation = TranslateAnimation(
            ((screenWidth(this) - frameHeight) / 2F + scanLineOffset/2), // 初始X位置
            ((screenWidth(this) - frameHeight) / 2F + scanLineOffset/2), // 目标X位置
            (frameHeight + scanLineOffset).toFloat(), // 初始Y位置
            (frameHeight + frameHeight - scanLineOffset).toFloat()) // 目标Y位置

        animation.duration = 3000 // 动画持续时间，这里设置为3秒
        animation.repeatMode = Animation.RESTART // 动画重复模式为重新开始
        animation.repeatCount = Animation.INFINITE // 动画重复次数为无限循环
        animationView.startAnimation(animation) // 开始播放动画
    }

    /**
     * 检查单个权限的授予情况是否满足
     */
    fun checkPermission(context: Context, permission: String):Boolean{
        // True only when the permission is currently granted.
        return ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检查多个权限的授予情况是否满足
     */
    fun checkPermissions(context: Context,permissions:List<String>):Boolean{
        // Stops at the first permission not granted; an empty list returns true.
        permissions.forEach {
            if (!checkPermission(context,it)) return false
        }
        return true
    }

    /**
     * 获取最优的分辨率大小
     */
    private fun getBestSize(level: Int?, sizes: List<Size>): List<Size> {
        // Same 16:9 rule and height cap as getPreviewSize, without side effects, for the analysis
        // stream.
        val largeSize: MutableList<Size> = mutableListOf()

        var maxHeight = SIZE_1080_P

        if (screenWidth(this) < SIZE_1080_P || (level != null && (level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY || level == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED))) {
            maxHeight = screenWidth(this)
        }

        val bigEnough: List<Size> = sizes.filter {
            (it.width / 16 == it.height / 9) && it.height <= maxHeight
        }

        if (bigEnough.size > 1) {
            val sortedList = bigEnough.sortedBy { it.width * it.height }
            largeSize.add(sortedList[sortedList.size - 1])
        } else {
            largeSize.add(bigEnough[0])
        }
        return largeSize
    }

    override fun onResume() {
        super.onResume()
        // Resets the stored torch state and icon to off on every return to the screen.
        lightStatus = 2
        bind.ivLight.setImageResource(R.mipmap.a32)
        // Re-enables decoding, which a confirmed result left true when it opened the next screen.
        isDecode = false
        startTimer()
        isPause = false
    }

    /**
     * 从后台切换回前台
     */
    override fun onRestart() {
        super.onRestart()
        // Rebinds only when all three permissions are already granted; nothing is requested here.
        if (checkPermissions(this,listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,))){
            setupCameraX()
        }

    }


    /**
     * 设置错误提示的位置
     */
    private fun setErrorTipPosition() {
        val params = bind.tvErrorTip.layoutParams as RelativeLayout.LayoutParams

        // Uses frameHeight as the frame's top edge, the same frame the scan line animation
        // assumes.
        val frameTop = frameHeight.toFloat()

        if (SeldeliaApplication.LOCAL == "ja") {
            // In both branches the tip's bottom edge sits 10 dp above the frame top: 70 dp tall at
            // 80 dp above for Japanese, otherwise 50 dp at 60 dp above.
            params.height = dp2px(70, this).toInt()

            params.topMargin = (frameTop - dp2px(80, this)).toInt()
        } else {
            params.height = dp2px(50, this).toInt()

            params.topMargin = (frameTop - dp2px(60, this)).toInt()
        }

        bind.tvErrorTip.layoutParams = params
    }

    private fun setLoadingProgress() {
        val params = bind.progressBar.layoutParams as RelativeLayout.LayoutParams

        // Puts the bar 20 dp below the frame's bottom edge at 2 * frameHeight.
        params.topMargin = (frameHeight * 2 + dp2px(20, this)).toInt()

        bind.progressBar.layoutParams = params
    }

    private fun startTimer() {
        // A new Timer on each call; ticks run on the Timer's own thread, which starts
        // TimeOutActivity and finishes this one.
        timer = Timer()
        timeCount = 0
        timerTask = object : TimerTask() {
            override fun run() {
                timeCount++
                if (timeCount == timeOut) {//超时时间为35秒
                    val toTimeOutActivity = Intent(this@ScanActivity1, TimeOutActivity::class.java)
                    startActivity(toTimeOutActivity)
                    timeCount = 0
                    finish()
                }
            }
        }
        // First tick after 1000 ms, then one every 1000 ms.
        timer?.schedule(timerTask, 1000, 1000)
    }

    override fun onPause() {
        super.onPause()
        stopTimer()
        bind.progressBar.visibility = View.GONE
        // Cancels the decode in progress, and isPause drops any result that still arrives.
        viewModel.cancelDecode()
        isPause = true
        AudioPlayerUtil.getInstance().stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the analyzer thread; the progress job is cancelled too because its scope is not
        // tied to the activity.
        cameraExecutor.shutdown()
        progressJob?.cancel()
        AudioPlayerUtil.getInstance().stop()
        AudioPlayerUtil.getInstance().release()
    }

    companion object {
        private const val TAG = "ScanActivity1"
        /**
         * Number of hits in the 8081 to 8084 range that confirms a "(80" result.
         */
        private const val INTEL_FAKE_NUM = 2
        /**
         * Default height cap for both resolution filters.
         */
        private const val SIZE_1080_P = 1080
    }
}
