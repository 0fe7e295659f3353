package com.seldelia.app.util

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.IBinder
import android.os.Looper
import com.seldelia.app.SeldeliaApplication

class LocationService : Service() {

    /** The background thread's Looper, quit in onDestroy; both fields are guarded by this service. */
    private var looper: Looper? = null
    private var destroyed = false

    override fun onCreate() {
        super.onCreate()
        // A dedicated Looper thread is needed because LocationHelper requests updates on the
        // calling thread's Looper. Looper.loop() blocks and keeps this thread alive to receive
        // callbacks, until onDestroy quits it.
        Thread {
            Looper.prepare()
            LocationHelper.registerLocation(applicationContext, object : OnLocationChangeListener {
                override fun onLocationChanged(location: Location) {
                    // Coordinates are stored as strings in the shared application fields.
                    SeldeliaApplication.LATITUDE = location.latitude.toString()
                    SeldeliaApplication.LONGITUDE = location.longitude.toString()
                }

                override fun onLastKnownLocation(location: Location) {
                    SeldeliaApplication.LATITUDE = location.latitude.toString()
                    SeldeliaApplication.LONGITUDE = location.longitude.toString()
                }
            })
            synchronized(this) {
                looper = Looper.myLooper()
                // Stopped before the registration above: undo it, as onDestroy came too early to.
                if (destroyed) {
                    LocationHelper.unregisterLocation()
                    return@Thread
                }
            }
            Looper.loop()
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        synchronized(this) {
            destroyed = true
            looper?.quit()
        }
        LocationHelper.unregisterLocation()
    }

    /**
     * Only started through actionStart, so binding is not supported.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        fun actionStart(context: Context) {
            context.startService(Intent(context, LocationService::class.java))
        }

        fun actionStop(context: Context) {
            context.stopService(Intent(context, LocationService::class.java))
        }
    }

}
