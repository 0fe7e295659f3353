// Stand-in for the camera, which is a device: a frame made from an image (a Bitmap) as CameraX's
// ImageProxy, for the host to hand to an activity's ImageAnalysis.Analyzer.
package com.seldelia.app.host

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import java.io.File

class FrameImageProxy(private val frame: Bitmap) : ImageProxy {
    constructor(file: File) : this(BitmapFactory.decodeFile(file.path))

    var closed = false
        private set
    private var crop = Rect(0, 0, frame.width, frame.height)

    override fun toBitmap(): Bitmap = frame.copy(Bitmap.Config.ARGB_8888, false)
    override fun close() { closed = true }
    override fun getCropRect(): Rect = crop
    override fun setCropRect(rect: Rect?) { crop = rect ?: Rect(0, 0, frame.width, frame.height) }
    override fun getFormat(): Int = ImageFormat.FLEX_RGBA_8888
    override fun getHeight(): Int = frame.height
    override fun getWidth(): Int = frame.width
    /**
     * No planes in this stub, unlike CameraX camera frames, whose planes carry the pixels; only
     * toBitmap yields this frame's image.
     */
    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = emptyArray()
    override fun getImage(): Image? = null
    override fun getImageInfo(): ImageInfo = object : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()
        override fun getTimestamp(): Long = System.nanoTime()
        override fun getRotationDegrees(): Int = 0
        override fun populateExifData(exifBuilder: ExifData.Builder) {}
    }
}
