/*
 * Runs a camera scanning screen in which CameraX shows a back-camera preview and feeds an analysis
 * stream. Frames are taken one at a time under the isDecode flag, cropped to a centered square and
 * handed to BusinessViewModel for decoding. LiveData observers in subscribeUi receive the local
 * decode results and post QR or LB payloads, with device ids, location and torch state, for online
 * checking. The replies go through handleResult and confirmResult, which open ResultActivity,
 * MagnifyActivity or NoTagActivity, or show a dialog. The preview size chosen during binding is
 * stored in mPreviewSize, and the crop, scan-line animation and error-tip position all depend on
 * it. While the screen is resumed, a one-second timer opens TimeOutActivity after 25 ticks, and an
 * address is looked up from the coordinates when no city is known yet.
 */
package com.seldelia.app.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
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
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

import com.permissionx.guolindev.PermissionX
import com.seldelia.app.R
import com.seldelia.app.SeldeliaApplication.Companion.BRAND_MODEL
import com.seldelia.app.SeldeliaApplication.Companion.CITY
import com.seldelia.app.SeldeliaApplication.Companion.COUNTRY
import com.seldelia.app.SeldeliaApplication.Companion.DISTRICT
import com.seldelia.app.SeldeliaApplication.Companion.FULL_ADDRESS
import com.seldelia.app.SeldeliaApplication.Companion.ICCID
import com.seldelia.app.SeldeliaApplication.Companion.IMEI
import com.seldelia.app.SeldeliaApplication.Companion.LATITUDE
import com.seldelia.app.SeldeliaApplication.Companion.LOCAL
import com.seldelia.app.SeldeliaApplication.Companion.LONGITUDE
import com.seldelia.app.SeldeliaApplication.Companion.PROVINCE
import com.seldelia.app.SeldeliaApplication.Companion.RAND_NUM
import com.seldelia.app.SeldeliaApplication.Companion.getApplicationInstance
import com.seldelia.app.base.BaseActivity
import com.seldelia.app.bean.LBResult
import com.seldelia.app.bean.TYPE_LB
import com.seldelia.app.bean.TYPE_QR
import com.seldelia.app.databinding.FragmentScanBinding
import com.seldelia.app.dialog.BlackWhiteDialog
import com.seldelia.app.util.Base64
import com.seldelia.app.util.DecodeUtil
import com.seldelia.app.util.ImageUtil
import com.seldelia.app.util.MD5Util
import com.seldelia.app.vm.BusinessViewModel
import com.seldelia.app.dp2px
import com.seldelia.app.screenWidth
import com.seldelia.app.shortToast

import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

/**
 * The class is its own ImageAnalysis.Analyzer, so analyze runs on cameraExecutor while the
 * observers run on the main thread. isDecode is the flag both sides read and write to keep a
 * single decode in flight.
 */
