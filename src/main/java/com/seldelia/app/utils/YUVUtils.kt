/*
 * Turns camera frames held as separate Y, U and V byte planes into one NV21 array, stripping
 * per-row padding first, and turns NV21 data into a Bitmap through an in-memory JPEG. yuv2nv21
 * fills the caller's nv21 buffer in place and returns that same array, ready for
 * getBitmapImageFromYUV with the same width and height.
 */
package com.seldelia.app.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.ByteArrayOutputStream

object YUVUtils {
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

        var rowWidth: Int
        val frameSize = width * height
        var row: Int
        val yBytes = ByteArray(frameSize)
        row = 0

        // A Y plane larger than width*height carries row padding, so rows are copied one at a time
        // from yRowStride offsets.
        if (y.size > frameSize) {
            while (row < height) {
                System.arraycopy(y, row * yRowStride, yBytes, row * width, width)
                row++
            }
        } else {
            System.arraycopy(y, 0, yBytes, 0, frameSize)
        }
        // Pixel stride 1 means the plane holds only U samples, width/2 per row. Otherwise each row
        // is read width bytes wide.
        rowWidth = if (uPixelStride == 1) width / 2 else width
        // Simplifies to u.size - uRowStride*(height/2 - 1), the length of the last row, which has
        // no trailing padding. For example, width 640, uRowStride 704 and u.size 168895 give p =
        // 639.
        val p = rowWidth - (uRowStride * (height / 2 - 1) + rowWidth - u.size)


        val uBytes = ByteArray(rowWidth * (height / 2 - 1) + p)
        row = 0
        if (u.size > uBytes.size) {
            while (row < height / 2) {
                if (row == height / 2 - 1) {
                    System.arraycopy(u, row * uRowStride, uBytes, row * rowWidth, p)
                } else {
                    System.arraycopy(u, row * uRowStride, uBytes, row * rowWidth, rowWidth)
                }
                row++
            }
        } else {
            System.arraycopy(u, 0, uBytes, 0, rowWidth * (height / 2 - 1) + p)
        }




        rowWidth = if (vPixelStride == 1) width / 2 else width
        val p1 = rowWidth - (vRowStride * (height / 2 - 1) + rowWidth - v.size)

        val vBytes = ByteArray(rowWidth * (height / 2 - 1) + p1)
        row = 0
        if (v.size > vBytes.size) {
            while (row < height / 2) {
                if (row == height / 2 - 1) {
                    System.arraycopy(v, row * vRowStride, vBytes, row * rowWidth, p1)
                } else {
                    System.arraycopy(v, row * vRowStride, vBytes, row * rowWidth, rowWidth)
                }
                row++
            }
        } else {
            System.arraycopy(v, 0, vBytes, 0, rowWidth * (height / 2 - 1) + p1)
        }


        // At a Y-to-U size ratio of 2, the V plane is taken as already interleaved chroma and
        // placed directly after Y.
        if (y.size / u.size == 2) {
            System.arraycopy(yBytes, 0, nv21, 0, yBytes.size)
            System.arraycopy(vBytes, 0, nv21, yBytes.size, vBytes.size)
        }

        // Ratio 4 means quarter-size planar chroma, such as 307200 Y bytes against 76800 U bytes
        // at 640x480, and nv21 must hold all three de-padded planes. For any other ratio, nv21
        // comes back unchanged.
        if (y.size / u.size == 4) {
            System.arraycopy(yBytes, 0, nv21, 0, yBytes.size)
            var i = 0
            var j = 0
            // Interleave the de-padded V and U after the Y plane
            for(index in yBytes.size until uBytes.size + yBytes.size + vBytes.size step 2)
            {
                nv21[index] = vBytes[i++]
                nv21[index + 1] = uBytes[j++]

            }
        }
        return nv21
    }

    fun getBitmapImageFromYUV(data: ByteArray, width: Int, height: Int): Bitmap {
        val yuvimage = YuvImage(data, ImageFormat.NV21, width, height, null)
        val baos = ByteArrayOutputStream()
        // The whole frame is encoded at fixed quality 80, and decoding with RGB_565 stores two
        // bytes per pixel.
        yuvimage.compressToJpeg(Rect(0, 0, width, height), 80, baos)
        val jdata = baos.toByteArray()
        val bitmapFactoryOptions = BitmapFactory.Options()
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeByteArray(jdata, 0, jdata.size, bitmapFactoryOptions)

    }
}
