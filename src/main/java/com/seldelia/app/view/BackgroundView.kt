/*
 * Stacks three images from layout_backgroun and gives the top and bottom ones the full screen
 * width, with heights that keep each bitmap's aspect ratio. The middle image keeps the sizing from
 * the layout XML. It reads ScreenUtils.screenPoint during construction, so
 * ScreenUtils.getScreenSize(context) must already have run.
 */
package com.seldelia.app.view

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.seldelia.app.R
import com.seldelia.app.util.ScreenUtils

class BackgroundView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val mWidth: Int = ScreenUtils.screenPoint.x
    private val image1: ImageView
    private val image2: ImageView
    private val image3: ImageView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_backgroun, this)
        image1 = view.findViewById(R.id.iv_top)
        image2 = view.findViewById(R.id.iv_mid)
        image3 = view.findViewById(R.id.iv_bottom)

        val bitmap1 = BitmapFactory.decodeResource(resources, R.mipmap.a2_1)
        val bitmap3 = BitmapFactory.decodeResource(resources, R.mipmap.a2_3)

        //按比例缩放
        val newHeight1 = bitmap1!!.height * mWidth / bitmap1.width
        // Both heights multiply before dividing to keep integer precision. For example, a 750×400
        // bitmap at width 1080 gets 400 × 1080 / 750 = 576.
        val newHeight3 = bitmap3!!.height * mWidth / bitmap3.width

        val layoutParams1 = LinearLayout.LayoutParams(mWidth, newHeight1)
        val layoutParams3 = LinearLayout.LayoutParams(mWidth, newHeight3)
        image1.layoutParams = layoutParams1
        image3.layoutParams = layoutParams3

    }

    /**
     * These report the bottom image's offset and height, which stay 0 until layout has run.
     */
    fun getMTop() = image3.top

    fun getMHeight() = image3.height


    //设置背景图
    fun setLan(language: String) {
        // Only the top image changes, and unmatched codes leave it as it is. Its height stays the
        // one computed from a2_1.
        when (language) {
            "zh" -> {
                image1.setImageResource(R.mipmap.a2_1)
            }

            "ko" -> {
                image1.setImageResource(R.mipmap.c2_1)
            }

            "ja" -> {
                image1.setImageResource(R.mipmap.d2_1)
            }

            "en" -> {
                image1.setImageResource(R.mipmap.b2_1)
            }
        }
    }
}
