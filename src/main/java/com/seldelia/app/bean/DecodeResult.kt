package com.seldelia.app.bean

import android.graphics.Point

/**
 * Compile-time constants are inlined into callers, so these two codes must stay distinct.
 */
const val TYPE_QR = 1
const val TYPE_LB = 2

/**
 * type 1 is a QR result and 2 a label result. result holds the QR text, the label's LBResult, an
 * error code (Int), "finish" or null; point holds the QR finder points.
 */
class DecodeResult(val type: Int, val result: Any?, val point: List<Point>?)
