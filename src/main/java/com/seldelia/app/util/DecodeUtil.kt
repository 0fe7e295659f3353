/*
 * Turns a Bitmap into a DecodeResult, either by reading a QR code with ZXing or by passing the
 * image to a native decoder tagged TYPE_LB. decodeQR converts the pixels to luminance, binarizes
 * them and returns the text with up to three result points. decodeLB tries the original image,
 * then a left-right mirrored copy, then a top-bottom one, and hands the first usable array and its
 * image to handleData. handleData runs AnayDecodeData and wraps the resulting bitmap and text, or
 * its error data. The lazily built native decoder is the only shared state.
 */
package com.seldelia.app.util

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.util.Log
import com.RenviRia.DataPreProcess
import com.google.zxing.Binarizer
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lpcode.CodeDecJni
import com.seldelia.app.SeldeliaApplication
import com.seldelia.app.bean.DecodeResult
import com.seldelia.app.bean.LBResult
import com.seldelia.app.bean.TYPE_LB
import com.seldelia.app.bean.TYPE_QR
import java.io.ByteArrayOutputStream

object DecodeUtil {
    /**
     * Built on first use and reused by every decodeLB call.
     */
    private val codeDecJni by lazy {
        CodeDecJni()
    }

    /**
     * 二维码识别
     */
    fun decodeQR(bitmap: Bitmap): DecodeResult {
        val qrCodeReader = QRCodeReader()
        //先把生成的Bitmap像素转换成int型
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) //得到bitmap中的像素数组
        //得到binaryBitmap的灰度数据
        val source: LuminanceSource = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // HybridBinarizer thresholds each block locally, which copes with uneven lighting better
        // than one global cutoff.
        val binarizer: Binarizer = HybridBinarizer(source)
        val binaryBitmap = BinaryBitmap(binarizer)
        val points = mutableListOf<Point>()
        // Any decode failure, such as ZXing finding no code, lands in the catch and gives empty
        // text with an empty points list.
        val text = try {
            //解析二维码
            val result: Result = qrCodeReader.decode(binaryBitmap)
            // Only the first three result points are kept, and null entries are skipped below, so
            // the list may hold fewer than three points.
            val pos = if (result.resultPoints.size > 3){
                result.resultPoints.copyOf(3)
            }else{
                result.resultPoints
            }

            pos.forEach {
                if (null != it){
                    points.add(Point(it.x.toInt(),it.y.toInt()))
                }
            }
            Log.d("qr_code", result.text)
            result.text
        } catch (e: Exception) {
            Log.d("qr_code", e.toString())
            ""
        }
        return DecodeResult(TYPE_QR, text, points)
    }

    /**
     * 手机码识别
     */
    fun decodeLB(bitmap: Bitmap): DecodeResult {
        try {
            var decoded = codeDecJni.decode(bitmap)
            var bm: Bitmap? = bitmap
            // A null result from the first attempt returns at once, without trying the mirrored
            // images.
            if (decoded == null) {
                Log.d("SeldeliaRepository", "lbCode: null")
                return DecodeResult(TYPE_LB, null, null)
            }
            // A null or empty slot 0 counts as a miss. Only then are mirrored copies tried, and
            // both are built from the unmirrored bitmap.
            if (decoded[0] == null || decoded[0].toString()
                    .isNullOrEmpty()
            ) {
                //左右镜像
                bm = lrMirror(bitmap)
                decoded = codeDecJni.decode(bm)
                if (decoded[0] == null || decoded[0].toString()
                        .isNullOrEmpty()
                ) {
                    //上下镜像
                    bm = tbMirror(bitmap)
                    decoded = codeDecJni.decode(bm)
                    if (decoded[0] != null) {
                        return handleData(decoded, bm)
                    } else {
                        Log.d("SeldeliaRepository", "lbCode: null")
                        return DecodeResult(TYPE_LB, null, null)
                    }
                }
                // The left-right copy succeeded, so that copy, not the original, is passed on with
                // its array.
                return handleData(decoded, bm)
            }
            return handleData(decoded, bm)
        } catch (e: Exception) {
            // Any exception thrown while decoding or processing ends the attempt with the text
            // "finish" instead of null.
            return DecodeResult(TYPE_LB, "finish", null)
        }
    }

    private fun handleData(decoded: Array<Any?>, bm: Bitmap?): DecodeResult {
        // The mirror helpers give null for a recycled bitmap, and that case ends here with an
        // empty result.
        if (bm == null) {
            return DecodeResult(TYPE_LB, null, null)
        }
        // Slot 2 must be an IntArray and slot 1 a ByteArray. Any other type throws, and decodeLB
        // turns that into the "finish" result.
        val cornerData = decoded[2] as IntArray
        val stringBuffer = StringBuffer()
        // Each int is appended in decimal with no separator, so [12, 3, 45] becomes "12345".
        for (b in cornerData) {
            stringBuffer.append(b)
        }
        //  AnayDecodeData  获取二进制图片
        SeldeliaApplication.setLBData(stringBuffer.toString())
        val dataProcess = DataPreProcess()
        val dc = dataProcess.AnayDecodeData(
            cornerData,
            decoded[1] as ByteArray, bm, bm.getWidth(), bm.getHeight()
        )
        // Only ret == 1 yields an LBResult. Any other value returns erData as the payload.
        if (dc.ret == 1) {
            val result1: Bitmap? = dc.retBmp
            if (result1 != null) {
                val lbResult = LBResult(
                    bitmap = result1, text = dc.strRet
                )
                Log.d("SeldeliaRepository", "lbCode: $lbResult")
                return DecodeResult(TYPE_LB, lbResult, null)
            } else {
                Log.d("SeldeliaRepository", "lbCode: null")
                return DecodeResult(TYPE_LB, null, null)
            }
        } else {
            Log.d("SeldeliaRepository", "lbCode: " + dc.erData)
            return DecodeResult(TYPE_LB, dc.erData, null)
        }
    }

    /**
     * 左右镜像
     */
    private fun lrMirror(oldBitmap: Bitmap): Bitmap? {
        val width = oldBitmap.width
        val height = oldBitmap.height
        //镜像
        val matrix = Matrix()
        // Negating x flips the image, and createBitmap shifts the mapped area back so that the
        // copy keeps the same width and height.
        matrix.postScale(-1f, 1f)
        return if (oldBitmap.isRecycled) {
            null
        } else {
            Bitmap.createBitmap(oldBitmap, 0, 0, width, height, matrix, true)
        }
    }

    /**
     * 上下镜像
     */
    private fun tbMirror(oldBitmap: Bitmap): Bitmap? {
        val width = oldBitmap.width
        val height = oldBitmap.height
        //镜像
        val matrix = Matrix()
        // Same as lrMirror but with y negated, giving an upside-down copy.
        matrix.postScale(1f, -1f)
        return if (oldBitmap.isRecycled) {
            null
        } else {
            Bitmap.createBitmap(oldBitmap, 0, 0, width, height, matrix, true)
        }
    }

    /**
     * 图片-base64
     */
    fun createBase64File(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        // Quality 100 is the highest JPEG setting. The bytes are then turned into a Base64 string.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        return Base64.encodeBytes(outputStream.toByteArray())
    }
}
