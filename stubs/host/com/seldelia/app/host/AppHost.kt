// The app's host here: Robolectric stands in for the Android device. This file holds what the
// start command and the tests share: the replacement server the app talks to, and a main looper
// that runs while the app's real network threads answer.
package com.seldelia.app.host

import android.os.Looper
import com.seldelia.app.net.Port
import java.io.File
import java.net.BindException
import java.net.URI
import java.net.URL
import java.time.Duration
import java.util.Properties
import org.json.JSONArray
import org.robolectric.Shadows.shadowOf
import server.SeldeliaServer

object AppHost {
    private val dataFile = File("stubs/server/data.properties")

    /** The replacement server's data file, as the server reads it. */
    val serverData = Properties().apply { dataFile.reader(Charsets.UTF_8).use { load(it) } }

    /** Starts the replacement server where seldelia.base.url points, unless one answers there. */
    fun ensureServer() {
        val port = URI(System.getProperty("seldelia.base.url", "http://127.0.0.1:18090/")).port
        try {
            SeldeliaServer.start(port, dataFile.toPath())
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

    /**
     * The last request the server got on [path], from its log over HTTP: each Robolectric sandbox
     * loads its own copy of the server class, so the running server may not be this one's.
     */
    fun lastRequest(path: String): Map<String, String>? {
        val log = JSONArray(URL(Port.BASE_URL + "__requests?path=" + path).readText())
        if (log.length() == 0) return null
        val last = log.getJSONObject(log.length() - 1)
        return last.keys().asSequence().associateWith { last.getString(it) }
    }
}
