/*
 * Tests InstructionsActivity, the screen that the main screen's animated button opens and that
 * leads to ScanActivity1, under Robolectric. The tests cover its images and policy pages, the
 * checks its got-it button makes before opening the scanner, how it asks for location, that it is
 * released once destroyed, and that LocationService's looper thread stops with the service. setUp
 * starts the local server, clears the decode parameters, sets a known city and grants the screen's
 * runtime permissions. tearDown puts the shared SeldeliaApplication fields back. OfflineGeocoder
 * replaces Geocoder's lookup where a test needs it to fail.
 */
package com.seldelia.app

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.webkit.WebView
import android.widget.ImageView
import com.seldelia.app.activity.InstructionsActivity
import com.seldelia.app.activity.ScanActivity1
import com.seldelia.app.dialog.ServicePolicyDialog
import com.seldelia.app.host.AppHost
import com.seldelia.app.net.Port
import com.seldelia.app.util.LocationService
import java.io.IOException
import java.lang.ref.WeakReference
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScanningInstructionsTest {
    /**
     * A getter, so each test reads the application that Robolectric created for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHost.ensureServer()
        SeldeliaApplication.USB_CODE_DATA = null
        // A city is known, as after a location lookup.
        SeldeliaApplication.CITY = "北京市"
        // Granted up front, so the screen's permission checks pass without prompts.
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
        )
    }

    @After
    fun tearDown() {
        SeldeliaApplication.LOCAL = "zh"
        SeldeliaApplication.CITY = ""
        with(SeldeliaApplication) { LATITUDE = "No_Latitude"; LONGITUDE = "No_Longitude" }
    }

    private fun image(v: ImageView) = shadowOf(v.drawable).createdFromResId

    /** Created only: the answer to the decode-parameter request has reached no observer yet. */
    private fun justCreated() = Robolectric.buildActivity(InstructionsActivity::class.java).create()

    /**
     * True only when the next started activity is ScanActivity1 and this screen is finishing, the
     * pair that got it produces on success.
     */
    private fun opensScanner(a: InstructionsActivity): Boolean =
        shadowOf(app).nextStartedActivity?.component?.className == ScanActivity1::class.java.name && a.isFinishing

    @Test
    fun showsImagesAndPagesThenGotItOpensTheScanner() {
        // English selects the b-prefixed images checked below.
        SeldeliaApplication.LOCAL = "en"
        val a = Robolectric.buildActivity(InstructionsActivity::class.java).setup().get()
        assertEquals(
            listOf(R.mipmap.b1, R.mipmap.b16, R.mipmap.b3, R.mipmap.b25, R.mipmap.b24),
            listOf(a.bind.ivIntro1, a.bind.ivIntro2, a.bind.givIntro3, a.bind.ivGetIt, a.bind.ivIntroBottom).map(::image),
        )
        // Each link opens ServicePolicyDialog on its own page under BASE_URL, and the dialog is
        // dismissed before the next link.
        for ((link, page) in listOf(a.bind.tvService to "zzjbxieyi.html", a.bind.tvPolicy to "zzjbyinsi.html")) {
            link.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog is ServicePolicyDialog && dialog.isShowing)
            val web = dialog.findViewById<WebView>(R.id.wv_service)
            assertEquals(Port.BASE_URL + "httpupdate/appfile/" + page, shadowOf(web).lastLoadedUrl)
            dialog.dismiss()
        }

        // Got it proceeds only once the decode parameters have arrived, so the test waits for them
        // first.
        AppHost.pump(5000) { a.viewModel.usbCodeData.value != null }
        assertEquals(AppHost.serverData.getProperty("usbcode"), SeldeliaApplication.USB_CODE_DATA)
        a.bind.ivGetIt.performClick()
        assertTrue(opensScanner(a))
    }

    @Test
    fun gotItToastsWhileStartingOnServerErrorAndWithLocationOff() {
        // The screen is created but not started, so the parameters have not reached it; got it
        // shows start_wating and the screen stays.
        var a = justCreated().get()
        a.bind.ivGetIt.performClick()
        assertEquals(a.getString(R.string.start_wating), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(a.isFinishing)

        // The view model reports a failed request, as BaseViewModel does when the server fails.
        a = justCreated().start().get()
        // -1 marks a failed request, so got it then shows server_exception and opens nothing.
        a.viewModel.requestError.value = -1
        a.bind.ivGetIt.performClick()
        assertEquals(a.getString(R.string.server_exception), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)

        // Location off: the toast, and the scanner, which asks for what it needs.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        a = justCreated().get()
        a.bind.ivGetIt.performClick()
        assertEquals(a.getString(R.string.location_close), ShadowToast.getTextOfLatestToast())
        assertTrue(opensScanner(a))
    }

    @Test
    @Config(shadows = [OfflineGeocoder::class])
    fun locationIsAskedForOnceAndAFixWithoutNetworkKeepsTheCoordinates() {
        // No city yet: got it asks for the location again, as the screen's start did.
        SeldeliaApplication.CITY = ""
        val a = Robolectric.buildActivity(InstructionsActivity::class.java).setup().get()
        a.bind.ivGetIt.performClick()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // One network listener means that the click and the screen's start did not register twice.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size)

        // The fix arrives on the network provider. The geocoder then fails, but the coordinates
        // are still stored as text.
        locations.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 39.9087; longitude = 116.3975 })
        // Idling the main looper delivers the location to the listener.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("39.9087", SeldeliaApplication.LATITUDE)
    }

    @Test
    fun aClosedScreenIsLetGo() {
        // Once destroyed, nothing the app keeps (its list of open screens) holds the screen.
        var screen: ActivityController<InstructionsActivity>? = Robolectric.buildActivity(InstructionsActivity::class.java).setup()
        // Only a weak reference to the activity stays in the test.
        val closed = WeakReference(screen!!.get())
        screen.pause().stop().destroy()
        // Dropping the controller removes the test's last strong path to the activity.
        screen = null
        // gc runs on each pass until the reference clears or 2 s run out.
        AppHost.pump(2000) { System.gc(); closed.get() == null }
        assertNull(closed.get())
    }

    @Test
    fun locationServiceStartsWithLocationOffAndItsThreadEndsWhenStopped() {
        // No provider to register with: the service's looper thread runs all the same, until stopped.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        // The loopers already present are noted so that the service's new one can be told apart.
        val before = ShadowLooper.getAllLoopers().toSet()
        val service = Robolectric.buildService(LocationService::class.java).create()
        AppHost.pump(2000) { ShadowLooper.getAllLoopers().any { it !in before } }
        val thread = (ShadowLooper.getAllLoopers() - before).single().thread
        // Still alive after 500 ms shows that the thread runs on with no provider.
        thread.join(500)
        assertTrue(thread.isAlive)
        service.destroy()
        // Destroying the service must quit its looper, so the thread ends within 2 s.
        thread.join(2000)
        assertFalse(thread.isAlive)
    }
}

/** The platform's geocoder without a network: every lookup fails, as Geocoder does then. */
@Implements(Geocoder::class)
class OfflineGeocoder {
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        throw IOException("Service not Available")
}
