/*
 * Dims everything outside a square frame with translucent black and fills the frame's corners
 * outside quarter circles, so the clear area looks rounded. Inside the frame it draws bg_pic,
 * centered, with bg_pic_1 fading over it in a loop. setSize supplies the frame side in pixels;
 * until then onDraw draws nothing and no scaling happens. Two ValueAnimators take turns through
 * the main-thread handler: each fade lasts 500 ms, writes bgPic1Alpha and invalidates, then its
 * end listener posts the opposite fade 1000 ms later. Source bitmaps are decoded once and scaled
 * copies are cached by size. Detach recycles all of them, and a reattach reloads them.
 */
package com.seldelia.app.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.seldelia.app.R

class MaskView(private val context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Translucent black ARGB paint shared by the four dimming rectangles and the four corner
        // fills.
        color = 0x60000000
    }
    /**
     * Frame side in pixels, set by setSize. onDraw also uses it as the frame's distance from the
     * top of the view.
     */
    private var mFrameLength = 0
    /**
     * Bound to the main looper so the delayed fade callbacks run on the UI thread, where
     * invalidate may be called.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var bgPicBitmap: Bitmap? = null
    private var bgPic1Bitmap: Bitmap? = null
    private var scaledBgPicBitmap: Bitmap? = null
    private var scaledBgPic1Bitmap: Bitmap? = null
    /**
     * Current overlay alpha, from 0 to 255. The fade animators write it and onDraw reads it.
     */
    private var bgPic1Alpha = 0
    private var fadeAnimator: ValueAnimator? = null
    private var frameRect: RectF? = null
    private var isSetSize = false

    companion object {
        private const val CORNER_RADIUS = 20f // 圆角半径
    }

    /**
     * The fade loop starts at construction rather than on attach; only a reattach after a detach
     * starts it again.
     */
    init {
        loadBitmaps()
        startImageAnimation()
    }


    private fun loadBitmaps() {
        // A failed decode is printed and swallowed. A field left null simply skips that image
        // during scaling and drawing.
        try {
            bgPicBitmap = BitmapFactory.decodeResource(resources, R.mipmap.bg_pic)
            bgPic1Bitmap = BitmapFactory.decodeResource(resources, R.mipmap.bg_pic_1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startImageAnimation() {
        fadeInPic1()
    }

    // 淡入淡出动画：先淡入再延迟后淡出
    private fun fadeInPic1() {
        // Only one animator reference is kept. Cancelling the previous one first stops two fades
        // from writing bgPic1Alpha at the same time.
        fadeAnimator?.cancel()
        fadeAnimator = ValueAnimator.ofInt(0, 255).apply {
            duration = 500 // 淡入时间
            addUpdateListener {
                bgPic1Alpha = it.animatedValue as Int
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    handler.postDelayed({ fadeOutPic1() }, 1000) // 停留1秒后淡出
                }
            })
            start()
        }
    }

    // 淡出动画
    private fun fadeOutPic1() {
        fadeAnimator?.cancel()
        fadeAnimator = ValueAnimator.ofInt(255, 0).apply {
            duration = 500 // 淡出时间
            addUpdateListener {
                bgPic1Alpha = it.animatedValue as Int
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    handler.postDelayed({ fadeInPic1() }, 1000) // 停留1秒后再次淡入
                }
            })
            start()
        }
    }

    private fun updateScaledBitmaps() {
        // Called from setSize and from every onDraw. The size comparisons below make repeat calls
        // cheap when nothing has changed.
        if (!isSetSize || mFrameLength == 0) return

        val targetBgWidth = mFrameLength
        // Integer arithmetic, so a 600 px frame gives a 600 × 321 target.
        val targetBgHeight = targetBgWidth * 121 / 226

        // 缩放pic1（居中显示）
        bgPicBitmap?.let { bitmap ->
            val needScale = scaledBgPicBitmap?.let {
                it.width != targetBgWidth || it.height != targetBgHeight
            } ?: true

            // With no cached copy, needScale defaults to true. An existing copy is recycled and
            // replaced only when its size no longer matches the target.
            if (needScale) {
                scaledBgPicBitmap?.recycle()
                scaledBgPicBitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    targetBgWidth,
                    targetBgHeight,
                    true
                )
            }
        }

        // 缩放pic1-1（同样的尺寸）
        bgPic1Bitmap?.let { bitmap ->
            val needScale = scaledBgPic1Bitmap?.let {
                it.width != targetBgWidth || it.height != targetBgHeight
            } ?: true

            if (needScale) {
                scaledBgPic1Bitmap?.recycle()
                scaledBgPic1Bitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    targetBgWidth,
                    targetBgHeight,
                    true
                )
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (!isSetSize) {
            return
        }

        if (canvas != null) {
            // Example: width 1080 and frame 600 give left 240, top 600, right 840 and bottom 1200.
            // The four rectangles cover the areas above, left of, right of and below that square.
            val frameSize = mFrameLength
            // 框位置
            val left = (width - frameSize) / 2f
            val top = mFrameLength.toFloat()
            val right = left + frameSize
            val bottom = top + frameSize

            // 半透明背景
            canvas.drawRect(0f, 0f, width.toFloat(), top, mPaint)
            canvas.drawRect(0f, top, left, bottom, mPaint)
            canvas.drawRect(right, top, width.toFloat(), bottom, mPaint)
            canvas.drawRect(0f, bottom, width.toFloat(), height.toFloat(), mPaint)

            // 四个角的计算
            val innerLeft = left + CORNER_RADIUS
            val innerTop = top + CORNER_RADIUS
            val innerRight = right - CORNER_RADIUS
            val innerBottom = bottom - CORNER_RADIUS

            // 左上角圆角部分
            val topLeftPath = Path()
            val topLeftCircle = Path()
            topLeftPath.addRect(left, top, innerLeft, innerTop, Path.Direction.CCW) // 逆时针
            topLeftCircle.addCircle(innerLeft, innerTop, CORNER_RADIUS, Path.Direction.CCW) // 逆时针
            topLeftPath.op(topLeftCircle, Path.Op.DIFFERENCE)
            canvas.drawPath(topLeftPath, mPaint)

            // 右上角圆角部分
            val topRightPath = Path()
            val topRightCircle = Path()
            topRightPath.addRect(innerRight, top, right, innerTop, Path.Direction.CCW) // 逆时针
            topRightCircle.addCircle(innerRight, innerTop, CORNER_RADIUS, Path.Direction.CCW) // 逆时针
            topRightPath.op(topRightCircle, Path.Op.DIFFERENCE)
            canvas.drawPath(topRightPath, mPaint)

            // 左下角圆角部分
            val bottomLeftPath = Path()
            val bottomLeftCircle = Path()
            bottomLeftPath.addRect(left, innerBottom, innerLeft, bottom, Path.Direction.CCW) // 逆时针
            bottomLeftCircle.addCircle(innerLeft, innerBottom, CORNER_RADIUS, Path.Direction.CCW) // 逆时针
            bottomLeftPath.op(bottomLeftCircle, Path.Op.DIFFERENCE)
            canvas.drawPath(bottomLeftPath, mPaint)

            // 右下角圆角部分
            val bottomRightPath = Path()
            val bottomRightCircle = Path()
            bottomRightPath.addRect(innerRight, innerBottom, right, bottom, Path.Direction.CCW) // 逆时针
            bottomRightCircle.addCircle(innerRight, innerBottom, CORNER_RADIUS, Path.Direction.CCW) // 逆时针
            bottomRightPath.op(bottomRightCircle, Path.Op.DIFFERENCE)
            canvas.drawPath(bottomRightPath, mPaint)

            // 更新缩放后的bitmap
            updateScaledBitmaps()

            // 绘制图片在中心
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // Centers the scaled image vertically: (600 − 321) / 2f = 139.5, so it starts 139.5 px
            // below the frame top.
            val drawTop = top + (mFrameLength - mFrameLength * 121 / 226) / 2f

            // 绘制pic1（缩放后的）
            scaledBgPicBitmap?.let { bitmap ->
                paint.alpha = 255
                canvas.drawBitmap(bitmap, left, drawTop, paint)
            }

            // 绘制pic1-1（缩放后的）
            if (bgPic1Alpha > 0) {
                // The overlay is drawn only while its alpha is above 0, and the paint's alpha
                // carries the fade.
                scaledBgPic1Bitmap?.let { bitmap ->
                    paint.alpha = bgPic1Alpha
                    canvas.drawBitmap(bitmap, left, drawTop, paint)
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the animator, then drops pending fade callbacks, including the one its end
        // listener posts on cancel, and recycles both source and scaled bitmaps.
        fadeAnimator?.cancel()
        handler.removeCallbacksAndMessages(null)
        bgPicBitmap?.recycle()
        bgPic1Bitmap?.recycle()
        scaledBgPicBitmap?.recycle()
        scaledBgPic1Bitmap?.recycle()
    }

    /**
     * After a detach recycled the bitmaps, a reattach loads and scales them afresh and restarts the
     * fade loop.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (bgPicBitmap?.isRecycled == true) {
            loadBitmaps()
            // Clearing the cached copies makes updateScaledBitmaps rescale from the fresh sources
            // instead of comparing sizes of recycled bitmaps.
            scaledBgPicBitmap = null
            scaledBgPic1Bitmap = null
            startImageAnimation()
        }
    }

    fun setSize(frameLength: Int) {
        // Scaling runs as soon as the size is known, and invalidate then redraws the view with the
        // new frame.
        mFrameLength = frameLength
        isSetSize = true
        updateScaledBitmaps()
        invalidate()
    }


}
