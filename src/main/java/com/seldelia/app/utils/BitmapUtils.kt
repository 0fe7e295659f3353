/*
 * Provides camera-frame helpers: converting NV21 bytes into a Bitmap through an in-memory JPEG,
 * and choosing a size from a list of candidates.
 */
package com.seldelia.app.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.Size

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Collections

object BitmapUtils {

    /**
     * 将nv21格式的图片数据转换为bitmap对象
     */
    fun nv21ToBitmap(nv21: ByteArray, width: Int, height: Int): Bitmap {
        // The frame is compressed to JPEG at quality 100 over the full width-by-height rectangle
        // and then decoded. The result therefore passes through one lossy encode and decode.
        val yuv = YuvImage(nv21, ImageFormat.NV21, width, height, null)
        val out = ByteArrayOutputStream()
        yuv.compressToJpeg(Rect(0, 0, width, height), 100, out)
        val bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
        try {
            out.flush()
            out.close()
        }catch (e: IOException){
            e.printStackTrace()
        }
        return bitmap
    }


    /**
     * 获取最好的尺寸大小
     */
    fun getBestSizes(sizeList: List<Size>): Size{
        val canvas =  Canvas()

        val maxW = canvas.getMaximumBitmapWidth()
        val maxH = canvas.getMaximumBitmapHeight()

        val bigSameRatioSize = mutableListOf<Size>()

        val notBigSameRatioSize = mutableListOf<Size>()

        val bigSize = mutableListOf<Size>()

        val notBigSize = mutableListOf<Size>()

        val sizeListItr = sizeList.listIterator()
        while (sizeListItr.hasNext()){
            val size = sizeListItr.next()

            val mW = size.width
            val mH = size.height

            // 短边大于1080且不超过最大位图尺寸的算作大尺寸，其余都归入非大尺寸
            if (mW <= maxW && mH <= maxH && mH.coerceAtMost(mW) > 1080){
                if (ratio(mW, mH)){
                    bigSameRatioSize.add(size)
                }

                bigSize.add(size)
            }else{
                if (ratio(mW, mH)){
                    notBigSameRatioSize.add(size)
                }

                notBigSize.add(size)
            }
        }

        // Order of preference: the smallest big 16:9 or 4:3 size by CompareSizesByArea, then the
        // largest non-big size with those ratios, then the smallest big size, then the largest of
        // the rest. An empty sizeList ends at Collections.max on an empty list, which throws
        // NoSuchElementException.
        return if (bigSameRatioSize.size > 0){
            Collections.min(bigSameRatioSize, CompareSizesByArea())
        }else if (notBigSameRatioSize.size > 0){
            Collections.max(notBigSameRatioSize, CompareSizesByArea())
        }else if (bigSize.size > 0){
            Collections.min(bigSize, CompareSizesByArea())
        }else {
            Collections.max(notBigSize, CompareSizesByArea())
        }
    }

    fun ratio(width: Int, height: Int): Boolean{
        // The comparison uses exact doubles. 1920/1080 gives the same double as 16.0/9.0, so it
        // matches, but 1920x1081 does not. A height of 0 yields Infinity or NaN, which returns
        // false.
        val ratio = width.toDouble() / height.toDouble()
        return (ratio == 16.0 / 9.0 || ratio == 4.0 / 3.0)
    }

}
