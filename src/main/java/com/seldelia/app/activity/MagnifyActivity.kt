/*
 * Runs a back-camera magnifier: CameraX streams a 16:9 preview and YUV analysis frames, and each
 * frame is cropped to a small square near the magnifier view and shown enlarged. Both use cases
 * take their resolution from getPreviewSize, and the preview filter also stores the chosen size in
 * mPreviewSize and resizes the preview and top views; cropBitmap relies on that size to map screen
 * offsets into frame pixels. Frames are cropped on a single background thread, posted through the
 * view model's magnifyBitmap, and rotated and displayed on the main thread in subscribeUi. The Yes
 * and No buttons write a tag into the launch extras and send the random number with an isno flag,
 * and the reply opens ResultActivity with those extras.
 */
package com.seldelia.app.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.os.Bundle
import android.util.Log
import android.util.Size
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.seldelia.app.R
import com.seldelia.app.SeldeliaApplication
import com.seldelia.app.base.BaseActivity
import com.seldelia.app.databinding.FragmentMagnifyBinding
import com.seldelia.app.dp2px
import com.seldelia.app.screenHeight
import com.seldelia.app.screenWidth
import com.seldelia.app.util.ImageUtil
import com.seldelia.app.vm.BusinessViewModel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Acts as its own analyzer, so analyze runs on cameraExecutor while the other methods run on the
 * main thread.
 */
class MagnifyActivity : BaseActivity<FragmentMagnifyBinding, BusinessViewModel>(), ImageAnalysis.Analyzer {

    private var imageCapture: ImageCapture? = null
    /**
     * A single thread, so analyze calls never overlap and the cropBitmap field has only one
     * writer.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Set inside the preview resolution filter and read by cropBitmap for every frame, so it must
     * be set before the first frame is cropped.
     */
    private lateinit var mPreviewSize: Size
    private lateinit var camera: Camera
    private lateinit var cropBitmap: Bitmap
    private var density = 0f
    private var bundle: Bundle? = null
    /**
     * Vertical offset in pixels taken from the launch extras; it places the magnifier view and
     * also the crop, and is 0 when the key is absent.
     */
    private var frameLength: Int = 0


