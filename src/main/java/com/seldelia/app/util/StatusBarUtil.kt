/*
 * Makes an activity's status bar see-through and chooses light or dark status bar icons.
 */
package com.seldelia.app.util

import android.app.Activity
import android.graphics.Color
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

object StatusBarUtil {
    /**
     * Transparent status bar with the content drawn behind it. isDarkFont gives dark status bar
     * icons and text, for light backgrounds.
     */
    fun setStatusBar(activity: Activity, isDarkFont: Boolean) {
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT
        // With this false the layout extends under the status bar, so screens must pad for it
        // themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = isDarkFont
    }
}
