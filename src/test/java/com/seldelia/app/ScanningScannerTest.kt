/*
 * Drives the scanner screens end to end under Robolectric. Each test opens a scanner with a back
 * camera installed through ScanningHost, then hands a drawn frame to the activity's image analyzer
 * or sets a view-model LiveData directly. It then calls AppHost.pump until an answer, a tip or a
 * started activity appears, and reads back the requests the scanner sent through lastRequest.
 * setUp must reset the shared SeldeliaApplication globals and grant permissions before any
 * activity is built, since the scanners read them on creation. tearDown destroys every controller
 * kept in opened before the camera is shut down.
 */
package com.seldelia.app

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PermissionGroupInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.Camera
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.TorchState
import androidx.lifecycle.LiveData
import com.permissionx.guolindev.dialog.RationaleDialog
import com.seldelia.app.ScanningHost.label
import com.seldelia.app.host.AppHost.lastRequest
import com.seldelia.app.ScanningHost.picture
import com.seldelia.app.ScanningHost.qr
import com.seldelia.app.activity.InstructionsActivity
import com.seldelia.app.activity.MagnifyActivity
import com.seldelia.app.activity.NoTagActivity
import com.seldelia.app.activity.ResultActivity
import com.seldelia.app.activity.ScanActivity
import com.seldelia.app.activity.ScanActivity1
import com.seldelia.app.activity.TimeOutActivity
import com.seldelia.app.base.BaseActivity
import com.seldelia.app.bean.DecodeResult
import com.seldelia.app.databinding.FragmentScanBinding
import com.seldelia.app.dialog.BlackWhiteDialog
import com.seldelia.app.host.AppHost
import com.seldelia.app.host.FrameImageProxy
import com.seldelia.app.net.Port
import com.seldelia.app.util.AudioPlayerUtil
import com.seldelia.app.vm.BusinessViewModel
import java.time.Duration
import java.util.TimerTask
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/**
 * NATIVE graphics mode gives drawn bitmaps real pixels, which the magnifier test reads with
 * getPixel. The qualifiers fix a 360x640 dp screen at xxhdpi, three pixels per dp, so view sizes
 * are the same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class ScanningScannerTest {
    /**
     * Read on every use, because Robolectric builds a fresh application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller built through open is kept here, so tearDown can take the screens left
     * alive through their lifecycle.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        // The SeldeliaApplication fields are static and outlive a test, so values such as a city
        // found in one test must not leak into the next. Later checks rely on these resets: CITY
        // must start empty for the location lookup, and the sent latitude must read No_Latitude.
        AppHost.ensureServer()
        with(SeldeliaApplication) { LOCAL = "zh"; LATITUDE = "No_Latitude"; LONGITUDE = "No_Longitude" }
        with(SeldeliaApplication) { PROVINCE = ""; CITY = ""; DISTRICT = ""; FULL_ADDRESS = "" }
        // Granted before the scanner opens so it starts without asking; the refusal test denies
        // them again itself.
        shadowOf(app).grantPermissions(*scannerPermissions)
        // Every sound the app plays reports a 600,000 ms length and no preparation delay. The
        // sound therefore stays current while the tests check getCurrentResId.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        ScanningHost.installBackCamera(app)
    }

    @After
    fun tearDown() {
        // Controllers not yet destroyed go through pause, stop and destroy, so no screen keeps the
        // camera or its timer into the next test.
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        ScanningHost.shutdownCamera()
    }

    private fun openScanner(): ActivityController<ScanActivity1> = open(ScanActivity1::class.java)

    /**
     * setup() runs create, start, post-create, resume and makes the window visible, so the screen
     * is fully running when returned.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(screen, intent).setup().also { opened += it }

    private val scannerPermissions =
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** The decode parameters, fetched from the server by the instructions screen as the app does. */
    private fun fetchDecodeParameters() {
        // Cleared so that the pump below waits for this fetch, not for a value left by an earlier
        // test.
        SeldeliaApplication.USB_CODE_DATA = null
        // Not added to opened, because it is destroyed right after the parameters arrive.
        val instructions = Robolectric.buildActivity(InstructionsActivity::class.java).setup()
        AppHost.pump(5000) { SeldeliaApplication.USB_CODE_DATA != null }
        instructions.pause().stop().destroy()
        assertNotNull(SeldeliaApplication.USB_CODE_DATA)
    }

    /** Hands [frame] to the scanner's analyzer and runs until [answer] takes a new value. */
    private fun scan(a: BaseActivity<FragmentScanBinding, BusinessViewModel>, frame: Bitmap, answer: LiveData<*>) {
        // The pump compares references, so a freshly set answer counts as new even when it equals
        // the previous value.
        val before = answer.value
        val proxy = FrameImageProxy(frame)
        (a as ImageAnalysis.Analyzer).analyze(proxy)
        // The analyzer must close every image it is given; CameraX delivers no further frames
        // while one stays open.
        assertTrue(proxy.closed)
        AppHost.pump(8000) { answer.value !== before }
        assertTrue("no answer", answer.value !== before)
    }

    /**
     * Each call removes the intent it returns, so null means nothing was started since the last
     * call.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /** Runs until the scanner starts a screen of [screen]'s class, and gives its intent. */
    private fun awaitStarted(screen: Class<*>): Intent {
        var intent: Intent? = null
        // Polls for up to 5000 ms and keeps the first intent seen, whichever class it is.
        AppHost.pump(5000) { started().also { intent = it } != null }
        assertEquals(screen.name, intent?.component?.className)
        return intent!!
    }

    /**
     * Icons are compared by the resource id their drawable was created from.
     */
    private fun icon(v: ImageView) = shadowOf(v.drawable).createdFromResId

    private fun tipShown(a: ScanActivity1, text: String): Boolean {
        // Waits up to one second for the tip to appear, and then requires both that it is shown
        // and that it has the exact text.
        AppHost.pump(1000) { a.bind.tvErrorTip.isShown }
        return a.bind.tvErrorTip.isShown && a.bind.tvErrorTip.text == text
    }

    /**
     * getDeclaredField searches only the runtime class itself, so the field must be declared there
     * and not in BaseActivity.
     */
    private fun field(a: Any, name: String): Any? =
        a.javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(a)

    /** Both scanners: ScanActivity1, which the app starts, and ScanActivity. */
    private fun bothScanners() = listOf<BaseActivity<FragmentScanBinding, BusinessViewModel>>(openScanner().get(), open(ScanActivity::class.java).get())

    @Test
    fun grantedPermissionsStartCameraAndLocation() {
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val a = openScanner().get()
        // The camera bound: its resolution filter chose the preview size, the torch button works.
        assertEquals(android.util.Size(1920, 1080), field(a, "previewSize"))
        assertTrue(a.bind.ivLight.isEnabled)

        // A network-provider location is delivered; idle then runs the listener callbacks queued
        // on the main looper.
        locations.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 39.9087; longitude = 116.3975 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("39.9087", SeldeliaApplication.LATITUDE)
        assertEquals("116.3975", SeldeliaApplication.LONGITUDE)

        // With a fix and no city, the next scanner that opens (as after the timeout page's retry)
        // asks the server where it is.
        openScanner()
        // The second scanner sees a latitude and an empty CITY, so it requests the address; the
        // pump waits up to 5000 ms for CITY to be filled.
        AppHost.pump(5000) { SeldeliaApplication.CITY.isNotEmpty() }
        assertEquals("39.9087", lastRequest("appwx/baidu/getLocation")!!["latitude"])
        assertEquals(listOf("北京市", "北京市", "东城区", "北京市东城区东长安街."), with(SeldeliaApplication) { listOf(PROVINCE, CITY, DISTRICT, FULL_ADDRESS) })
    }

    @Test
    fun refusedPermissionsDisableTheLight() {
        // Denied after setUp granted them, so this scanner starts without camera or location.
        shadowOf(app).denyPermissions(*scannerPermissions)
        // The device's permission groups, which PermissionX's explanation lists.
        for (group in listOf("android.permission-group.LOCATION", "android.permission-group.CAMERA")) {
            // PermissionX reads these groups to build its explanation; each is given the system
            // unknownName string as its label.
            shadowOf(app.packageManager).addPermissionGroupInfo(PermissionGroupInfo().apply { name = group; labelRes = android.R.string.unknownName })
        }
        val a = openScanner().get()
        // PermissionX explains first; the user declines.
        (ShadowDialog.getLatestDialog() as RationaleDialog).negativeButton!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(a.bind.ivLight.isEnabled)
        assertEquals("部分权限被拒绝请到设置中打开", ShadowToast.getTextOfLatestToast())
        // The camera field stays null because no camera was ever bound.
        assertNull(field(a, "camera"))
    }

    @Test
    fun qrFrameIsDecodedSentAndOpensTheMagnifier() {
        val a = openScanner().get()
        scan(a, picture(qr("SD-QR-100002"), 8), a.viewModel.decodeQrResult)
        val sent = lastRequest("xcxzzjb/qrcode/zzsjQrcodeCoordinate")!!
        assertEquals("SD-QR-100002", sent["qrcode"])
        // The w and h values are the 548-px crop side. x4 and y4 stay 0 because a QR symbol has
        // only three finder patterns. latitude keeps the No_Latitude value set in setUp.
        assertEquals(listOf("548", "548", "2", "76", "zh", "1", "Android", "0", "0", "No_Latitude"),
            listOf("w", "h", "deng", "version", "lang", "mobile", "phonetype", "x4", "y4", "latitude").map { sent[it] })
        // Three finder-pattern centres of the 232-px symbol drawn in the middle of the 548-px crop.
        assertEquals(setOf(218, 330), listOf("x1", "y1", "x2", "y2", "x3", "y3").map { sent[it]!!.toInt() }.toSet())
        // Base64 flag 0 is DEFAULT; FF D8 is the JPEG start-of-image marker, so basefile carries a
        // JPEG.
        assertTrue(android.util.Base64.decode(sent["basefile"], 0).take(2) == listOf(0xFF.toByte(), 0xD8.toByte()))

        val extras = awaitStarted(MagnifyActivity::class.java).extras!!
        assertEquals(Port.BASE_URL + "phoneserver/result/check.jsp?companyid=12&zzsid=Q100002&data1=5B8E0A61C2F9", extras.getString("url"))
        // lang and isOpen come from the server's answer, together with the frameLength handed on
        // to the magnifier.
        assertEquals(listOf("zh,en", 2, 1, 544), listOf(extras.getString("lang"), extras.getInt("isOpen"), extras.getInt("from"), extras.getInt("frameLength")))
        // The confirm request is sent after the magnifier opens, so it is awaited separately for
        // up to 3000 ms.
        AppHost.pump(3000) { lastRequest("phoneserver/phonejb/getconfirmResult")?.get("zzsid") == "Q100002" }
        assertEquals("Q100002", lastRequest("phoneserver/phonejb/getconfirmResult")!!["zzsid"])
    }

    @Test
    fun qrAnswersShowTipListPageDialogOrResult() {
        // The controller is kept for the pause and resume that bring the scanner back after the
        // list page.
        val c = openScanner()
        val a = c.get()
        // Code 3: its message as a tip, and the next frame is taken.
        scan(a, picture(qr("SD-QR-300001"), 8), a.viewModel.decodeQrResult)
        assertTrue(tipShown(a, "此二维码已停用，请扫描商品上的防伪标签。"))
        // A code 3 answer only shows its message; no screen is started.
        assertNull(started())

        // Code 2, listed with an http url: the list page.
        scan(a, picture(qr("SD-QR-200001"), 8), a.viewModel.qrResult)
        val page = awaitStarted(NoTagActivity::class.java)
        assertEquals(listOf(Port.BASE_URL + "phoneserver/qrquery/result.jsp?id=200001", "8E2D4B6F1A3C5E70", "SD-QR-200001"),
            listOf("url", "rand", "qrcode").map { page.getStringExtra(it) })
        assertEquals("SD-QR-200001", lastRequest("phoneserver/QrQuery_queryQrCode3")!!["qrcode"])

        // Back on the scanner. Code 2, listed with a text: the dialog, whose OK resumes scanning.
        c.pause().resume()
        scan(a, picture(qr("SD-QR-200002"), 8), a.viewModel.qrResult)
        val dialog = ShadowDialog.getLatestDialog() as BlackWhiteDialog
        assertEquals("  此二维码为赠品码，不含防伪信息。", dialog.findViewById<TextView>(R.id.type_text).text.toString())
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertFalse(dialog.isShowing)
        // Confirming the dialog both closes it and hides the progress bar, so the next frame can
        // be taken.
        assertEquals(View.GONE, a.bind.progressBar.visibility)

        // Code 2, not listed: the generic tip in the dialog, whose OK lets the next frame be decoded.
        scan(a, picture(qr("HELLO-WORLD"), 8), a.viewModel.qrResult)
        val tip = ShadowDialog.getLatestDialog() as BlackWhiteDialog
        // Each answer builds its own dialog instead of reusing the one already confirmed.
        assertNotSame(dialog, tip)
        assertEquals("  " + app.getString(R.string.tishi), tip.findViewById<TextView>(R.id.type_text).text.toString())
        tip.findViewById<View>(R.id.btn_confirm).performClick()

        // A verdict url with isopen 1: the result page.
        scan(a, picture(qr("SD-QR-100001"), 8), a.viewModel.decodeQrResult)
        val result = awaitStarted(ResultActivity::class.java)
        assertEquals(1, result.getIntExtra("isOpen", 0))
        assertTrue(result.getStringExtra("url")!!.contains("zzsid=Q100001"))
    }

    @Test
    fun listAnswerWithNothingToShowLetsTheNextFrameBeDecoded() {
        for (a in bothScanners()) {
            // Listed with no url: nothing to show, and the next frame is decoded (x 890: in both scanners' crops).
            scan(a, picture(qr("SD-QR-200003"), 8, cx = 890), a.viewModel.qrResult)
            scan(a, picture(qr("SD-QR-300001"), 8, cx = 890), a.viewModel.decodeQrResult)
        }
    }

    @Test
    fun labelFrameIsReadProcessedSentAndCountedBeforeTheResult() {
        // Label decoding needs USB_CODE_DATA, which only the instructions screen fetches.
        fetchDecodeParameters()
        val a = openScanner().get()
        // SD20250002 answers a "(8081)" url: the first hit is only counted and scanning goes on.
        scan(a, picture(label("SD20250002"), 18), a.viewModel.decodeLbResult)
        val sent = lastRequest("phoneserver/phonejb/getAiPhoneJB")!!
        val text = String(android.util.Base64.decode(sent["txt"], 0))
        // The decoded txt field is the label code, a colon and 80 lower-case hex digits.
        assertTrue(text, Regex("SD20250002:[0-9a-f]{80}").matches(text))
        assertEquals(SeldeliaApplication.RAND_NUM, sent["randrum"])
        // randrum is 32 hex digits followed by decimal digits, and it equals the RAND_NUM the
        // application holds.
        assertTrue(Regex("[0-9a-f]{32}[0-9]+").matches(sent["randrum"]!!))
        assertEquals(listOf("2", "76", "1"), listOf("isTurnOn", "version", "mobile").map { sent[it] })
        assertTrue(sent["file"]!!.isNotEmpty())
        // A first (8081) answer is only counted, so no screen opens yet.
        assertNull(started())

        // The second hit confirms, and "(80" urls always open the result page.
        scan(a, picture(label("SD20250002"), 18), a.viewModel.decodeLbResult)
        val result = awaitStarted(ResultActivity::class.java)
        assertEquals(1, result.getIntExtra("isOpen", 0))
        assertEquals(Port.BASE_URL + "phoneserver/result/ai.jsp?companyid=12&grade=(8081)&zzsid=L20250002&data1=81F0B3D5A26C", result.getStringExtra("url"))
    }

    @Test
    fun labelTooSmallOrTooFlatShowsTips() {
        fetchDecodeParameters()
        val a = openScanner().get()
        // The label drawn at 8 is too small to read, which brings the kaojin tip and sound and
        // leaves the progress bar hidden.
        scan(a, picture(label("SD20250001"), 8), a.viewModel.decodeResult)
        assertTrue(tipShown(a, a.getString(R.string.kaojin)))
        assertEquals(R.raw.kaojin, AudioPlayerUtil.getInstance().getCurrentResId())
        assertFalse(a.bind.progressBar.isShown)
        // Waits up to 4 s for the tip to hide, so the later tipShown check cannot be met by this
        // old tip.
        AppHost.pump(4000) { !a.bind.tvErrorTip.isShown }

        // A label printed on deep blue reads, but the judge finds its crop too flat (code 10):
        // the third time the tip shows.
        val flat = picture(label("SD20250001"), 18, paper = Color.BLUE)
        repeat(2) { scan(a, flat, a.viewModel.decodeResult) }
        assertFalse(a.bind.tvErrorTip.isShown)
        scan(a, flat, a.viewModel.decodeResult)
        assertTrue(tipShown(a, a.getString(R.string.fanguang)))
    }

    @Test
    fun readErrorsCountPerKind() {
        val a = openScanner().get()
        // Sets decodeResult directly, leaving out camera and analyzer, with kind 2 and the given
        // code.
        fun decoded(code: Int) { a.viewModel.decodeResult.value = DecodeResult(2, code, null) }
        repeat(3) { decoded(-1) }
        // Worked count: -1 three times, then 9 twice, 10 once and 0 once, and no tip has shown.
        // Codes in between do not reset the count of 9.
        listOf(9, 9, 10, 0).forEach(::decoded)
        assertFalse(a.bind.tvErrorTip.isShown)
        // This is the third 9, so that kind reaches three and its tip shows.
        decoded(9)
        assertTrue(tipShown(a, a.getString(R.string.zhongjian)))
    }

    @Test
    fun labelAnswersAreCountedBeforeConfirming() {
        val a = openScanner().get()
        fun answer(url: String) {
            // The same answer each time with isopen 2; only the grade in the url changes.
            a.viewModel.decodeLbResult.value = """{"url":"$url","lang":"zh","isopen":2,"zzsid":"Z1"}"""
        }
        fun graded(code: Int) = answer("http://h/ai.jsp?grade=($code)")
        // 8085..8088 count only towards the five hits in all.
        repeat(4) { graded(8085) }
        assertNull(started())
        graded(8088)
        // The fifth hit opens the result with isOpen 1, although the answer carried isopen 2.
        assertEquals(1, started()!!.getIntExtra("isOpen", 0))
        // 8081..8084 count twice to confirm; 8001..8008 start that count again.
        listOf(8081, 8001, 8084).forEach(::graded)
        assertNull(started())
        // 8082 is the second hit in a row for that range and confirms.
        graded(8082)
        assertNotNull(started())
        // Blacklist pages confirm at once, keeping their isopen.
        answer("http://h/hmd.jsp?id=1")
        // The blacklist page keeps the answer's isopen of 2.
        assertEquals(2, started()!!.getIntExtra("isOpen", 0))
    }

    @Test
    fun controlsToggleTorchVoiceShowProgressAndExit() {
        val a = openScanner().get()
        // The torch state is the LiveData of the camera bound on creation, so each click can be
        // checked against it.
        val torch = (field(a, "camera") as Camera).cameraInfo.torchState
        assertEquals(listOf(TorchState.OFF, R.mipmap.a32), listOf(torch.value, icon(a.bind.ivLight)))
        a.bind.ivLight.performClick()
        assertEquals(listOf(TorchState.ON, R.mipmap.a31), listOf(torch.value, icon(a.bind.ivLight)))
        a.bind.ivLight.performClick()
        assertEquals(listOf(TorchState.OFF, R.mipmap.a32), listOf(torch.value, icon(a.bind.ivLight)))

        // Spoken prompts: the start sound, then the loading sound while the server answers, with
        // the progress bar running.
        val player = AudioPlayerUtil.getInstance()
        assertEquals(R.raw.start, player.getCurrentResId())
        scan(a, picture(qr("SD-QR-300001"), 8), a.viewModel.decodeQrResult)
        assertEquals(R.raw.loading, player.getCurrentResId())
        assertTrue(a.bind.progressBar.isShown)
        val progress = a.bind.progressBar.progress
        // Within two seconds of waiting for the server, the bar moves past its earlier value but
        // stays at or below 90.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(a.bind.progressBar.progress in progress + 1..90)

        a.bind.ivYy.performClick()
        assertEquals(R.mipmap.yystop, icon(a.bind.ivYy))
        // Turning the voice off stops the current sound, and the next scan plays none.
        assertNull(player.getCurrentResId())
        scan(a, picture(qr("SD-QR-300001"), 8), a.viewModel.decodeQrResult)
        assertNull(player.getCurrentResId())
        a.bind.ivYy.performClick()
        assertEquals(R.mipmap.yystart, icon(a.bind.ivYy))

        a.bind.btnOut.performClick()
        // The exit button finishes the scanner.
        assertTrue(a.isFinishing)
    }

    @Test
    fun lightDoesNothingWhileNoCameraIsBound() {
        // A device whose only camera faces front: binding the back camera fails.
        ScanningHost.shutdownCamera()
        // With back camera 0 removed and only a front-facing one installed, binding the back
        // camera fails for both scanners.
        shadowOf(app.getSystemService(CameraManager::class.java)).removeCamera("0")
        ScanningHost.installBackCamera(app, CameraMetadata.LENS_FACING_FRONT)
        for (a in bothScanners()) {
            val icon = icon(a.bind.ivLight)
            assertTrue(a.bind.ivLight.isEnabled)
            a.bind.ivLight.performClick()
            // The button stays enabled, but a click leaves its icon unchanged, because there is no
            // torch to switch.
            assertEquals(icon, icon(a.bind.ivLight))
        }
    }

    @Test
    fun maskFrameDrawsAndFadesAgainAfterReattaching() {
        val mask = openScanner().get().bind.maskView
        // Read again on each call, because a new fade replaces the animator stored in the field.
        fun fade() = field(mask, "fadeAnimator") as ValueAnimator
        // With frames held, the next fade that starts stays running.
        ShadowChoreographer.setPaused(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(fade().isRunning)
        // Detached mid-fade, the loop stops.
        val parent = mask.parent as ViewGroup
        parent.removeView(mask)
        val stopped = fade()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // After three seconds the same animator is still stored, so no fade started while the view
        // was detached.
        assertSame(stopped, fade())
        // Attached again, it draws its images and fades once more.
        parent.addView(mask, 1)
        // Drawing the re-attached view starts a new fade, which is stored as a different animator.
        mask.draw(Canvas(Bitmap.createBitmap(mask.width, mask.height, Bitmap.Config.ARGB_8888)))
        assertNotSame(stopped, fade())
    }

    @Test
    fun magnifierShowsTheCropUprightAgainWhenRecreated() {
        // The magnifier is opened with the frame length the scanner passes.
        val c = open(MagnifyActivity::class.java, Intent().putExtra("frameLength", 544))
        // The magnified square of a 1920x1080 sensor frame (x 664, y 660, side 240) white, its top-left quarter red.
        val frame = picture(null).also { Canvas(it).drawRect(664f, 660f, 784f, 780f, Paint().apply { color = Color.RED }) }
        // The frame goes straight to the magnifier's analyzer; idle runs the work it posts to the
        // main looper.
        c.get().analyze(FrameImageProxy(frame))
        shadowOf(Looper.getMainLooper()).idle()
        // Turned a quarter clockwise: the red quarter top right, also on the recreated screen (as on turning the phone).
        for (m in listOf(c.get(), c.recreate().get())) {
            val shown = (m.bind.rivMagnify.drawable as BitmapDrawable).bitmap
            // The pixel at x 200 lies in the right part of the shown image and the one at x 40 in
            // the left. A quarter clockwise turn moves the red top-left quarter to the top right.
            assertEquals(listOf(Color.RED, Color.WHITE), listOf(shown.getPixel(200, 40), shown.getPixel(40, 40)))
        }
    }

    @Test
    fun noResultFor35SecondsOpensTheTimeoutPage() {
        val a = openScanner().get()
        // The test ticks in the Timer's place: its task runs once a second, as the Timer would run it.
        val tick = field(a, "timerTask") as TimerTask
        // Cancelling only stops the Timer from scheduling it; calling run() still executes its
        // body.
        tick.cancel()
        // Brings timeCount to 34 whatever the real timer already counted; if it stood at 2, this
        // runs 32 times.
        repeat(34 - field(a, "timeCount") as Int) { tick.run() }
        assertNull(started())
        assertFalse(a.isFinishing)
        // The 35th tick opens the timeout page and finishes the scanner.
        tick.run()
        awaitStarted(TimeOutActivity::class.java)
        assertTrue(a.isFinishing)
    }
}
