package com.seldelia.app.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.ByteArrayOutputStream

object YUVUtils {
    /**
     * Writes NV21 into the caller's nv21 array and returns that same array. nv21 must hold at
     * least width × height × 3 / 2 bytes.
     */
    fun yuv2nv21(
        y: ByteArray,
        u: ByteArray,
        v: ByteArray,
        yRowStride: Int,
        uRowStride: Int,
        vRowStride: Int,
        yPixelStride: Int,
        uPixelStride: Int,
        vPixelStride: Int,
        width: Int,
        height: Int,
        nv21: ByteArray
    ): ByteArray {

        var roWidth: Int
        val frameSize = width * height
        var row: Int
        val bb = ByteArray(frameSize)
        row = 0

        // A Y buffer larger than the frame has row padding, so each row is copied width bytes at a
        // time from yRowStride offsets.
        if (y.size > frameSize) {
            while (row < height) {
                System.arraycopy(y, row * yRowStride, bb, row * width, width)
                row++
            }
        } else {
            System.arraycopy(y, 0, bb, 0, frameSize)
        }
        // Pixel stride 1 means planar chroma, width / 2 bytes per row. Any other stride means
        // interleaved chroma, full width per row.
        roWidth = if (uPixelStride == 1) width / 2 else width
        // This reduces to u.size − uRowStride × (height / 2 − 1), the length of the last row,
        // which carries no trailing padding. Example: stride 640, height 480, u.size 153599 gives
        // p = 639.
        val p = roWidth - (uRowStride * (height / 2 - 1) + roWidth - u.size)


        val barr = ByteArray(roWidth * (height / 2 - 1) + p)
        row = 0
        if (u.size > barr.size) {
            while (row < height / 2) {
                if (row == height / 2 - 1) {
                    System.arraycopy(u, row * uRowStride, barr, row * roWidth, p)
                } else {
                    System.arraycopy(u, row * uRowStride, barr, row * roWidth, roWidth)
                }
                row++
            }
        } else {
            System.arraycopy(u, 0, barr, 0, roWidth * (height / 2 - 1) + p)
        }




        roWidth = if (vPixelStride == 1) width / 2 else width
        val p1 = roWidth - (vRowStride * (height / 2 - 1) + roWidth - v.size)

        val rarr = ByteArray(roWidth * (height / 2 - 1) + p1)
        row = 0
        if (v.size > rarr.size) {
            while (row < height / 2) {
                if (row == height / 2 - 1) {
                    System.arraycopy(v, row * vRowStride, rarr, row * roWidth, p1)
                } else {
                    System.arraycopy(v, row * vRowStride, rarr, row * roWidth, roWidth)
                }
                row++
            }
        } else {
            System.arraycopy(v, 0, rarr, 0, roWidth * (height / 2 - 1) + p1)
        }


        // Integer division makes a ratio of 2 mean interleaved chroma. The V buffer then already
        // holds VUVU… and is copied straight after Y.
        if (y.size / u.size == 2) {
            System.arraycopy(bb, 0, nv21, 0, bb.size)
            System.arraycopy(rarr, 0, nv21, bb.size, rarr.size)
        }

        // A ratio of 4 means planar chroma, so V and U bytes are interleaved by hand, V first as
        // NV21 requires.
        if (y.size / u.size == 4) {
            System.arraycopy(bb, 0, nv21, 0, bb.size)
            var i = 0
            var j = 0
            // Interleave the de-padded V and U after the Y plane
            for(index in bb.size until barr.size + bb.size + rarr.size step 2)
            {
                nv21[index] = rarr[i++]
                nv21[index + 1] = barr[j++]

            }
        }
        return nv21
    }

    /**
     * Passes through JPEG at quality 80 and decodes as RGB_565, so the result is lossy. data must
     * be NV21 for exactly width × height.
     */
    fun getBitmapImageFromYUV(data: ByteArray, width: Int, height: Int): Bitmap {
        val imageFormat = ImageFormat.NV21
        val yuvimage = YuvImage(data, imageFormat, width, height, null)
        val baos = ByteArrayOutputStream()
        yuvimage.compressToJpeg(Rect(0, 0, width, height), 80, baos)
        val jdata = baos.toByteArray()
        val bitmapFactoryOptions = BitmapFactory.Options()
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeByteArray(jdata, 0, jdata.size, bitmapFactoryOptions)

    }
}
