/*
 * Top-level helpers for a short toast and for screen size from the context's display metrics;
 * dp2px multiplies by the density factor, so 10 dp at density 2.75 gives 27.5 px, returned
 * unrounded as a Float.
 */
package com.seldelia.app

import android.content.Context
import android.widget.Toast

fun shortToast(msg: String, context: Context) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

fun screenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

fun dp2px(dp: Int, context: Context): Float = dp * context.resources.displayMetrics.density

// Receiver forms of the above; distinct JVM names avoid a clash with the same signatures.
@JvmName("screenWidthOf")
fun Context.screenWidth(): Int = screenWidth(this)

@JvmName("screenHeightOf")
fun Context.screenHeight(): Int = screenHeight(this)

@JvmName("dp2pxOf")
fun Int.dp2px(context: Context): Float = dp2px(this, context)
