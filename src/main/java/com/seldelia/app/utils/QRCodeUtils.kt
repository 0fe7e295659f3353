/*
 * Decodes one QR code from a Bitmap with ZXing. The ARGB pixels become a luminance source, a
 * global histogram binarizer turns that into black and white, and QRCodeReader reads the result.
 */
package com.seldelia.app.utils

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.qrcode.QRCodeReader

object QRCodeUtils {

    fun decodeQR(bitmap: Bitmap): String? {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val source = RGBLuminanceSource(width, height, pixels)
        val binaryBitmap = BinaryBitmap(GlobalHistogramBinarizer(source))
        val qrCodeReader = QRCodeReader()
        var result: Result? = null
        try {
            // Any decode failure, such as no code found or a checksum or format error, is
            // swallowed, so the method returns null.
            result = qrCodeReader.decode(binaryBitmap)
        } catch (e: Exception) {
        }

        return if (result != null)
            result.text
        else null

    }
}
