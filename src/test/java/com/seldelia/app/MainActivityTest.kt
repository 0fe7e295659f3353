/*
 * Drives MainActivity under Robolectric from the launcher intent and checks what it does on start:
 * the privacy policy dialog, the version check and update dialog, the APK download and install
 * intent, the fetch of decode parameters, language switching and the jump to the instructions. The
 * activity talks to the local server kept by AppHost, whose property data supplies the expected
 * answers. The static fields on SeldeliaApplication are reset around each test. Values stored
 * through MMKVUtil persist across start() calls within one test, and the policy and language tests
 * rely on that.
 */
package com.seldelia.app

import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.seldelia.app.activity.InstructionsActivity
import com.seldelia.app.activity.MainActivity
import com.seldelia.app.dialog.ChooseLanguageDialog
import com.seldelia.app.dialog.DownloadDialog
import com.seldelia.app.dialog.PolicyDialog
import com.seldelia.app.dialog.UpdateDialog
import com.seldelia.app.host.AppHost
import com.seldelia.app.net.Port
import com.seldelia.app.util.MMKVUtil
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.droidsonroids.gif.GifImageView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The answers the test server gives, such as usbcode and apk.size, for comparison with what
     * the screen shows.
     */
    private val data = AppHost.serverData
    /**
     * Saved so that restore() can undo any change to the default locale made by a language switch.
     */
    private val locale = Locale.getDefault()

    @Before
    fun reset() {
        AppHost.ensureServer()
        // Cleared so that the start-time fetch of decode parameters happens and the language
        // begins at zh.
        SeldeliaApplication.USB_CODE_DATA = null
        SeldeliaApplication.LOCAL = "zh"
    }

    @After
    fun restore() {
        SeldeliaApplication.USB_CODE_DATA = null
        SeldeliaApplication.LOCAL = "zh"
        Locale.setDefault(locale)
    }

    @Test
    fun agreeingToThePolicyIsStoredAndNotAskedAgain() {
        val first = start()
        val policy = shown<PolicyDialog>().single()
        assertEquals(Port.POLICY_URL, shadowOf(policy.findViewById<WebView>(R.id.wv_policy)).lastLoadedUrl)
        // Agreeing dismisses the dialog, stores is_first_in as true and keeps the activity open.
        policy.findViewById<View>(R.id.btn_except).performClick()
        assertFalse(policy.isShowing)
        assertTrue(MMKVUtil.getBool("is_first_in"))
        assertFalse(first.isFinishing)

        first.finish()
        start()
        // The count is still one: the second start read is_first_in and showed no new policy
        // dialog.
        assertEquals(1, shown<PolicyDialog>().size)
    }

    @Test
    fun refusingThePolicyClosesTheScreen() {
        val activity = start()
        shown<PolicyDialog>().single().findViewById<View>(R.id.btn_reject).performClick()
        // Refusing finishes the activity and leaves is_first_in false.
        assertTrue(activity.isFinishing)
        assertFalse(MMKVUtil.getBool("is_first_in"))
    }

    @Test
    fun aNewerServerVersionOffersTheUpdateWithTheServersMessage() {
        start()
        AppHost.pump(5000) { shown<UpdateDialog>().isNotEmpty() }
        val update = shown<UpdateDialog>().single()
        assertTrue(update.isShowing)
        assertEquals(data.getProperty("app.ZZJB.message"), update.findViewById<TextView>(R.id.tv_update_msg).text.toString())
        // The version request must carry this app's code, ZZJB, as appcode.
        assertEquals("ZZJB", AppHost.lastRequest("phoneserver/checkversion/checkAppVersion")!!["appcode"])
    }

    @Test
    fun theUpdateDownloadsTheApkAndInstallsIt() {
        val activity = start()
        val (download, apk) = downloadUpdate(activity)
        // The file body is the server's APK text, and heldOpen confirms that the download closed
        // its stream.
        assertTrue(apk.readText().startsWith("ZZJudgeNew2.apk, a stand-in package for version 77"))
        assertFalse("the finished download is still open", heldOpen(apk))

        download.findViewById<View>(R.id.tv_install).performClick()
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // Installation goes through the FileProvider content URI for the downloads folder, with
        // read permission granted to the installer.
        assertEquals("content://com.seldelia.app.fileProvider/download/ZZJudgeNew2.apk", install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun installingAMissingApkToastsDownloadFailed() {
        val activity = start()
        val (download, apk) = downloadUpdate(activity)
        // Deleting the finished file makes the install click fail with the downloadfailed toast
        // and start no activity.
        assertTrue(apk.delete())
        download.findViewById<View>(R.id.tv_install).performClick()
        assertEquals(activity.getString(R.string.downloadfailed), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun decodeParametersAreFetchedAtStartOnlyWhenNoneAreHeld() {
        start()
        // The first start holds no parameters, so it fetches them and also stores them under
        // usb_code_data.
        AppHost.pump(5000) { SeldeliaApplication.USB_CODE_DATA != null }
        assertEquals(data.getProperty("usbcode"), SeldeliaApplication.USB_CODE_DATA)
        assertEquals(data.getProperty("usbcode"), MMKVUtil.getString("usb_code_data"))

        // With a value already held, a second start must not fetch.
        SeldeliaApplication.USB_CODE_DATA = "held"
        start()
        // A second update dialog shows that the second start's requests have come back, and the
        // extra 500 ms leaves room for a late answer.
        AppHost.pump(5000) { shown<UpdateDialog>().size == 2 }
        AppHost.pump(500)
        assertEquals("held", SeldeliaApplication.USB_CODE_DATA)
    }

    @Test
    fun aChosenLanguageSwitchesTheScreenIsStoredAndRestoredAtTheNextStart() {
        val activity = start()
        // language -> (its button in the dialog, top image, language button image, status text)
        val langs = linkedMapOf(
            "en" to listOf(R.id.tv_english, "b2_1", "b37", "Starting, please wait a moment"),
            "ja" to listOf(R.id.tv_japan, "d2_1", "d37", "起動中。。。"),
            "zh" to listOf(R.id.tv_chinese, "a2_1", "a37", "启动中，请稍候..."),
            "ko" to listOf(R.id.tv_ko, "c2_1", "c37", "잠시만 기다리십시오"),
        )
        // The map's order matters: the loop ends on ko, the value the restart must restore.
        for ((lang, e) in langs) {
            activity.languageButton().performClick()
            val dialog = shown<ChooseLanguageDialog>().last()
            dialog.findViewById<View>(e[0] as Int).performClick()
            assertFalse(dialog.isShowing)
            assertEquals(lang, SeldeliaApplication.LOCAL)
            assertEquals(lang, MMKVUtil.getString("language"))
            // The top image, the language button image and the status text must all switch
            // together.
            assertScreen(activity, e)
        }

        // Next start: a new process begins with the default, and the application restores the choice.
        activity.finish()
        // LOCAL is set back to zh by hand, so only onCreate reading the stored language can bring
        // back ko.
        SeldeliaApplication.LOCAL = "zh"
        (RuntimeEnvironment.getApplication() as SeldeliaApplication).onCreate()
        assertEquals("ko", SeldeliaApplication.LOCAL)
        assertScreen(start(), langs.getValue("ko"))
    }

    @Test
    fun theAnimatedButtonOpensTheInstructions() {
        val activity = start()
        // The single GifImageView among the root's children is the animated button.
        activity.children().filterIsInstance<GifImageView>().single().performClick()
        assertEquals(InstructionsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    // Rules

    @Test
    fun versionsUpTo76OfferNoUpdate() {
        val activity = start()
        AppHost.pump(5000) { shown<UpdateDialog>().isNotEmpty() }
        // Posting version 76 straight into versionData must not add a second dialog to the one
        // from the real check.
        activity.viewModel.versionData.value = """{"version":"76","message":"the same version"}"""
        assertEquals(1, shown<UpdateDialog>().size)
    }

    @Test
    fun aDownloadFromAnUnreachableServerToastsTheErrorAndLeavesNoFile() {
        val activity = start()
        // Binding port 0 and closing the socket yields a local port with nothing listening, so the
        // connection is refused.
        val port = ServerSocket(0).use { it.localPort }
        val apk = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ZZJudgeNew2.apk")
        activity.viewModel.downloadFile(apk.parent, apk.name, "http://127.0.0.1:$port/download/ZZJudgeNew2.apk")
        AppHost.pump(5000) { ShadowToast.getTextOfLatestToast() != null }
        // The toast carries the error's text, which begins with the ConnectException. No file
        // remains, and progress goes back to 0.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error(t=java.net.ConnectException"))
        assertFalse(apk.exists())
        assertEquals(0, activity.viewModel.progressData.value)
    }

    /**
     * Launches MainActivity as the launcher would, through create, start and resume, then lets 200
     * ms of startup work run.
     */
    private fun start(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(launch)).setup().get()
        AppHost.pump(200)
        return activity
    }

    /** Update -> the download dialog, until the download is complete; the dialog and the file. */
    private fun downloadUpdate(activity: MainActivity): Pair<DownloadDialog, File> {
        AppHost.pump(5000) { shown<UpdateDialog>().isNotEmpty() }
        // Tapping update opens the download dialog. Its install button stays disabled until the
        // download ends, and progress then reads 100.
        shown<UpdateDialog>().single().findViewById<View>(R.id.tv_update).performClick()
        val download = shown<DownloadDialog>().single()
        val install = download.findViewById<View>(R.id.tv_install)
        assertTrue(download.isShowing)
        assertFalse(install.isEnabled)
        AppHost.pump(10000) { install.isEnabled }
        assertEquals(100, download.findViewById<ProgressBar>(R.id.progressBar).progress)
        val apk = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ZZJudgeNew2.apk")
        // A complete download matches the server's apk.size byte for byte, and the request was a
        // GET.
        assertEquals(data.getProperty("apk.size").toLong(), apk.length())
        assertEquals("GET", AppHost.lastRequest("download/ZZJudgeNew2.apk")!!["_method"])
        return download to apk
    }

    /** Whether this process still has [file] open (Linux: its descriptors in /proc/self/fd). */
    private fun heldOpen(file: File) = File("/proc/self/fd").listFiles()!!.any {
        // A descriptor can close between the listing and the read, so a failed read counts as not
        // this file.
        runCatching { Files.readSymbolicLink(it.toPath()).toString() == file.canonicalPath }.getOrDefault(false)
    }

    private fun assertScreen(activity: MainActivity, e: List<Any>) {
        val top = activity.bind.bgView.findViewById<ImageView>(R.id.iv_top)
        assertEquals(e[1], imageName(top))
        assertEquals(e[2], imageName(activity.languageButton()))
        assertEquals(e[3], activity.children().filterIsInstance<TextView>().single().text.toString())
    }

    /**
     * Gives the name of the drawable's source resource, such as b37, so the assertions compare
     * entry names rather than ids.
     */
    private fun imageName(view: ImageView) =
        view.resources.getResourceEntryName(shadowOf(view.drawable).createdFromResId)

    /**
     * The direct children of rlMain, in layout order.
     */
    private fun MainActivity.children() = (0 until bind.rlMain.childCount).map { bind.rlMain.getChildAt(it) }

    /**
     * The language button is the one clickable plain ImageView; the GifImageView is left out even
     * though it is clickable too.
     */
    private fun MainActivity.languageButton() =
        children().filterIsInstance<ImageView>().single { it !is GifImageView && it.hasOnClickListeners() }

    /**
     * Every dialog of type T that Robolectric recorded as shown in this test, in the order shown.
     * Dismissed ones stay in the list, and the counts in the tests depend on that.
     */
    private inline fun <reified T : Dialog> shown() = ShadowDialog.getShownDialogs().filterIsInstance<T>()

    /** What the server recorded for path (its last requests, as JSON). */
}
