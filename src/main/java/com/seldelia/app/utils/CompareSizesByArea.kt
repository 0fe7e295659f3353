/*
 * Compares camera sizes by pixel area, for sorting or for picking the smallest or largest.
 */
package com.seldelia.app.utils

import android.util.Size

/**
 * Orders sizes by their area (width x height), as BitmapUtils picks the smallest or largest.
 */
class CompareSizesByArea : Comparator<Size> {
    override fun compare(lhs: Size, rhs: Size): Int {
        // Areas are multiplied as Long so large sizes cannot overflow Int, and signum reduces the
        // difference to -1, 0 or 1; for example, 1280x720 against 1920x1080 gives -1.
        return java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)
    }
}
