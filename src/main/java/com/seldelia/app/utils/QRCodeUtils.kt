package com.seldelia.app.utils

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.qrcode.QRCodeReader

object QRCodeUtils {

    /**
     * Returns null when no QR code is found or decoding throws, since every exception is
     * swallowed. The whole bitmap is copied into an int array of width × height entries.
     */
    fun decodeQR(bitmap: Bitmap): String? {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val source = RGBLuminanceSource(width, height, pixels)
        val bitmap1 = BinaryBitmap(GlobalHistogramBinarizer(source))
        val qrCodeReader = QRCodeReader()
        var decode: Result? = null
        try {
            decode = qrCodeReader.decode(bitmap1)
        } catch (e: Exception) {
        }

        return if (decode != null)
            decode.text
        else null

    }
}
