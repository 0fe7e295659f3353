/*
 * Binds a camera preview and a frame analyser to the back camera once the camera provider is
 * ready. Frames reach analyze on one background thread, which decodes each until a text is found
 * and then hands the result to the UI thread. The executor is created in initView, used by
 * initData and shut down in onDestroy, so that order of calls is required.
 */
package com.seldelia.app.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.seldelia.app.base.BaseActivity
import com.seldelia.app.databinding.ActivityCodeScanBinding
import com.seldelia.app.util.DecodeUtil
import com.seldelia.app.vm.BusinessViewModel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Scans a QR code with the camera and returns its text to the caller as the "qrcode" extra.
 */
class CodeScanActivity : BaseActivity<ActivityCodeScanBinding, BusinessViewModel>(), ImageAnalysis.Analyzer {

    private lateinit var cameraExecutor: ExecutorService
    /**
     * Written on the analyser thread; once set, later frames skip decoding, so only one result is
     * delivered.
     */
    private var isDone = false

    override fun initView(savedInstanceState: Bundle?) {
        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    override fun subscribeUi() {

    }

    override fun initData() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor after the provider future completes, so get()
        // returns at once instead of blocking.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()

            // 预览
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(bind.viewFinder.surfaceProvider)

            val imageAnalyzer = ImageAnalysis.Builder().setOutputImageFormat(
                ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888
            ).build()
            imageAnalyzer.setAnalyzer(cameraExecutor, this)

            try {
                // Clearing earlier bindings first means a repeated call starts from no bound use
                // cases; a binding failure is only logged and leaves the screen without a camera.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalyzer)
            } catch (exc: Exception) {
                Log.e("CameraX", "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Every frame is closed; the first non-empty QR text ends the screen.
     */
    override fun analyze(image: ImageProxy) {
        if (!isDone) {
            val qrcode = DecodeUtil.decodeQR(image.toBitmap()).result.toString()
            if (!TextUtils.isEmpty(qrcode)) {
                isDone = true
                // setResult and finish run on the main thread; isDone is already true, so frames
                // arriving meanwhile are only closed.
                runOnUiThread {
                    setResult(RESULT_OK, Intent().putExtra("qrcode", qrcode))
                    finish()
                }
            }
        }
        // Every frame is closed, decoded or not, so CameraX can deliver the next one.
        image.close()
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }
}
