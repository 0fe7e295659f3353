/*
 * Maps the on-screen scan frame into a crop rectangle in preview pixel coordinates. The preview is
 * scaled to cover the screen, with its height matched to screen width. Example: screen 1080x2340,
 * preview 1920x1080, frame 600x600 gives scale 1.21875, offsetX 118.125 and Rect(293, 492, 785,
 * 984).
 */
package com.seldelia.app.util

import android.graphics.Rect
import kotlin.math.max

/**
 * 相机裁剪相关方法
 */
object CameraCropUtils {
    /**
     * 计算裁剪区域
     * @param frameHeight 中心扫描框高
     * @param frameWidth 中心扫描框宽
     * @param screenWidth 屏幕宽
     * @param screenHeight 屏幕高
     * @param previewWidth 预览宽
     * @param previewHeight 预览高
     */
    fun calculateCropRect(
        frameHeight: Int,
        frameWidth: Int,
        screenWidth: Int,
        screenHeight: Int,
        previewWidth: Int,
        previewHeight: Int
    ): Rect {
        val topLeftX = (screenWidth - frameWidth) / 2

        // Width and height of the preview are swapped here, so preview height lines up with screen
        // width.
        val scaleX = screenWidth.toFloat() / previewHeight
        val scaleY = screenHeight.toFloat() / previewWidth
        // The larger ratio makes the scaled preview cover the whole screen, with its overflow
        // split equally on both sides as offsetX and offsetY.
        val scale = max(scaleX, scaleY)

        val offsetX = (previewHeight * scale - screenWidth) / 2
        val offsetY = (previewWidth * scale - screenHeight) / 2

        //x坐标就是从屏幕左边距离 + 偏移量 然后进行缩放到相应的裁剪尺寸
        val cropLeft = ((topLeftX + offsetX) / scale).toInt()
        // The frame's top is taken as frameHeight screen pixels down, plus the vertical overflow,
        // then divided by scale.
        val cropTop = ((offsetY + frameHeight) / scale).toInt()
        val cropWidth = (frameWidth / scale).toInt()
        val cropHeight = (frameHeight / scale).toInt()
        val rect = Rect(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight)
        // 确保裁剪区域不超出相机分辨率的边界
        if (rect.left < 0) {
            rect.left = 0
        }
        if (rect.top < 0) {
            rect.top = 0
        }
        // Clamped against the swapped dimensions: right is capped by previewHeight, and bottom by
        // previewWidth.
        if (rect.right > previewHeight) {
            rect.right = previewHeight
        }
        if (rect.bottom > previewWidth) {
            rect.bottom = previewWidth
        }
        return rect
    }
}
