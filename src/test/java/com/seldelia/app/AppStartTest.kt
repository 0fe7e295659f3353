/*
 * Checks under Robolectric that the launcher intent names MainActivity and that starting it builds
 * the welcome screen. The local test server from AppHost is started first and the application
 * class is checked. The activity is then built from the launcher's own intent before its views are
 * inspected.
 */
package com.seldelia.app

import android.content.Intent
import android.view.View
import com.seldelia.app.activity.MainActivity
import com.seldelia.app.host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherStartsTheWelcomeScreen() {
        AppHost.ensureServer()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SeldeliaApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(launch)).setup().get()
        // Half a second of pumping lets startup work settle before the layout's children are
        // counted.
        AppHost.pump(500)
        assertTrue(activity.bind.bgView.isShown)
        // The start button, the language button, the logo and the status text join the background.
        assertEquals(5, activity.bind.rlMain.childCount)
        assertEquals(View.VISIBLE, activity.bind.rlMain.getChildAt(1).visibility)
    }
}
