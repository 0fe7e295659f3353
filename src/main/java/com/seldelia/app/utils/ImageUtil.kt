/*
 * Maps a numeric step (count) and the app-wide locale string to a mipmap drawable, then applies it
 * to a GIF view, a plain ImageView or a RelativeLayout background, with the private setPicId as
 * the one lookup table. The locale is read from SeldeliaApplication.LOCAL on every call, so a
 * change there takes effect on the next call. The object also holds small helpers: a dp-to-pixel
 * converter, a file-existence check and a byte-array downsampler that keeps one sample from each n
 * by n block.
 */
package com.seldelia.app.utils

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import com.seldelia.app.SeldeliaApplication
import com.seldelia.app.R
import java.io.File
import pl.droidsonroids.gif.GifImageView

/**
 * Picks an image set by SeldeliaApplication.LOCAL: "zh" uses prefix a, "ko" uses c, "ja" uses d,
 * and any other value, including null or empty, uses b.
 */
object ImageUtil {

    /**
     * Picks the prefix from the locale and lets setPicId turn count into a resource ID.
     * TextUtils.equals accepts a null LOCAL without throwing. The result goes straight to
     * setImageResource, even when setPicId returns 0 for an unknown count.
     */
    fun setImageGif(count: Int, mGifImageView: GifImageView) {
        val picID: Int
        val local = SeldeliaApplication.LOCAL
        picID = if (TextUtils.equals(local, "zh")) {
            setPicId("a", count)
        } else if (TextUtils.equals(local, "ko")) {
            setPicId("c", count)
        } else if (TextUtils.equals(local, "ja")) {
            setPicId("d", count)
        } else {
            setPicId("b", count)
        }
        mGifImageView.setImageResource(picID)
    }

    /**
     * Uses the count-2 image of each set, so for any locale it shows the same resource that
     * setPicId(prefix, 2) would return.
     */
    fun setBackground(relativeLayout: RelativeLayout) {
        val local = SeldeliaApplication.LOCAL
        if (TextUtils.equals(local, "zh")) {
            relativeLayout.setBackgroundResource(R.mipmap.a2)
        } else if (TextUtils.equals(local, "ko")) {
            relativeLayout.setBackgroundResource(R.mipmap.c2)
        } else if (TextUtils.equals(local, "ja")) {
            relativeLayout.setBackgroundResource(R.mipmap.d2)
        } else {
            relativeLayout.setBackgroundResource(R.mipmap.b2)
        }
    }

    /**
     * Uses the same locale-to-prefix chain as setImageGif, applied to any ImageView. When adding a
     * locale, keep this chain, setImageGif and setBackground in step.
     */
    fun setImagePng(count: Int, mGifImageView: ImageView) {
        val picID: Int
        val local = SeldeliaApplication.LOCAL
        picID = if (TextUtils.equals(local, "zh")) {
            setPicId("a", count)
        } else if (TextUtils.equals(local, "ko")) {
            setPicId("c", count)
        } else if (TextUtils.equals(local, "ja")) {
            setPicId("d", count)
        } else {
            setPicId("b", count)
        }
        mGifImageView.setImageResource(picID)
    }

