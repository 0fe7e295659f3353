/*
 * Measures the display and caches three sizes in this object: the full screen, the area left after
 * the system bars, and a "true" size whose height drops only the navigation bar.
 * getScreenSize(context) must run before the no-argument getters or any direct read of the
 * lateinit fields, which otherwise throw UninitializedPropertyAccessException. API 30 and newer
 * use window metrics and bar insets; older releases use the Display real and app sizes. Bar
 * heights come from framework dimension resources and feed both the navigation-bar check and the
 * choice of true size.
 */
package com.seldelia.app.util

import android.content.Context
import android.graphics.Insets
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager

object ScreenUtils {
    /**
     * Written by getScreenSize(context) as the full window or real display size in pixels;
     * BackgroundView reads it directly when it is constructed.
     */
    lateinit var screenPoint: Point
    lateinit var visiblePoint: Point
    lateinit var truePoint: Point

    /**
     * 获取屏幕尺寸和可见区域尺寸
     * @param context Context
     * @return Point 包含 x（宽）和 y（高）的点对象
     */
    fun getScreenSize(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val bounds = windowMetrics.bounds
            val screenWidth = bounds.width()
            val screenHeight = bounds.height()
            // Status-bar and navigation-bar insets are subtracted, counted even while a bar is
            // hidden, so the visible size is the bounds minus both bars.
            val windowInsets: Insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            val visibleWidth = screenWidth - windowInsets.left - windowInsets.right
            val visibleHeight = screenHeight - windowInsets.top - windowInsets.bottom

            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val density = displayMetrics.density

            println("================================R+")
            println("Window Bounds: $bounds")
            println("Screen Size: $screenWidth x $screenHeight")
            screenPoint = Point(screenWidth, screenHeight)
            visiblePoint = Point(visibleWidth, visibleHeight)
            println("Visible Size: $visibleWidth x $visibleHeight")
            println("Screen Density: $density")

            var statusBarHeight = getStatusBarHeight(context)
            var navigationBarHeight = getNavigationBarHeight(context)

            // Example: screen 2400, status 84, nav 126, visible 2190. The gap of 210 equals 84 +
            // 126, so the true height is 2190 + 84 = 2274. Any other gap keeps the visible height,
            // and without a navigation bar the full screen is used.
            if (checkDeviceHasNavigationBar(context)) {
                if (screenHeight - visibleHeight == statusBarHeight + navigationBarHeight) {
                    truePoint = Point(screenWidth, visibleHeight + statusBarHeight)
                    return truePoint

                } else {
                    truePoint = Point(screenWidth, visibleHeight)
                    return truePoint
                }
            } else {
                truePoint = Point(screenWidth, screenHeight)
                return truePoint
            }


        } else {
            val display = windowManager.defaultDisplay
            // These locals shadow the object's screenPoint and visiblePoint, which is why the
            // stores below go through this.
            val screenPoint = Point()
            display.getRealSize(screenPoint)
            val screenWidth = screenPoint.x
            val screenHeight = screenPoint.y

            val visiblePoint = Point()
            display.getSize(visiblePoint)
            val visibleWidth = visiblePoint.x
            val visibleHeight = visiblePoint.y

            println("================================R-")
            println("Screen Size: $screenWidth x $screenHeight")
            println("Visible Size: $visibleWidth x $visibleHeight")

            // 更准确的尺寸获取方式
            val displayMetrics = DisplayMetrics()
            // The cached sizes come from getRealMetrics and getMetrics. The getRealSize and
            // getSize values above are only printed, except screenHeight, which is used in the gap
            // test below.
            display.getRealMetrics(displayMetrics)
            val realWidth: Int = displayMetrics.widthPixels
            val realHeight: Int = displayMetrics.heightPixels

            display.getMetrics(displayMetrics)
            val visibleRealWidth: Int = displayMetrics.widthPixels
            val visibleRealHeight: Int = displayMetrics.heightPixels
            val density = displayMetrics.density

            println("================================R-")
            println("Screen Size: $realWidth x $realHeight")
            println("Visible Area: $visibleRealWidth x $visibleRealHeight")
            this.screenPoint = Point(realWidth, realHeight)
            this.visiblePoint = Point(visibleRealWidth, visibleRealHeight)
            println("Screen Density: $density")

            var statusBarHeight = getStatusBarHeight(context)
            var navigationBarHeight = getNavigationBarHeight(context)

            if (checkDeviceHasNavigationBar(context)) {
                // Same rule as the API 30 branch, with the gap taken between the getRealSize
                // height and the getMetrics height.
                if (screenHeight - visibleRealHeight == statusBarHeight + navigationBarHeight) {
                    truePoint = Point(realWidth, visibleRealHeight + statusBarHeight)
                } else {
                    truePoint = Point(realWidth, visibleRealHeight)
                }
            } else {
                truePoint = Point(realWidth, realHeight)
            }
            return truePoint
        }
    }

    fun getStatusBarHeight(context: Context): Int {
        // Looks the size up by name among the framework's dimen resources. If it is absent,
        // getIdentifier returns 0 and getDimensionPixelSize throws Resources.NotFoundException.
        val resourceId: Int =
            context.getResources().getIdentifier("status_bar_height", "dimen", "android")
        return context.getResources().getDimensionPixelSize(resourceId)
    }

    // 获取底部导航栏高度
    fun getNavigationBarHeight(context: Context): Int {
        // Same lookup as getStatusBarHeight, for the navigation bar's resource height.
        val resourceId: Int =
            context.getResources().getIdentifier("navigation_bar_height", "dimen", "android")
        return context.getResources().getDimensionPixelSize(resourceId)
    }

    /**
     * These getters return the values cached by getScreenSize(context) and throw if that call has
     * not happened yet.
     */
    fun getScreenSize(): Point {
        return this.screenPoint
    }

    fun getTrueSize(): Point {
        return truePoint
    }

    fun getVisibleSize(): Point {
        return visiblePoint
    }


    // 判断是否有底部导航栏
    fun checkDeviceHasNavigationBar(context: Context): Boolean {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        val navigationBarHeight: Int = getNavigationBarHeight(context)
        // True when the app-usable height plus the bar's resource height still fits in the real
        // height. For example, real 2400, usable 2232 and nav 126 give 2358 ≤ 2400.
        return displayMetrics.heightPixels + navigationBarHeight <= size.y
    }


}
