/*
 * Maps a locale and a numeric index to a mipmap drawable and shows it in an image view. It also
 * offers a dp-to-pixel conversion, a nearest-neighbour byte-array downscale and a PNG save into
 * the app's external pictures folder. setImageGif and setImagePng read SeldeliaApplication.LOCAL
 * on every call and pass a set letter plus the index to setPicId, which holds all four lookup
 * tables. The other helpers stand alone and share no state.
 */
package com.seldelia.app.util

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import android.text.TextUtils
import android.widget.ImageView
import com.seldelia.app.R
import com.seldelia.app.SeldeliaApplication
import pl.droidsonroids.gif.GifImageView
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Image ids are chosen by SeldeliaApplication.LOCAL: "zh" uses the a set, "ko" the c set, "ja" the d
 * set, and any other value the b set.
 */
object ImageUtil {


    /**
     * Works like setImagePng but for a GifImageView; because LOCAL is read on each call, a change
     * to it shows on the next call.
     */
    fun setImageGif(count: Int, gifImageView: GifImageView) {
        when {
            TextUtils.equals(SeldeliaApplication.LOCAL, "zh") -> {
                gifImageView.setImageResource(setPicId("a", count))
            }
            TextUtils.equals(SeldeliaApplication.LOCAL, "ko") -> {
                gifImageView.setImageResource(setPicId("c", count))
            }
            TextUtils.equals(SeldeliaApplication.LOCAL, "ja") -> {
                gifImageView.setImageResource(setPicId("d", count))
            }
            else -> {
                gifImageView.setImageResource(setPicId("b", count))
            }
        }

    }


    fun setImagePng(count: Int, gifImageView: ImageView) {
        when {
            TextUtils.equals(SeldeliaApplication.LOCAL, "zh") -> {
                gifImageView.setImageResource(setPicId("a", count))
            }
            TextUtils.equals(SeldeliaApplication.LOCAL, "ko") -> {
                gifImageView.setImageResource(setPicId("c", count))
            }
            TextUtils.equals(SeldeliaApplication.LOCAL, "ja") -> {
                gifImageView.setImageResource(setPicId("d", count))
            }
            else -> {
                gifImageView.setImageResource(setPicId("b", count))
            }
        }
    }

    /**
     * Returns the resource id of entry id in set name; any name other than "a", "c" or "d" falls
     * to the b set. Ids 12, 14 and 15, and anything outside 1 to 37, give 0. Ids 31 and 32 resolve
     * to the a-set images in all four sets, so count 31 with set "d" yields R.mipmap.a31.
     */
    private fun setPicId(name: String, id: Int): Int {
        if (TextUtils.equals(name, "d"))
            return when (id) {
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
                31 -> R.mipmap.a31
                32 -> R.mipmap.a32
                33 -> R.mipmap.d33
                34 -> R.mipmap.d34
                35 -> R.mipmap.d35
                36 -> R.mipmap.d36
                37 -> R.mipmap.d37
                else -> 0
            }
        else if (TextUtils.equals(name, "c"))
            return when (id) {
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
        else if (TextUtils.equals(name, "a"))
            return when (id) {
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
        else
            return when (id) {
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


    /**
     * Returns false both when the file is absent and when exists() throws, for example with a
     * SecurityException; only a check that succeeds and finds the file gives true.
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

    fun dip2px(context: Context, dpValue: Float): Int {
        val scale: Float = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest pixel: with density 2.75, 10 dp gives
        // 27.5 + 0.5 = 28.0, so 28 px, where plain truncation of a value like 27.9 would drop to
        // 27.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Downscales a one-byte-per-pixel image by n in each direction by keeping the top-left byte of
     * every n by n block, with no averaging. Integer division drops leftover columns and rows, so
     * 641 by 481 with n = 2 gives 320 by 240. An n of 0 throws ArithmeticException, and a null
     * image returns null.
     */
    fun scaleImg(img: ByteArray?, n: Int, inputWidth: Int, inputHeight: Int): ByteArray? {
        if (img == null) return null

        val newWidth = inputWidth / n
        val newHeight = inputHeight / n
        val newImg = ByteArray(newWidth * newHeight)

        //像素抽取
        //遍历每一行的每一个column
        for (row in 0 until newHeight) {
            // Offset of the first byte of source row row*n; with inputWidth 640 and n = 2, output
            // row 1 starts at 1280, and its column 3 then reads byte 1286.
            val origin = row * n * inputWidth
            for (column in 0 until newWidth) {
                newImg[row * newWidth + column] = img[origin + column * n]
            }
        }
        return newImg
    }

    fun saveBitmap(context: Context, picName: String?, bm: Bitmap?) {
        if (bm == null) return
        // The app-specific external pictures folder needs no storage permission; an existing file
        // of the same name is deleted first so that the new image replaces it.
        val f = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), picName)
        if (f.exists()) {
            f.delete()
        }
        try {
            val out = FileOutputStream(f)
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
        } catch (e: FileNotFoundException) {
            // Write failures are only logged; the caller gets no signal that the file was not
            // written.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
