/*
 * Receives LocationHelper's cached fix first, then each live update.
 */
package com.seldelia.app.util

import android.location.Location

interface OnLocationChangeListener {
    fun onLocationChanged(location: Location)
    fun onLastKnownLocation(location: Location)
}
