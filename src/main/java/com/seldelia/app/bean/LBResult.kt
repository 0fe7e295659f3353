/*
 * Pairs a non-null Bitmap with a non-null String, text; both properties can be reassigned after
 * construction.
 */
package com.seldelia.app.bean

import android.graphics.Bitmap

data class LBResult(
    var bitmap: Bitmap,
    var text: String
)
