package com.seldelia.app.bean

/**
 * Compile-time constants are inlined into callers, so these two codes must stay distinct.
 */
const val TYPE_QR = 1
const val TYPE_LB = 2
