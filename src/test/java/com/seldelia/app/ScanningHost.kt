/*
 * Supplies the hardware and pictures that the scanning tests need: a camera registered with
 * Robolectric's CameraManager and bound through CameraX, and bitmaps with QR or Data Matrix
 * symbols drawn where the scan screen crops its frames. installBackCamera must run before a scan
 * screen starts, and shutdownCamera after it. Both move the fake clock until CameraX finishes.
 * Symbols come from ZXing writers and go through picture(), which draws one filled square for each
 * dark module.
 */
package com.seldelia.app

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Looper
import android.util.Size
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.datamatrix.DataMatrixWriter
import com.google.zxing.qrcode.QRCodeWriter
import java.time.Duration
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.StreamConfigurationMapBuilder

/**
 * Host side of the scanning tests: Robolectric's camera hardware and camera frames drawn from
 * symbols.
 */
object ScanningHost {
    /**
     * The frame size matches the largest output size the camera offers.
     */
    const val FRAME_W = 1920
    const val FRAME_H = 1080

    /** ScanActivity1 crops a 548-px square at x 544, y 268 of the frames (1080x1920 screen, 1920x1080 preview): its centre. */
    const val CROP_X = 818
    /**
     * Worked: 544 + 548 / 2 = 818 and 268 + 548 / 2 = 542, so a picture drawn at the default
     * centre lands in the middle of the crop.
     */
    const val CROP_Y = 542

    /**
     * A back camera (or one facing [facing]) with a flash, offered through Robolectric's
     * CameraManager shadow, and CameraX started on it. ProcessCameraProvider completes only as the
     * fake clock moves, so the clock is moved here until it has, and the activity's own get() then
     * returns at once.
     */
    fun installBackCamera(app: Application, facing: Int = CameraMetadata.LENS_FACING_BACK) {
        // The characteristics object is built empty, then filled through its shadow.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
        val sizes = StreamConfigurationMapBuilder.newBuilder()
        // HAL formats BLOB (JPEG), IMPLEMENTATION_DEFINED (PRIVATE), YCbCr_420_888.
        for (format in intArrayOf(0x21, 0x22, 0x23)) {
            // Three formats times three sizes gives nine stream configurations.
            for (size in listOf(Size(1920, 1080), Size(1280, 720), Size(640, 480))) sizes.addOutputSize(format, size)
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
        shadow.set(CameraCharacteristics.LENS_FACING, facing)
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 1920, 1080))
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        // Registered under camera id 0.
        Shadow.extract<ShadowCameraManager>(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        onFakeClock(ProcessCameraProvider.getInstance(app))
    }

    /** Stops CameraX, so the next test's application starts it afresh. */
    fun shutdownCamera() {
        // Shutdown also completes only on the fake clock, so it is waited for the same way.
        onFakeClock(ProcessCameraProvider.shutdown())
    }

    /** Moves the fake clock until [future] is done; after about 30 s of it, get() times out. */
    private fun <T> onFakeClock(future: Future<T>): T {
        // 300 rounds of 100 ms fake time make 30 s, and the short real sleep gives CameraX's own
        // threads time to run between rounds.
        repeat(300) {
            if (future.isDone) return future.get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        // If the future is still not done, get with a one-second limit throws TimeoutException.
        return future.get(1, TimeUnit.SECONDS)
    }

    /**
     * A width and height of 0 let the writer choose its smallest matrix, with one cell per module.
     */
    fun qr(text: String): BitMatrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0)

    /** The printed LB label: a Data Matrix symbol, as the CodeDecJni stand-in reads it. */
    fun label(text: String): BitMatrix = DataMatrixWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0)

    /** A w x h picture of [paper] with [symbol]'s dark modules, [module] px each, in [ink], centred on (cx, cy). */
    fun picture(
        symbol: BitMatrix?, module: Int = 0, w: Int = FRAME_W, h: Int = FRAME_H, cx: Int = CROP_X, cy: Int = CROP_Y,
        ink: Int = Color.BLACK, paper: Int = Color.WHITE,
    ): Bitmap {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(paper)
        // A null symbol yields a blank page, used as the picture with nothing to read.
        if (symbol == null) return bitmap
        val canvas = Canvas(bitmap)
        val paint = Paint().apply { color = ink }
        // Worked: a 21-module symbol at 8 px is 168 px wide, so centred on 274 its left edge is
        // 274 - 84 = 190.
        val left = cx - symbol.width * module / 2
        val top = cy - symbol.height * module / 2
        for (y in 0 until symbol.height) for (x in 0 until symbol.width) if (symbol[x, y]) {
            val l = (left + x * module).toFloat()
            val t = (top + y * module).toFloat()
            canvas.drawRect(l, t, l + module, t + module, paint)
        }
        return bitmap
    }
}
