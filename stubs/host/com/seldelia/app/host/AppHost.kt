// The app's host here: Robolectric stands in for the Android device. This file holds what the
// start command and the tests share: the replacement server the app talks to, and a main looper
// that runs while the app's real network threads answer.
package com.seldelia.app.host

import android.os.Looper
import java.net.BindException
import java.net.URI
import java.nio.file.Paths
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import server.SeldeliaServer

object AppHost {
    /** Starts the replacement server where seldelia.base.url points, unless one answers there. */
    fun ensureServer() {
        val port = URI(System.getProperty("seldelia.base.url", "http://127.0.0.1:18090/")).port
        try {
            SeldeliaServer.start(port, Paths.get("stubs/server/data.properties"))
        } catch (e: BindException) {
            // already running: the README's server, or an earlier test's
        }
    }

    /** Runs the main looper for [ms] of real time, so answers from the app's IO threads land. */
    fun pump(ms: Long = 1500, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end && !until()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
