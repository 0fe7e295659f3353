/*
 * Keeps one shared location session. registerLocation stores the caller's listener, picks the best
 * enabled provider for fine, low-power fixes, reports the last known fix and starts updates.
 * myLocationListener forwards each update to the stored listener until unregisterLocation clears
 * both the manager and the listener. startLocation and stopLocation pause and resume updates on
 * the same provider.
 */
package com.seldelia.app.util

import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager

object LocationHelper {
    private var mLocationManager: LocationManager? = null
    private var mOnLocationChangeListener: OnLocationChangeListener? = null
    private var mProvider: String? = ""

    fun registerLocation(context: Context, listener: OnLocationChangeListener) {
        mOnLocationChangeListener = listener

        //定位服务
        mLocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //查找到服务信息
        mProvider = mLocationManager!!.getBestProvider(getCriteria(), true)
        // With enabledOnly = true, getBestProvider returns null when no enabled provider meets the
        // criteria; then nothing is requested.
        val location = mLocationManager!!.getLastKnownLocation(mProvider ?: return) // 获取最后已知位置
        if (null != location) {
            listener.onLastKnownLocation(location)
        }
        startLocation()
    }

    fun startLocation() {
        // Requests updates at least 100 ms apart with no minimum distance; mProvider must already
        // be set by a successful registerLocation, or the !! throws.
        mLocationManager?.requestLocationUpdates(mProvider!!, 100, 0f, myLocationListener)
    }

    /**
     * Keeps the manager, provider and listener, so startLocation can resume later.
     */
    fun stopLocation(){
        mLocationManager?.removeUpdates(myLocationListener)
    }

    private fun getCriteria(): Criteria {
        val criteria = Criteria()
        //设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.accuracy = Criteria.ACCURACY_FINE
        //设置是否要求速度
        criteria.isSpeedRequired = false
        //设置是否允许运营商收费
        criteria.isCostAllowed = false
        //设置是否需要方位信息
        criteria.isBearingRequired = false
        //设置是否需要海拔信息
        criteria.isAltitudeRequired = false
        //设置对电源的需求
        criteria.powerRequirement = Criteria.POWER_LOW
        return criteria
    }


    fun unregisterLocation() {
        if (null != mLocationManager) {
            mLocationManager!!.removeUpdates(myLocationListener)
        }
        mLocationManager = null
        // After this, late callbacks find a null listener and are dropped.
        mOnLocationChangeListener = null
    }

    // 位置监听
    private val myLocationListener = object : LocationListener {
        /**
         * 位置信息变化时触发
         */
        override fun onLocationChanged(location: Location) {
            if (mOnLocationChangeListener != null) {
                mOnLocationChangeListener!!.onLocationChanged(location)
            }
        }
    }
}