    /**
     * 设置资源
     */
    private fun setPicId(str: String, count: Int): Int {
        // Any prefix that is not a, c or d falls to the final branch, so it behaves exactly like
        // b.
        var picID: Int
        if (TextUtils.equals(str, "a")) {
            // Counts 12, 14 and 15 have no entry, so they return 0, as does anything outside 1 to
            // 37. For example, count 14 gives 0 while 13 gives R.mipmap.a13.
            picID = when (count) {
                1 -> R.mipmap.a1
                2 -> R.mipmap.a2
                3 -> R.mipmap.a3
                4 -> R.mipmap.a4
                5 -> R.mipmap.a5
                6 -> R.mipmap.a6
                7 -> R.mipmap.a7
                8 -> R.mipmap.a8
                9 -> R.mipmap.a9
                10 -> R.mipmap.a10
                11 -> R.mipmap.a11
                13 -> R.mipmap.a13
                16 -> R.mipmap.a16
                17 -> R.mipmap.a17
                18 -> R.mipmap.a18
                19 -> R.mipmap.a19
                20 -> R.mipmap.a20
                21 -> R.mipmap.a21
                22 -> R.mipmap.a22
                23 -> R.mipmap.a23
                24 -> R.mipmap.a24
                25 -> R.mipmap.a25
                26 -> R.mipmap.a26
                27 -> R.mipmap.a27
                28 -> R.mipmap.a28
                29 -> R.mipmap.a29
                30 -> R.mipmap.a30
                31 -> R.mipmap.a31
                32 -> R.mipmap.a32
                33 -> R.mipmap.a33
                34 -> R.mipmap.a34
                35 -> R.mipmap.a35
                36 -> R.mipmap.a36
                37 -> R.mipmap.a37
                else -> 0
            }
        } else if (TextUtils.equals(str, "d")) {
            picID = when (count) {
                1 -> R.mipmap.d1
                2 -> R.mipmap.d2
                3 -> R.mipmap.d3
                4 -> R.mipmap.d4
                5 -> R.mipmap.d5
                6 -> R.mipmap.d6
                7 -> R.mipmap.d7
                8 -> R.mipmap.d8
                9 -> R.mipmap.d9
                10 -> R.mipmap.d10
                11 -> R.mipmap.d11
                13 -> R.mipmap.d13
                16 -> R.mipmap.d16
                17 -> R.mipmap.d17
                18 -> R.mipmap.d18
                19 -> R.mipmap.d19
                20 -> R.mipmap.d20
                21 -> R.mipmap.d21
                22 -> R.mipmap.d22
                23 -> R.mipmap.d23
                24 -> R.mipmap.d24
                25 -> R.mipmap.d25
                26 -> R.mipmap.d26
                27 -> R.mipmap.d27
                28 -> R.mipmap.d28
                29 -> R.mipmap.d29
                30 -> R.mipmap.d30
                // Counts 31 and 32 resolve to R.mipmap.a31 and a32 here, the same IDs the a set
                // returns. The c and b sets do the same.
                31 -> R.mipmap.a31
                32 -> R.mipmap.a32
                33 -> R.mipmap.d33
                34 -> R.mipmap.d34
                35 -> R.mipmap.d35
                36 -> R.mipmap.d36
                37 -> R.mipmap.d37
                else -> 0
            }
        } else if (TextUtils.equals(str, "c")) {
            picID = when (count) {
                1 -> R.mipmap.c1
                2 -> R.mipmap.c2
                3 -> R.mipmap.c3
                4 -> R.mipmap.c4
                5 -> R.mipmap.c5
                6 -> R.mipmap.c6
                7 -> R.mipmap.c7
                8 -> R.mipmap.c8
                9 -> R.mipmap.c9
                10 -> R.mipmap.c10
                11 -> R.mipmap.c11
                13 -> R.mipmap.c13
                16 -> R.mipmap.c16
                17 -> R.mipmap.c17
                18 -> R.mipmap.c18
                19 -> R.mipmap.c19
                20 -> R.mipmap.c20
                21 -> R.mipmap.c21
                22 -> R.mipmap.c22
                23 -> R.mipmap.c23
                24 -> R.mipmap.c24
                25 -> R.mipmap.c25
                26 -> R.mipmap.c26
                27 -> R.mipmap.c27
                28 -> R.mipmap.c28
                29 -> R.mipmap.c29
                30 -> R.mipmap.c30
                31 -> R.mipmap.a31
                32 -> R.mipmap.a32
                33 -> R.mipmap.c33
                34 -> R.mipmap.c34
                35 -> R.mipmap.c35
                36 -> R.mipmap.c36
                37 -> R.mipmap.c37

                else -> 0
            }
        } else {
            picID = when (count) {
                1 -> R.mipmap.b1
                2 -> R.mipmap.b2
                3 -> R.mipmap.b3
                4 -> R.mipmap.b4
                5 -> R.mipmap.b5
                6 -> R.mipmap.b6
                7 -> R.mipmap.b7
                8 -> R.mipmap.b8
                9 -> R.mipmap.b9
                10 -> R.mipmap.b10
                11 -> R.mipmap.b11
                13 -> R.mipmap.b13
                16 -> R.mipmap.b16
                17 -> R.mipmap.b17
                18 -> R.mipmap.b18
                19 -> R.mipmap.b19
                20 -> R.mipmap.b20
                21 -> R.mipmap.b21
                22 -> R.mipmap.b22
                23 -> R.mipmap.b23
                24 -> R.mipmap.b24
                25 -> R.mipmap.b25
                26 -> R.mipmap.b26
                27 -> R.mipmap.b27
                28 -> R.mipmap.b28
                29 -> R.mipmap.b29
                30 -> R.mipmap.b30
                31 -> R.mipmap.a31
                32 -> R.mipmap.a32
                33 -> R.mipmap.b33
                34 -> R.mipmap.b34
                35 -> R.mipmap.b35
                36 -> R.mipmap.b36
                37 -> R.mipmap.b37
                else -> 0
            }
        }
        // Returns 0 when count has no entry, and callers pass this value straight to
        // setImageResource.
        return picID
    }

    /**
     * Reports true only when exists() returns true without throwing. A missing file, or any
     * exception from the check such as a SecurityException, yields false.
     */
    private fun fileIsExists(f: File): Boolean {
        try {
            if (!f.exists()) {
                return false
            }
        } catch (e: Exception) {
            return false
        }

        return true
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        // density is the display scale relative to the 160 dpi baseline.
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before the truncating toInt rounds positive results to the nearest integer.
        // For example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0, so 8 px.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Downsamples a one-byte-per-pixel image by keeping the top-left sample of each n by n block.
     * Integer division drops trailing columns or rows that do not fill a whole block, and n of 0
     * throws ArithmeticException.
     */
    fun scaleImg(img: ByteArray?, n: Int, inputWidth: Int, inputHeight: Int): ByteArray? {
        if (img == null) return null
        val newWidth = inputWidth / n
        val newHeight = inputHeight / n
        val outputImg = ByteArray(newWidth * newHeight)
        var xIndex: Int
        var yIndex: Int
        for (yRow in 0 until newHeight) {
            // Offset of input row yRow*n. With inputWidth 640 and n 2, output row 3 reads from
            // input offset 3*2*640 = 3840.
            val yIndex0 = yRow * n * inputWidth
            // Start of the matching row in the packed output, which is newWidth bytes wide.
            val yIndex1 = yRow * newWidth
            for (xCol in 0 until newWidth) {
                xIndex = xCol * n
                yIndex = yIndex0 + xIndex
                // Output (xCol, yRow) takes input (xCol*n, yRow*n). Continuing the example, xCol 5
                // reads offset 3840 + 10 = 3850.
                outputImg[yIndex1 + xCol] = img[yIndex]
            }
        }
        return outputImg
    }
}