    private fun startCamera() {

        // get() blocks until the provider is ready, which lets the hardware-level lookup below
        // read camera infos synchronously.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this@MagnifyActivity)

        if (cameraProviderFuture.get().hasCamera(CameraSelector.DEFAULT_BACK_CAMERA)) {
            cameraProviderFuture.get().availableCameraInfos
        }
        val currentCameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

        // Hardware level of the first back camera, if any
        val camera2CharacteristicsLevel = currentCameraSelector
            .filter(cameraProviderFuture.get().availableCameraInfos)
            .firstOrNull()
            ?.let { Camera2CameraInfo.from(it) }
            ?.getCameraCharacteristic(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)

        // Image analysis resolution
        val analysisResolutionSelector = ResolutionSelector.Builder().setResolutionFilter { supportedSizes: List<Size>, rotationDegrees: Int ->
            getPreviewSize(camera2CharacteristicsLevel, supportedSizes)
        }

        // Preview resolution, also sizes the preview views
        val previewResolutionSelector =
            ResolutionSelector.Builder().setResolutionFilter { supportedSizes: List<Size>, rotationDegrees: Int ->
                val previewSizes = getPreviewSize(camera2CharacteristicsLevel, supportedSizes)
                // Resizing here makes the layout follow whatever size the filter hands back for
                // the preview.
                setPreviewSize(previewSizes)
                previewSizes
            }

        cameraProviderFuture.run {
            addListener({
                // Used to bind the lifecycle of cameras to the lifecycle owner
                val cameraProvider = cameraProviderFuture.get()

                // Preview
                val builder =
                    Preview.Builder().setResolutionSelector(previewResolutionSelector.build())
                val preview = builder.build()
                preview.setSurfaceProvider(bind.preview.surfaceProvider)

                // Taking Photos
                imageCapture = ImageCapture.Builder().build()

                // Image Analysis
                val imageAnalyzer = ImageAnalysis.Builder()
                    .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888)
                    .setResolutionSelector(analysisResolutionSelector.build())
                    .build()
                // setAnalyzer reads cameraExecutor, which initView assigns only after startCamera
                // returns, so this listener has to run after that point.
                imageAnalyzer.setAnalyzer(cameraExecutor, this@MagnifyActivity)

                try {
                    // Unbind use cases before rebinding
                    cameraProvider.unbindAll()

                    // Bind use cases to camera
                    camera = cameraProvider.bindToLifecycle(
                        this@MagnifyActivity, currentCameraSelector, preview, imageAnalyzer
                    )
                    // Both calls act on the camera just returned by bindToLifecycle, so they must
                    // come after binding; the view starts at 3x zoom with the torch lit.
                    camera.cameraControl.setZoomRatio(3.0f)
                    camera.cameraControl.enableTorch(true)

                } catch (exc: Exception) {
                    // If binding fails, nothing is bound and analyze receives no frames.
                    Log.e(TAG, "Use case binding failed", exc)
                }

            }, ContextCompat.getMainExecutor(this@MagnifyActivity))
        }

    }

    private fun getPreviewSize(
        camera2CharacteristicsLevel: Int?,
        supportedSizes: List<Size>
    ): List<Size> {
        val supportedPreviewSizes: MutableList<Size> = ArrayList<Size>()
        // LEGACY or LIMITED hardware, or a screen narrower than 1080 px, caps the height at the
        // screen width; otherwise the cap is 1080, so a 720 px wide screen allows heights up to
        // 720.
        val maxPreviewHeight =
            if (screenWidth() < SIZE_1080_P || (camera2CharacteristicsLevel != null && (camera2CharacteristicsLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY || camera2CharacteristicsLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED))) {
                screenWidth()
            } else {
                SIZE_1080_P
            }
        for (size in supportedSizes) {
            // Integer division makes this an approximate 16:9 test: 1920x1080 gives 120 and 120
            // and passes, while 640x480 gives 40 and 53 and fails.
            if (size.width / 16 == size.height / 9 && size.height <= maxPreviewHeight) {
                supportedPreviewSizes.add(size)
            }
        }
        if (supportedPreviewSizes.size > 1) {
            // Ascending area puts the largest size last; with a 1080 cap, 1280x720 and 1920x1080
            // pass and 1920x1080 is returned.
            supportedPreviewSizes.sortBy { s -> s.width * s.height }
        }

        // Only the largest matching size is returned
        return listOf(
            supportedPreviewSizes.get(
                supportedPreviewSizes.size - 1
            )
        ).toMutableList()
    }

    private fun setPreviewSize(mList: List<Size>) {
        mPreviewSize = mList[0]

        val previewWidth = screenWidth()
        // Width and height are swapped to match the screen orientation: a 1080 px screen and a
        // 1920x1080 size give a 1080x1920 preview.
        val previewHeight = previewWidth * mPreviewSize.width / mPreviewSize.height

        var params = bind.preview.layoutParams
        params.width = screenWidth()
        params.height = previewHeight
        bind.preview.layoutParams = params

        params = bind.rlTop.layoutParams
        params.width = screenWidth()
        // The top view takes at least half the screen; with a 2340 px screen and a 1920 px preview
        // it gets 1170 rather than 420.
        params.height =
            if (screenHeight() / 2 > screenHeight() - previewHeight) screenHeight() / 2
            else screenHeight() - previewHeight
        bind.rlTop.layoutParams = params
    }

    override fun analyze(image: ImageProxy) {
        cropBitmap(image.toBitmap())
        // postValue hands the bitmap to the main thread, since this runs on cameraExecutor.
        viewModel.magnifyBitmap.postValue(cropBitmap)
        // Closing releases the frame so CameraX can deliver the next one.
        image.close()
    }

    private fun cropBitmap(bitmap: Bitmap) {
        val magnifierSize = 160.dp2px(this@MagnifyActivity).toInt()
        val topHeight = mPreviewSize.height - magnifierSize - 20.dp2px(this@MagnifyActivity)
        // Frame axes are swapped against the screen (the result is rotated 90 degrees before
        // display), so the vertical frameLength scales by bitmap height into x; with frameLength
        // 300 and the 1920x1080 case below, x is 300, topHeight 540, y 540, and the crop starts at
        // (420, 660).
        val x: Int = bitmap.height * frameLength / mPreviewSize.height
        val y = (topHeight * bitmap.width / mPreviewSize.width).toInt()
        val h = bitmap.height * magnifierSize / mPreviewSize.height
        // Density 3 gives magnifierSize 480 and an inset of 120. With a 1920x1080 frame and preview,
        // h is 480 and the square side 240. createBitmap throws if the square runs past the bitmap.
        val inset = magnifierSize / 4
        cropBitmap = Bitmap.createBitmap(bitmap, x + inset, y + inset, h / 2, h / 2)
    }

    private fun rotateMyBitmap(bitmap: Bitmap): Bitmap {
        val matrix = Matrix()
        // A positive angle turns the image clockwise on screen, which swaps its width and height.
        matrix.postRotate(90f)
        // The final true enables filtering, which smooths the enlarged magnifier image.
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )
    }

    override fun initView(savedInstanceState: Bundle?) {
        density = resources.displayMetrics.density
        startCamera()
        // Assigned here, after startCamera has returned but before its posted listener sets the
        // analyzer.
        cameraExecutor = Executors.newSingleThreadExecutor()

        ImageUtil.setImagePng(1, bind.ivMa1)
        ImageUtil.setImagePng(5, bind.ivMa2)
        ImageUtil.setImagePng(8, bind.ivMa3)
        ImageUtil.setImagePng(18, bind.ivYes)
        ImageUtil.setImagePng(9, bind.ivNo)
        ImageUtil.setImagePng(26, bind.ivMa4)
        ImageUtil.setImagePng(35, bind.ivMa6)
        ImageUtil.setImagePng(27, bind.ivMa5)

        bundle = intent.extras

        bundle?.let {
            // getInt returns 0 when the key is missing.
            frameLength = it.getInt("frameLength")
        }

        val params = bind.rivMagnify.layoutParams as ConstraintLayout.LayoutParams
        // The same frameLength sets x in cropBitmap, which keeps the crop aligned with this view.
        params.topMargin = frameLength
        bind.rivMagnify.layoutParams = params

        bind.ivNo.setOnClickListener {
            // This bundle is the one forwarded to ResultActivity, so the tag travels with it;
            // nothing is written if there were no extras.
            bundle?.putBoolean("tag", false)
            val params = HashMap<String, String>()
            params.put("randnum", SeldeliaApplication.RAND_NUM)
            params.put("isno", "1")
            showLoadingDialog(resources.getString(R.string.mydialogtitle))
            // The reply arrives through sendRandNumResult, observed in subscribeUi.
            viewModel.sendRandNum(params)

        }

        bind.ivYes.setOnClickListener {
            bundle?.putBoolean("tag", true)
            val params = HashMap<String, String>()
            params.put("randnum", SeldeliaApplication.RAND_NUM)
            params.put("isno", "0")
            showLoadingDialog(resources.getString(R.string.mydialogtitle))
            viewModel.sendRandNum(params)
        }

    }

    override fun initData() {

    }

    override fun subscribeUi() {
        viewModel.magnifyBitmap.observe(this) {
            // Rotates the posted crop into a new bitmap; the cropBitmap field belongs to analyze().
            bind.rivMagnify.setImageBitmap(rotateMyBitmap(it))
        }

        // Any reply, from either button, dismisses the dialog and moves on.
        viewModel.sendRandNumResult.observe(this) {
            dismissLoadingDialog()
            val intent = Intent(this@MagnifyActivity, ResultActivity::class.java)
            intent.putExtras(bundle!!)
            startActivity(intent)
            // finish removes this screen, so going back from ResultActivity skips the camera.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the analysis thread once the activity is gone.
        cameraExecutor.shutdown()
    }

    companion object {
        private const val TAG = "CameraXApp"
        /**
         * Upper bound on preview height when the screen and hardware level allow it.
         */
        private const val SIZE_1080_P = 1080
    }

}