class ScanActivity : BaseActivity<FragmentScanBinding, BusinessViewModel>(),
    ImageAnalysis.Analyzer {
    /**
     * Created once in initView and added to rlMain by addScanLine. The null check keeps a second
     * line from being created.
     */
    private var scanLine: TextView? = null
    /**
     * Set to 10 dp in addScanLine. It shortens the line's width and insets the top and bottom of
     * its sweep.
     */
    private var scan_line_offset = 0

    /**
     * Assigned inside the preview resolution filter during binding. cropBitmap, the LB size check
     * and the layout helpers all read it, so none of them may run before a preview size has been
     * picked. Its width is the long side and its height the short side.
     */
    private lateinit var mPreviewSize: Size
    /**
     * Side of the scan square in screen pixels. The expression in initView reduces to screen width
     * / 2 + 4, truncated, so a 1080 px screen gives 544.
     */
    private var frameLength = 0
    private var imageCapture: ImageCapture? = null
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var camera: Camera
    /**
     * True while a frame is being decoded or its result handled. analyze skips frames until an
     * observer, the dialog callback, a failed confirm or onResume sets it back to false. onDestroy
     * sets it to true so that no new decode starts.
     */
    private var isDecode = false
    /**
     * Full frame from the last analyzed image. confirmResult saves it as sdpic.png in the
     * companyid=43 case.
     */
    private var scanBitmap: Bitmap? = null
    /**
     * Centered square cut from scanBitmap. It is what gets decoded, and for QR results it is also
     * Base64-encoded and uploaded along with its width and height.
     */
    private var cropBitmap: Bitmap? = null
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Seconds counted by the onResume timer. Reaching timeOut opens TimeOutActivity, and
     * showQrDialog resets the count.
     */
    private var timeCount = 0

    private var lightStatus = 2   //是否打开闪光灯 1:开启 2:关闭

    /**
     * Number of failures of one kind that triggers that kind's error tip. Each counter goes back
     * to 0 when it reaches this value.
     */
    private val erCountNum = 3
    private var erCount1 = 0
    private var erCount2 = 0
    private var erCountArea = 0
    private var erCountEdge = 0
    /**
     * Both counters are driven by the (80xx) code in a url in handleResult. Three on intelNum or
     * five on allNum forces confirmResult and resets both.
     */
    private var intelNum = 0   //服务器识别次数
    private var allNum = 0      //服务器识别总次数
    /**
     * Raw text of the last decodeLbResult reply. confirmResult parses its first '&' piece in the
     * companyid=43 case.
     */
    private var decodeOnlineResult = ""
    /**
     * Number of one-second timer ticks before the screen times out.
     */
    private val timeOut = 25
    /**
     * Base64 file and decoded text of the last TYPE_QR crop. enterToBlackWhiteList reuses both,
     * and qrCode is also passed to NoTagActivity.
     */
    private var baseFile = ""
    private var qrCode = ""

    /**
     * frameLength is computed first because the preview filter later sizes the mask and scan line
     * from it. The camera starts only after the permission request in requestPermission succeeds.
     */
    override fun initView(savedInstanceState: Bundle?) {
        frameLength = (((screenWidth(this) / 2.toFloat()) / 4 + 1) * 4).toInt()
        // A single background thread for analyze, so frames are handled in order and never in
        // parallel. It is shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor()
        bind.ivLight.setOnClickListener { setLightStatus() }
        bind.btnOut.setOnClickListener { finish() }
        if (scanLine == null) {
            scanLine = TextView(this)
        }
        ImageUtil.setImagePng(23, bind.btnOut)
        requestPermission(
            listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA,
            )
        )
    }

    /**
     * 显示错误信息
     */
    private fun showErrorTip(error: String) {
        // A tip already on screen is kept and the new text is dropped, so repeated failures do not
        // restart its 2 s display.
        if (bind.tvErrorTip.visibility != View.VISIBLE) {
            bind.tvErrorTip.text = error
            bind.tvErrorTip.visibility = View.VISIBLE
            // The wait runs off the main thread and the hide switches to Main, because views may
            // only be changed on the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                delay(2000)
                withContext(Dispatchers.Main) {
                    bind.tvErrorTip.visibility = View.GONE
                }
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back to the screen restarts the camera only if every location and camera
        // permission is now granted; otherwise nothing is bound.
        if (checkPermissions(
                this, listOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA,
                )
            )
        ) {
            startCamera()
        }
    }

    private fun showQrDialog(result: String) {
        // Resetting timeCount gives the user a full timeout period while the dialog is open.
        // isDecode stays true until the dialog's callback clears it, so no frame is analyzed
        // behind the dialog.
        timeCount = 0
        val message = "  ${result.trim()}"
        val dialog = BlackWhiteDialog(this, message) {
            isDecode = false
            dismiss()
        }
        dialog.show()
    }

    private fun enterToBlackWhiteList() {
        // Reports the last QR code using qrCode and baseFile left by the TYPE_QR branch; this is
        // reached only when the online QR reply has code 2. qrmd5 is the MD5Util digest of the
        // code text.
        val qrMd5 = MD5Util.md5Text(qrCode)
        val jsonObject = HashMap<String, String>()
        jsonObject["qrcode"] = qrCode
        jsonObject["qrimg"] = baseFile
        jsonObject["txtposition"] = FULL_ADDRESS
        jsonObject["imei"] = IMEI
        // imsi carries the IMEI value, as in the other payloads in this class.
        jsonObject["imsi"] = IMEI
        jsonObject["iccid"] = ICCID
        jsonObject["longitude"] = LONGITUDE
        jsonObject["latitude"] = LATITUDE
        jsonObject["version"] = "76"
        jsonObject["qrmd5"] = qrMd5

        viewModel.enterBlackAndWhite(jsonObject)
    }

    /**
     * cameraProviderFuture.get() blocks the calling thread until CameraX is ready. The resolution
     * selectors are built before binding because their filters are applied when the use cases are
     * bound.
     */
    private fun startCamera() {
        Log.d(TAG, "startCamera")
        getApplicationInstance().getLocation()
        bind.ivLight.isEnabled = true
        val cameraProviderFuture =
            ProcessCameraProvider.getInstance(this)
        if (cameraProviderFuture.get().hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) {
            cameraProviderFuture.get().availableCameraInfos
        }
        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        val cameraInfos: List<CameraInfo> =
            cameraSelector.filter(cameraProviderFuture.get().availableCameraInfos)
        // With no back camera, firstCameraInfo and the hardware level are null, and the size
        // helpers then treat the level as neither LIMITED nor LEGACY.
        val firstCameraInfo = cameraInfos.firstOrNull()
        // 获取第一个 CameraInfo 的硬件支持级别
        val supportedHardwareLevel =
            firstCameraInfo?.let { Camera2CameraInfo.from(it) }
                ?.getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
        // The filter returns a single size, so CameraX has no other choice for the analysis
        // stream.
        val selectorAnalyze = ResolutionSelector.Builder().apply {
            setResolutionFilter { supportedSizes, _ ->
                //分析图片选择
                return@setResolutionFilter getBestSize(supportedHardwareLevel, supportedSizes)
            }
        }.build()
        val selectorPreView = ResolutionSelector.Builder().apply {
            setResolutionFilter { supportedSizes, _ ->
                //预览图片选择
                val list = getPreviewSize(
                    supportedHardwareLevel,
                    supportedSizes
                )
                // setPreviewSize runs inside the filter as a side effect. It stores mPreviewSize
                // and resizes the viewfinder, mask, tip and scan line to the chosen size.
                setPreviewSize(list)
                return@setResolutionFilter list
            }
        }.build()
        // The listener runs on the main executor because bindToLifecycle and the view setup must
        // happen on the main thread.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            // Preview
            val previewUseCase = Preview.Builder()
                .setResolutionSelector(selectorPreView).build().also {
                    it.setSurfaceProvider(bind.viewFinder.surfaceProvider)
                }
            // 配置图片拍摄
            imageCapture = ImageCapture.Builder().build()
            // 图像分析用例
            val imageAnalysis = ImageAnalysis.Builder()
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                .setResolutionSelector(selectorAnalyze)
                .build()
            imageAnalysis.setAnalyzer(cameraExecutor, this)
            try {
                // 在重新绑定相机之前必须先解除绑定
                cameraProvider.unbindAll()
                // 绑定所选摄影机和任何用例
                camera = cameraProvider.bindToLifecycle(
                    this, cameraSelector, previewUseCase, imageAnalysis
                )
                // Zoom is applied after each successful bind. A binding exception is only logged,
                // and on a first failure camera stays uninitialized, so setLightStatus ignores
                // taps.
                camera.cameraControl.setZoomRatio(3.0f)
            } catch (exc: Exception) {
                Log.e(TAG, "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Called for every frame, but only a frame arriving while isDecode is false is converted and
     * cropped. Every ImageProxy is closed, because CameraX stops delivering frames until the
     * current one is closed.
     */
    override fun analyze(image: ImageProxy) {
        if (!isDecode) {
            isDecode = true
            scanBitmap = image.toBitmap()
            cropBitmap()
            // The reply comes back through decodeResult in subscribeUi, which decides when
            // isDecode is cleared.
            cropBitmap?.let { viewModel.decodeBitmap(it) }
        }
        image.close()
    }

    /**
     * 设置闪光灯状态
     */
    private fun setLightStatus() {
        // lightStatus 1 means the torch is on and 2 means it is off. The value is sent as "deng"
        // and "isTurnOn". camera is lateinit and is set only after binding succeeds; until then a
        // tap does nothing.
        if (!::camera.isInitialized) return
        // Each tap flips between the two states and swaps the icon, a31 for off and a32 for on,
        // matching onResume, which resets to 2 with a31.
        if (lightStatus == 1) {
            lightStatus = 2
            camera.cameraControl.enableTorch(false)
            bind.ivLight.setImageResource(R.mipmap.a31)
        } else {
            lightStatus = 1
            camera.cameraControl.enableTorch(true)
            bind.ivLight.setImageResource(R.mipmap.a32)
        }
    }

    /***
     * 获取适合的尺寸
     */
    private fun getBestSize(level: Int?, list: MutableList<Size>): List<Size> {
        // The height cap is 1080 when the screen is at least 1080 px wide and the camera is
        // neither LIMITED nor LEGACY; otherwise it is the screen width, so a 720 px screen caps at
        // 720.
        val showSize = if (screenWidth(this) >= SIZE_1080_P &&
            level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED &&
            level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
        ) {
            SIZE_1080_P
        } else {
            screenWidth(this)
        }
        val largeSize: MutableList<Size> = ArrayList()
        for (size in list) {
            // Integer division makes this a loose 16:9 test. 1920x1080 gives 120 == 120 and
            // passes, 1440x1080 gives 90 vs 120 and fails, and 1930x1085 also passes.
            if (size.width / 16 == size.height / 9 && size.height <= showSize) {
                largeSize.add(size)
            }
        }
        // Sorting ascending by area puts the largest matching size last, and only that one is
        // returned. A single match is used as is.
        if (largeSize.size <= 1) {
            // 不需要排序
        } else {
            // 根据面积升序排序
            largeSize.sortBy { it.width * it.height }
        }
        // Needs at least one size to pass the filter, since an empty list has no last element to
        // index.
        return listOf(largeSize[largeSize.size - 1]).toMutableList()
    }

    /***
     * 选出最大分辨率
     */
    private fun getPreviewSize(level: Int?, list: MutableList<Size>): List<Size> {
        val largeSize: MutableList<Size> = ArrayList()
        val showSize = if (screenWidth(this) >= SIZE_1080_P &&
            level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED &&
            level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
        ) {
            SIZE_1080_P
        } else {
            screenWidth(this)
        }
        for (size in list) {
            if (size.width / 16 == size.height / 9 && size.height <= showSize) {
                largeSize.add(size)
            }
        }
        if (largeSize.size <= 1) {
            // 不需要排序
        } else {
            // 根据面积升序排序
            largeSize.sortBy { it.width * it.height }
        }
        return listOf(largeSize[largeSize.size - 1]).toMutableList()
    }

    private fun setPreviewSize(list: List<Size>) {
        mPreviewSize = list[0]
        //预览方向,宽高互相翻转，视图较长的那一个边需要直接除以较短的边，而较短边的一侧需要根据预览图大小进行缩减
        val finderW = screenWidth(this)
        // The sensor size is landscape, so in the portrait viewfinder the long side is scaled
        // against the screen width. A 1920x1080 size on a 1080 px screen gives 1080 * 1920 / 1080
        // = 1920 px of height.
        val finderH = finderW * mPreviewSize.width / mPreviewSize.height
        val vfLayoutParams = bind.viewFinder.layoutParams
        vfLayoutParams.width = screenWidth(this)
        vfLayoutParams.height = finderH
        bind.viewFinder.layoutParams = vfLayoutParams
        val mvLayoutParams = bind.maskView.layoutParams
        mvLayoutParams.width = screenWidth(this)
        mvLayoutParams.height = finderH
        bind.maskView.layoutParams = mvLayoutParams
        bind.maskView.setSize(frameLength)
        // The tip position and the scan line both read mPreviewSize, so they are placed only after
        // it has been stored above.
        setErrorTipPosition()
        addScanLine()
    }

    /**
     * 根据自定义界面尺寸裁剪图片，用于识别
     */
    private fun cropBitmap() {
        // Converts frameLength from screen pixels to preview pixels. A 1080 px screen with a
        // 1920x1080 preview gives 544 * 1080 / 1080 = 544.
        val frameUiLength = frameLength * mPreviewSize.height / screenWidth(this)
        val temp = scanBitmap
        val tempHeight = temp?.height
        val tempWidth = temp?.width
        if (temp != null && tempHeight != null && tempWidth != null) {
            // Margins of the centered square are taken in preview units and then scaled to the
            // bitmap's own size. With the numbers above and a 1920x1080 frame, the top margin is
            // (1080 - 544) / 2 = 268 and the left margin is (1920 - 544) / 2 = 688.
            val firstUiSide = (mPreviewSize.height - frameUiLength) / 2
            val secondUiSide = (mPreviewSize.width - frameUiLength) / 2
            val firstSide = firstUiSide * tempHeight
            val finalFirstSide = firstSide / mPreviewSize.height
            val secondSide = secondUiSide * tempWidth
            val finalSecondSide = secondSide / mPreviewSize.width
            // This local shadows the field. Integer math rounds the side down to a multiple of 4
            // and adds 4: 544 * 1080 / 1080 / 4 = 136, then + 1 = 137, then * 4 = 548.
            var frameLength = frameUiLength * tempHeight
            frameLength = ((frameLength / mPreviewSize.height / 4) + 1) * 4
            // In the example the crop starts at (688, 268) with side 548, which stays inside a
            // 1920x1080 frame. A null scanBitmap leaves the previous cropBitmap in place.
            cropBitmap = Bitmap.createBitmap(
                temp, finalSecondSide, finalFirstSide, frameLength, frameLength
            )
        }
    }

    /**
     * Wires the result chain. decodeResult posts online requests, and their replies arrive in
     * decodeQrResult or decodeLbResult and go on to handleResult. locationData fills the address
     * globals.
     */
    override fun subscribeUi() {
        viewModel.locationData.observe(this@ScanActivity) {
            val jsonObject = JSONObject(it)
            // The reply's result field is itself a JSON string, so it is parsed a second time. An
            // empty address leaves the globals unchanged.
            val result = JSONObject(jsonObject.getString("result"))
            if (result.getString("address") != "") {
                val address = JSONObject(result.getString("ad_info"))
                // A period is appended to the stored address, and that text is sent as addr or
                // txtposition in later payloads.
                FULL_ADDRESS = "${result.getString("address")}."
                PROVINCE = address.getString("province")
                CITY = address.getString("city")
                DISTRICT = address.getString("district")
            }
        }

        viewModel.qrResult.observe(this@ScanActivity) {
            if (!TextUtils.isEmpty(it)) {
                // A non-empty reply is parsed only if it contains "ret". An http url opens
                // NoTagActivity, any other url is shown in the dialog, and a reply without url
                // shows R.string.tishi. Any other reply lets the next frame be decoded.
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
                                // qrCode is the text from the last TYPE_QR decode. isDecode stays
                                // true after NoTagActivity starts and is cleared by onResume on
                                // return.
                                bundle.putString("qrcode", qrCode)
                                val intent = Intent(this@ScanActivity, NoTagActivity::class.java)
                                intent.putExtras(bundle)
                                startActivity(intent)
                            } else {
                                showQrDialog(url)
                            }
                        } else {
                            isDecode = false
                        }
                    } else {
                        showQrDialog(resources.getString(R.string.tishi))
                    }

                } else {
                    isDecode = false
                }
            } else {
                isDecode = false
            }
        }

        viewModel.decodeQrResult.observe(this@ScanActivity) {
            if (TextUtils.isEmpty(it)) {
                isDecode = false
            } else {
                // The reply is URL-decoded as UTF-8 before parsing. A text containing the fixed
                // network-instability phrase counts as a failure and only releases the next frame.
                val convertedString = URLDecoder.decode(it, "utf-8")
                if (convertedString.contains("网络不稳定")) {
                    isDecode = false
                } else {
                    val jsonObj = JSONObject(convertedString)
                    // Code 3 carries a message for the tip, code 2 leads to the list call, and any
                    // other code releases scanning. Replies without a code are full results for
                    // handleResult.
                    if (jsonObj.has("code")) {
                        val code = jsonObj.getString("code")
                        if (code == "3") {
                            val message = jsonObj.getString("msg")
                            showErrorTip(message)
                            isDecode = false
                        } else if (code == "2") {
                            Log.e(TAG, "进入黑白名单")
                            // isDecode stays set on this path. It is cleared when the
                            // BlackWhiteDialog is dismissed, when the list reply has nothing to
                            // show, or on the next onResume.
                            enterToBlackWhiteList()
                        } else {
                            isDecode = false
                        }
                    } else {
                        handleResult(convertedString)
                    }
                }
            }
        }

        //在线识别黑科技结果
        viewModel.decodeLbResult.observe(this@ScanActivity) {
            // The raw text is stored before handling because confirmResult reads it in the
            // companyid=43 case.
            decodeOnlineResult = it
            handleResult(it)
        }

        viewModel.decodeResult.observe(this) {
            when (it.type) {
                TYPE_QR -> {
                    //qrcode
                    baseFile = DecodeUtil.createBase64File(cropBitmap!!)
                    qrCode = it.result as String
                    val time = System.currentTimeMillis().toString()
                    val jsonObject = HashMap<String, String>()
                    jsonObject["basefile"] = baseFile
                    jsonObject["qrcode"] = qrCode
                    jsonObject["w"] = cropBitmap!!.width.toString()
                    jsonObject["h"] = cropBitmap!!.height.toString()
                    jsonObject["addr"] = FULL_ADDRESS
                    jsonObject["country"] = COUNTRY
                    jsonObject["province"] = PROVINCE
                    jsonObject["city"] = CITY
                    jsonObject["longitude"] = LONGITUDE
                    jsonObject["latitude"] = LATITUDE
                    jsonObject["deng"] = lightStatus.toString()
                    jsonObject["version"] = "76"
                    jsonObject["time"] = time
                    jsonObject["mobile"] = "1"
                    jsonObject["iccid"] = ICCID
                    jsonObject["imei"] = IMEI
                    jsonObject["imsi"] = IMEI
                    // randrum is a random UUID followed by the millisecond time, so each request
                    // carries a distinct value.
                    jsonObject["randrum"] = UUID.randomUUID().toString() + time
                    jsonObject["mobilemodels"] = BRAND_MODEL
                    jsonObject["phonemodel"] = BRAND_MODEL
                    jsonObject["lang"] = LOCAL
                    jsonObject["phonetype"] = "Android"
                    // Points are numbered from 1, and x4 and y4 are then always set to 0. With
                    // three points the map holds x1 to x3, y1 to y3 and zeros for the fourth, and
                    // a fourth point would be overwritten.
                    it.point?.forEachIndexed { index, point ->
                        jsonObject["x" + (index + 1)] = point.x.toString()
                        jsonObject["y" + (index + 1)] = point.y.toString()
                    }
                    jsonObject["x4"] = "0"
                    jsonObject["y4"] = "0"
                    // The reply arrives in decodeQrResult.
                    viewModel.decodeQrOnline(jsonObject)
                }

                TYPE_LB -> {
                    //lbcode
                    Log.d(TAG, "lbcode")
                    // A null or String result releases the next frame without showing a tip.
                    val result = it.result
                    if (result == null) {
                        isDecode = false
                        return@observe
                    }
                    if (result is String) {
                        isDecode = false
                        return@observe
                    }
                    // Int results are failure codes. -1 is silent, 9 counts toward the zhongjian
                    // tip, and 10 and every other code count toward the fanguang tip. No success
                    // resets the counters, so three 9s spread over any number of frames show the
                    // tip once and then the count restarts from 0.
                    if (result is Int) {
                        isDecode = false
                        if (result == -1) {
                            return@observe
                        }
                        if (result == 9) {
                            ++erCountEdge
                        } else if (result == 10) {
                            ++erCountArea
                        } else {
                            ++erCount2
                        }
                        if (erCountEdge >= erCountNum) {
                            erCountEdge = 0
                            val zhongjian = resources.getString(R.string.zhongjian)
                            showErrorTip(zhongjian)
                        }
                        if (erCount2 >= erCountNum) {
                            erCount2 = 0
                            val fanguang = resources.getString(R.string.fanguang)
                            showErrorTip(fanguang)
                        }

                        if (erCountArea >= erCountNum) {
                            erCountArea = 0
                            val fanguang = resources.getString(R.string.fanguang)
                            showErrorTip(fanguang)
                        }

                        return@observe
                    }

                    if (result is LBResult) {
                        val resultBitmap = result.bitmap

                        val biggest = if (resultBitmap.height > resultBitmap.width) {
                            resultBitmap.height
                        } else {
                            resultBitmap.width
                        }
                        // The longer side of the found label must reach 40% of the frame side in
                        // preview pixels, and the integer part is computed first. 544 * 1080 /
                        // 1080 = 544 gives a limit of 217.6, so a 200 px label shows the kaojin
                        // tip instead of being sent.
                        if (biggest <
                            frameLength * mPreviewSize.height / screenWidth(this) * 0.4
                        ) {
                            isDecode = false
                            val kaojin = resources.getString(R.string.kaojin)
                            showErrorTip(kaojin)
                            return@observe
                        }
                        Log.d(TAG, "decodeLBOnline")
                        val lbCode = result.text
                        val lbBase64File = DecodeUtil.createBase64File(resultBitmap)
                        // The decoded label text is Base64-encoded from its UTF-8 bytes.
                        val lbContentBase64 = Base64.encodeBytes(lbCode.toByteArray())
                        val time = System.currentTimeMillis()

                        // RAND_NUM is a global. It is a random UUID plus the time with the dashes
                        // then removed, which leaves 32 hex digits followed by the milliseconds.
                        RAND_NUM = UUID.randomUUID()
                            .toString() + time
                        RAND_NUM = RAND_NUM.replace("-", "")
                        val jsonObject = HashMap<String, String>()
                        jsonObject["file"] = lbBase64File
                        jsonObject["txt"] = lbContentBase64
                        jsonObject["time"] = time.toString()
                        jsonObject["mobile"] = "1"
                        jsonObject["province"] = PROVINCE
                        jsonObject["city"] = CITY
                        jsonObject["longitude"] = LONGITUDE
                        jsonObject["latitude"] = LATITUDE
                        jsonObject["isTurnOn"] = lightStatus.toString()
                        jsonObject["txtposition"] = FULL_ADDRESS
                        jsonObject["version"] = "76"
                        jsonObject["iccid"] = ICCID
                        jsonObject["imei"] = IMEI
                        jsonObject["imsi"] = IMEI
                        jsonObject["randrum"] = RAND_NUM
                        jsonObject["mobilemodels"] = BRAND_MODEL
                        jsonObject["town"] = DISTRICT
                        // The reply arrives in decodeLbResult.
                        viewModel.decodeLBOnline(jsonObject)
                    }
                }
            }
        }
    }

    override fun initData() {
        // An address is requested only when no city is known and a real latitude exists; the
        // No_Latitude marker and an empty value both skip it. The reply lands in locationData.
        if (TextUtils.isEmpty(CITY)) {
            if (LATITUDE != "No_Latitude") {
                if (!TextUtils.isEmpty(LATITUDE)) {
                    //百度请求地址
                    getLocationFromBaidu()
                }
            }
        }
    }

    private fun getLocationFromBaidu() {
        val jsonObject = HashMap<String, String>()
        jsonObject["latitude"] = LATITUDE
        jsonObject["longitude"] = LONGITUDE

        viewModel.getLocationFromBaidu(jsonObject)
    }

    override fun onResume() {
        super.onResume()
        // Every resume resets the torch state and icon, releases isDecode so scanning restarts,
        // and starts a fresh timer; onPause cancels the previous one.
        lightStatus = 2
        bind.ivLight.setImageResource(R.mipmap.a31)
        isDecode = false
        timer = Timer()
        timeCount = 0
        val task = object : TimerTask() {
            override fun run() {
                ++timeCount
                // The first tick fires after 1 s and then every second on the Timer's own thread.
                // With timeOut at 25, the timeout screen opens about 25 s after resume unless the
                // dialog resets the count.
                if (timeCount == timeOut) {
                    val intent = Intent(this@ScanActivity, TimeOutActivity::class.java)
                    startActivity(intent)
                    timeCount = 0
                    finish()
                }
            }
        }
        timerTask = task
        timer?.schedule(task, 1000, 1000)
    }


    private fun handleResult(jsonStr: String) {
        val jsonObject = JSONObject(jsonStr)
        val url = jsonObject.getString("url")
        // Either confirms the result or releases the next frame. Urls naming one of the three jsp
        // pages are confirmed at once, and so are urls without a "(80" marker.
        if (url.contains("hmdmobile.jsp") || url.contains("hmdspecial.jsp") || url.contains("hmd.jsp")) {
            confirmResult(jsonObject)
        } else {
            if (url.contains("(80")) {
                val index = url.indexOf("(80")
                if (index != -1) {
                    // The four characters after "(" are read as the code, so "...(8083)..." gives
                    // 8083.
                    val codeText = url.substring(index + 1, index + 5)
                    val code = codeText.toInt()
                    // 8081 to 8084 add to both counters, 8085 to 8088 add only to allNum, 8001 to
                    // 8008 add to allNum and reset intelNum, and other codes change neither.
                    // Example: 8082, 8001, 8082, 8082 leaves intelNum 2 and allNum 4, so frames
                    // keep being released; one more 8082 makes intelNum 3 and confirms.
                    if (code in 8081..8088) {
                        if (code <= 8084) {
                            ++intelNum
                        }
                        ++allNum
                    } else if (code in 8001..8008) {
                        ++allNum
                        intelNum = 0
                    }
                    if (intelNum >= 3) {
                        intelNum = 0
                        allNum = 0
                        confirmResult(jsonObject)
                    } else {
                        if (allNum >= 5) {
                            intelNum = 0
                            allNum = 0
                            confirmResult(jsonObject)
                        } else {
                            isDecode = false
                        }
                    }
                }
            } else {
                confirmResult(jsonObject)
            }
        }

    }

    /**
     * A missing url, lang or isopen throws JSONException before the try, out of this method. zzsid
     * is optional and defaults to an empty string. The confirmation call is sent before any
     * navigation.
     */
    @Throws(JSONException::class)
    private fun confirmResult(
        jsonObj: JSONObject,
    ) {
        val zzsid = if (jsonObj.has("zzsid")) {
            jsonObj.getString("zzsid")
        } else {
            ""
        }
        var url = jsonObj.getString("url")
        val lang = jsonObj.getString("lang")
        val isopen = jsonObj.getInt("isopen")
        val jsonObject = HashMap<String, String>()
        jsonObject["zzsid"] = zzsid
        viewModel.confirmResult(jsonObject)

        val bundle = Bundle()
        try {
            if (url.startsWith("http")) {
                if (url.contains("companyid=43")) {
                    // decodeOnlineResult is the last LB reply. Trailing empty pieces are dropped,
                    // and the code is the text after the first "=" of the first piece, so
                    // "code=AB12&t=1&" gives AB12. A piece without "=" is taken whole, and an
                    // empty reply leaves no pieces; the index error is then caught below and
                    // scanning resumes.
                    val tempParts = decodeOnlineResult.split("&")
                    val end = tempParts.indexOfLast { it.isNotEmpty() }
                    val parts = if (end < 0) {
                        listOf()
                    } else {
                        tempParts.subList(0, end + 1)
                    }
                    val tempString = parts.toTypedArray()
                    val index = tempString[0].indexOf("=")
                    val code = tempString[0].substring(index + 1)
                    bundle.putString("code", code)
                    ImageUtil.saveBitmap(this, "sdpic.png", scanBitmap)
                }
            }
            bundle.putInt("from", 1)
            bundle.putString("lang", lang)
            bundle.putString("url", url)
            bundle.putInt("isOpen", isopen)
            // isopen 1 always opens ResultActivity; otherwise http urls open MagnifyActivity and
            // all other urls open ResultActivity. On success isDecode stays true, so scanning
            // resumes only when this screen is resumed again.
            if (isopen == 1) {
                val intent = Intent(this, ResultActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            } else {
                if (url.startsWith("http")) {
                    val intent = Intent(this, MagnifyActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, ResultActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            isDecode = false
        }
    }

    override fun onPause() {
        super.onPause()
        // Stopping the timer keeps a screen in the background from timing out, and cancelDecode is
        // called on the view model for the decode in progress.
        stopTimer()
        viewModel.cancelDecode()
    }

    /**
     * 设置错误提示的位置
     */
    private fun setErrorTipPosition() {
        // The tip sits 20 dp below the frame's bottom edge, measured with the preview width. In
        // the running example that is 544 + (1920 - 544) / 2 = 1232 px plus 20 dp. tvErrorTip must
        // be laid out in a RelativeLayout for the cast to hold.
        val params: RelativeLayout.LayoutParams = bind.tvErrorTip.layoutParams as RelativeLayout.LayoutParams
        params.topMargin =
            (frameLength + (mPreviewSize.width - frameLength) / 2 + dp2px(20, this)).toInt()
        bind.tvErrorTip.layoutParams = params
    }

    private fun addScanLine() {
        // The line is 2 * frameLength minus this offset wide and 2 dp high. It is added to rlMain
        // only once, even when binding repeats.
        scan_line_offset = dp2px(10, this).toInt()
        scanLine?.let {
            it.setBackgroundColor(ContextCompat.getColor(this, R.color.green_03a71e))
            val layoutParams =
                RelativeLayout.LayoutParams(
                    frameLength * 2 - scan_line_offset,
                    dp2px(2, this).toInt()
                )
            it.layoutParams = layoutParams
            if (bind.rlMain.indexOfChild(it) == -1) {
                bind.rlMain.addView(it)
            }
            startAnimation(it)
        }

    }

    private fun startAnimation(view: View) {
        // Sweeps the line from top to bottom over the frame in 3 s, restarting from the top each
        // time. In the running example finderHeight is 1920 and x is offset / 2 - 4, which centers
        // the 1088 - offset wide line on 540; y runs from 688 + offset to 1232 - offset.
        val finderHeight = mPreviewSize.width * screenWidth(this) / mPreviewSize.height
        val translateAnimation = TranslateAnimation(
            scan_line_offset / 2 + (screenWidth(this) - 2.0f * frameLength) / 2,
            scan_line_offset / 2 + (screenWidth(this) - 2.0f * frameLength) / 2,
            scan_line_offset + (finderHeight - frameLength) / 2.toFloat(),
            (finderHeight - frameLength) / 2.toFloat() + frameLength - scan_line_offset.toFloat()
        )
        translateAnimation.duration = 3000
        translateAnimation.repeatMode = Animation.RESTART
        translateAnimation.repeatCount = Animation.INFINITE
        view.startAnimation(translateAnimation)
    }

    private fun stopTimer() {
        // cancel also discards the task scheduled on this Timer.
        timer?.cancel()
        timer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // isDecode is set before the executor shuts down, so an analyze call that still arrives
        // does not start a decode. Both bitmaps are recycled afterwards.
        isDecode = true
        cameraExecutor.shutdown()
        cropBitmap?.recycle()
        scanBitmap?.recycle()
    }

    fun requestPermission(permissions: List<String>) {
        // Builds the explanation with one line per requested permission. Permissions not in the
        // table, such as coarse location here, add an empty line.
        var resourcesRequestTips = StringBuilder()
        resourcesRequestTips.append("为了更好的服务以及功能需要，")
        permissions.forEach { perm ->
            val content = when (perm) {
                Manifest.permission.ACCESS_FINE_LOCATION -> "获取仿冒品的位置，需要上传位置信息"
                Manifest.permission.READ_EXTERNAL_STORAGE -> "需要读取手机存储卡"
                Manifest.permission.READ_PHONE_STATE -> "需要读取设备相关信息"
                Manifest.permission.CALL_PHONE -> "需要申请打开电话权限"
                Manifest.permission.CAMERA -> "进行扫描标签需要打开相机"
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> "需要写入手机存储卡"
                else -> ""
            }
            resourcesRequestTips.append("\n").append(content)
        }
        // PermissionX explains before the first request and offers the settings screen for denied
        // permissions. The camera starts only when all are granted; otherwise the torch button is
        // disabled and a toast is shown.
        PermissionX.init(this).permissions(
            permissions
        ).explainReasonBeforeRequest().onExplainRequestReason { scope, deniedList ->
            scope.showRequestReasonDialog(deniedList, resourcesRequestTips.toString(), "确定", "取消")
        }.onForwardToSettings { scope, deniedList ->
            scope.showForwardToSettingsDialog(deniedList, "请在设置中开启相关权限", "确定", "取消")
        }.request { allGranted, grantedList, deniedList ->
            if (allGranted) {
                startCamera()
            } else {
                bind.ivLight.isEnabled = false
                shortToast("部分权限被拒绝请到设置中打开", this)
            }
        }
    }

    fun checkPermission(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(
            context, permission
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Returns false at the first permission that is not granted, and an empty list counts as
     * granted.
     */
    fun checkPermissions(context: Context, permissions: List<String>): Boolean {
        permissions.forEach {
            if (!checkPermission(context, it)) {
                return false
            }
        }
        return true
    }


    companion object {
        private const val TAG = "CameraXApp"
        /**
         * Caps the short side of the chosen preview and analysis sizes.
         */
        private const val SIZE_1080_P = 1080
    }
}
