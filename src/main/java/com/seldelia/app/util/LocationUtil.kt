package com.seldelia.app.util

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.provider.Settings
import android.text.TextUtils
import com.seldelia.app.SeldeliaApplication
import java.io.IOException
import java.util.Locale

object LocationUtil {

    /** The listener of the last getLocation call, removed when getLocation runs again. */
    private var locationListener: LocationListener? = null

    /**
     * Returns false when the location mode setting is absent.
     */
    fun isOpenLocationServer(context: Context): Boolean {
        return try {
            Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    fun isGPSEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * True if either the network or the GPS provider is enabled.
     */
    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    }

    /**
     * Only the network provider is used. If the device has none, the method returns without
     * requesting anything. Updates go to the calling thread's Looper, so call this from a thread
     * that has one, such as the main thread. A second call replaces the first call's listener.
     */
    fun getLocation(context: Context) {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val provider: String
        if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            provider = LocationManager.NETWORK_PROVIDER
        } else {
            return
        }
        locationListener?.let { locationManager.removeUpdates(it) }
        //声明定位回调监听器
        locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                SeldeliaApplication.LATITUDE = location.latitude.toString()
                SeldeliaApplication.LONGITUDE = location.longitude.toString()
                // Geocoding runs synchronously on the thread that delivers location callbacks. When
                // the geocoder fails (no network), the address fields keep their last values.
                try {
                    getAddress(context, location.latitude, location.longitude)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            override fun onProviderDisabled(provider: String) {

            }
        }

        //注册监听函数
        locationManager.requestLocationUpdates(provider, 100, 0.1f, locationListener!!)
    }

    internal fun getAddress(context: Context, lat: Double, lon: Double) {
        val geocoder = Geocoder(context, Locale.getDefault())
        // Only the first match is needed, so at most one result is requested.
        val addresses = geocoder.getFromLocation(lat, lon, 1)
        if (addresses != null && addresses.size > 0) {

            val address = addresses[0]
            // Uses locality when the address has no admin area.
            SeldeliaApplication.PROVINCE = (if (TextUtils.isEmpty(address.adminArea)) address.locality else address.adminArea) ?: ""
            SeldeliaApplication.DISTRICT = (address.subLocality) ?: ""
            SeldeliaApplication.CITY = (address.locality) ?: ""
            SeldeliaApplication.COUNTRY = (address.countryName) ?: ""
            val featureName = (if (TextUtils.isEmpty(address.featureName)) address.thoroughfare else address.featureName) ?: ""
            // Parts are joined with no separator, e.g. country + province + city + district +
            // feature name.
            SeldeliaApplication.FULL_ADDRESS = SeldeliaApplication.COUNTRY + SeldeliaApplication.PROVINCE + SeldeliaApplication.CITY + SeldeliaApplication.DISTRICT + featureName
        }
    }
}
