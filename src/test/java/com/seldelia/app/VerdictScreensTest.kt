/*
 * Robolectric tests for the screens that follow a scan: the magnifier that judges a camera frame,
 * the result page with its tip, advert, links, share and page-driven code scan, the no-tag page
 * and the time-out page. Tests that touch the network start the local server with
 * AppHost.ensureServer, run the main looper with AppHost.pump while the app's IO threads answer,
 * and read what the server received with AppHost.lastRequest. Screens are built from Intents
 * carrying scanExtras and checked through their bindings and Robolectric shadows of started
 * activities, dialogs, toasts and web views, with posts caught by the PostRecordingWebView shadow
 * that the class Config installs. Camera screens need cameraReady before setup, and tests that
 * read the static SeldeliaApplication fields set them first.
 */
package com.seldelia.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.util.Size
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.seldelia.app.activity.AdvActivity
import com.seldelia.app.activity.CodeScanActivity
import com.seldelia.app.activity.MagnifyActivity
import com.seldelia.app.activity.NoTagActivity
import com.seldelia.app.activity.ResultActivity
import com.seldelia.app.activity.ScanActivity1
import com.seldelia.app.activity.TimeOutActivity
import com.seldelia.app.dialog.ExitDialog
import com.seldelia.app.dialog.LoadingDialog
import com.seldelia.app.host.AppHost
import com.seldelia.app.host.AppHost.lastRequest
import com.seldelia.app.host.FrameImageProxy
import com.seldelia.app.net.Port
import java.net.URLDecoder
import java.time.Duration
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostRecordingWebView::class])
class VerdictScreensTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun magnifierShowsTheFrameAndSendsYesOrNo() {
        // The Yes or No click posts to the server, so it must be listening before the screen is
        // built.
        AppHost.ensureServer()
        // Setup below binds the camera, so the CameraX provider has to be ready before
        // buildActivity runs.
        cameraReady()
        // A fixed RAND_NUM lets the clickisno request be compared field for field below.
        SeldeliaApplication.RAND_NUM = "6f1d0c7e9b2a4c3d8e5f7a1b2c3d4e5f1765859200000"
        val url = BASE + "phoneserver/result/check.jsp?companyid=12&zzsid=Q100002&data1=5B8E0A61C2F9"
        // Runs the whole flow twice: Yes must send isno 0 and pass tag true, No must send isno 1
        // and pass tag false.
        for ((yes, isno) in listOf(true to "0", false to "1")) {
            // url, isOpen and frameLength travel on to ResultActivity, as the checks at the end of
            // each round show.
            val magnify = Robolectric.buildActivity(MagnifyActivity::class.java, Intent().putExtras(scanExtras(url, 2, "zh,en"))).setup().get()
            // With no camera here, the resolution filter never runs: hand it a back camera's sizes as the camera would.
            val m = MagnifyActivity::class.java.declaredMethods.associateBy { it.name }.onEach { it.value.isAccessible = true }
            // The methods are looked up by name through reflection, so a rename makes the !! fail,
            // and an overload could pick the wrong one, since associateBy keeps the last method of
            // a name; getPreviewSize gets null and three sizes, and its pick goes straight to
            // setPreviewSize.
            m["setPreviewSize"]!!.invoke(magnify, m["getPreviewSize"]!!.invoke(magnify, null, listOf(Size(4000, 3000), Size(1920, 1080), Size(1280, 720))))
            // A sensor-oriented 1920x1080 frame: blue, with the magnified square (x 664, y 660, side 240 for
            // frameLength 544 at density 3) white and its top-left quarter red.
            val frame = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888)
            Canvas(frame).apply {
                drawColor(Color.BLUE)
                drawRect(664f, 660f, 904f, 900f, Paint().apply { color = Color.WHITE })
                drawRect(664f, 660f, 784f, 780f, Paint().apply { color = Color.RED })
            }
            val proxy = FrameImageProxy(frame)
            // analyze is the entry the camera would call; the idle that follows lets any work it
            // posted to the main thread run before the view is read.
            magnify.analyze(proxy)
            shadowOf(Looper.getMainLooper()).idle()
            // The analyzer must close every frame it gets, since CameraX hands over no further
            // frame until the last one is closed.
            assertTrue(proxy.closed)
            val shown = (magnify.bind.rivMagnify.drawable as BitmapDrawable).bitmap
            // The shown bitmap is the 240-pixel square itself, not scaled to the view.
            assertEquals(240, shown.width)
            // Turned a quarter clockwise: the red quarter is now top right.
            assertEquals(Color.RED, shown.getPixel(200, 40))
            // Points in the three other quarters, (40,40), (40,200) and (200,200), must be white,
            // and so must (5,5) and (234,234), which shows the cut starts and ends on the square's
            // edges with no blue border.
            for ((x, y) in listOf(40 to 40, 40 to 200, 200 to 200, 5 to 5, 234 to 234)) assertEquals(Color.WHITE, shown.getPixel(x, y))

            (if (yes) magnify.bind.ivYes else magnify.bind.ivNo).performClick()
            // The click first puts up a LoadingDialog while the request runs.
            val loading = ShadowDialog.getLatestDialog()
            assertTrue(loading is LoadingDialog && loading.isShowing)
            // Waits up to 5 s of real time for the answer to come back and the screen to finish.
            AppHost.pump(5000) { magnify.isFinishing }
            // The server's record holds the form fields plus _method, so this checks both the body
            // and that it came as a POST.
            assertEquals(mapOf("randnum" to SeldeliaApplication.RAND_NUM, "isno" to isno, "_method" to "POST"),
                lastRequest("phoneserver/clickisno"))
            val next = shadowOf(magnify).nextStartedActivity
            assertEquals(ResultActivity::class.java.name, next.component!!.className)
            assertEquals(url, next.getStringExtra("url"))
            assertEquals(2, next.getIntExtra("isOpen", 0))
            assertEquals(544, next.getIntExtra("frameLength", 0))
            // The default of !yes makes a missing tag extra fail in both rounds.
            assertEquals(yes, next.getBooleanExtra("tag", !yes))
        }
    }

    @Test
    fun resultTipHidesAfterThreeSecondsAndTheButtonsContinueOrExit() {
        // ResultActivity asks the server for its advert on start, as the advert test shows.
        AppHost.ensureServer()
        // Opened first and left open, so the exit at the end can be seen to close other screens
        // too.
        val other = Robolectric.buildActivity(TimeOutActivity::class.java).setup().get()
        val result = startResult(scanExtras("此二维码已被查询多次，请谨慎购买。", 2, ""))
        val tip = result.bind.ivResultTip
        val light = result.bind.givLight
        // At 2.9 s on the fake clock the tip still shows; 0.2 s later, past 3 s, it has hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertEquals(View.VISIBLE, tip.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.INVISIBLE, tip.visibility)
        // Once the tip hides, the light button shows anniuleft; each click then toggles the tip
        // and swaps the image to anniu and back.
        assertEquals(R.mipmap.anniuleft, resId(light))
        light.performClick()
        assertEquals(View.VISIBLE, tip.visibility)
        assertEquals(R.mipmap.anniu, resId(light))
        light.performClick()
        assertEquals(View.INVISIBLE, tip.visibility)

        // Continue finishes the result screen.
        result.bind.ivContinue.performClick()
        assertTrue(result.isFinishing)

        // A fresh result screen, since the first one is finishing.
        val again = startResult(scanExtras("此二维码已被查询多次，请谨慎购买。", 2, ""))
        // Out puts up the ExitDialog; confirming it must finish this screen and the
        // TimeOutActivity made at the start.
        again.bind.ivOut.performClick()
        confirmExit()
        assertTrue(again.isFinishing && other.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun advertComesFromTheServerAndOpensItsPage() {
        AppHost.ensureServer()
        val result = startResult(scanExtras("此二维码已被查询多次，请谨慎购买。", 2, ""))
        // The advert image comes over the network, so the looper is pumped until it is set, for up
        // to 8 s.
        AppHost.pump(8000) { result.bind.ivAdv.drawable != null }
        // the server's banner is plain red C8102E
        assertEquals(0xFFC8102E.toInt(), (result.bind.ivAdv.drawable as BitmapDrawable).bitmap.getPixel(10, 10))
        // Clicking the banner starts AdvActivity with the advert page's address in adv_url.
        result.bind.ivAdv.performClick()
        val open = shadowOf(result).nextStartedActivity
        assertEquals(AdvActivity::class.java.name, open.component!!.className)
        assertEquals(BASE + "advert/page.jsp?id=1", open.getStringExtra("adv_url"))
        // AdvActivity is built from the very intent the click produced and must load adv_url into
        // its web view.
        val adv = Robolectric.buildActivity(AdvActivity::class.java, open).setup().get()
        assertEquals(BASE + "advert/page.jsp?id=1", shadowOf(adv.bind.wvAdv).lastLoadedUrl)
        // With no advert running the server's result is empty: no banner.
        result.viewModel.advResult.value = """{"result":""}"""
        assertEquals(View.GONE, result.bind.ivAdv.visibility)
    }

    @Test
    @Suppress("DEPRECATION") // the screen overrides the older shouldOverrideUrlLoading(WebView, String)
    fun pageLinksOfItsSiteLoadInPlaceOthersOpenOutsideAndBackGoesBackInThePage() {
        AppHost.ensureServer()
        // LOCAL is a static field, so the language is set here rather than left to whatever an
        // earlier test wrote.
        SeldeliaApplication.LOCAL = "zh"
        val result = startResult(scanExtras(BASE + "phoneserver/result/zhen.jsp", 1, "zh,en"))
        val web = result.bind.wvResult
        val client = shadowOf(web).webViewClient
        // Both links pass the client before checking: lastLoadedUrl still being detail.jsp after
        // the second shows the outside link never loaded in the page.
        client.shouldOverrideUrlLoading(web, BASE + "phoneserver/result/detail.jsp")
        client.shouldOverrideUrlLoading(web, "https://elsewhere.example/page.html")
        assertEquals(BASE + "phoneserver/result/detail.jsp", shadowOf(web).lastLoadedUrl)
        val outside = shadowOf(result).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://elsewhere.example/page.html", outside.action to outside.dataString)

        // With canGoBack true, back must step back in the web view instead of closing the screen.
        shadowOf(web).setCanGoBack(true)
        // pressBack dispatches a real down and up pair, so the screen's own key handling runs as
        // on a device.
        pressBack(result)
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(result.isFinishing)
    }

    @Test
    fun shareHandsTheSharePageToTheShareSheet() {
        AppHost.ensureServer()
        val url = BASE + "phoneserver/result/check.jsp?companyid=12&zzsid=Q100002&data1=5B8E0A61C2F9"
        // With tag true, the Yes verdict, the share button must be visible.
        val result = startResult(scanExtras(url, 2, "zh,en").apply { putBoolean("tag", true) })
        assertEquals(View.VISIBLE, result.bind.ivShare.visibility)
        // The click goes through ShareAction, which wraps the link in an ACTION_SEND inside a
        // chooser.
        result.bind.ivShare.performClick()
        val chooser = shadowOf(result).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // endsWith leaves room for a title line before the link; the link is the share page
        // check_fx.jsp, not the scanned check.jsp.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(BASE + "phoneserver/result/check_fx.jsp"))
        assertEquals(result.getString(R.string.share_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pageScanCallOpensTheCodeScannerAndPostsTheCodeToActivation() {
        AppHost.ensureServer()
        cameraReady()
        val result = startResult(scanExtras(BASE + "phoneserver/result/zhen.jsp", 1, "zh,en"))
        // The page reaches the screen through the JavaScript interface named seldeliaApp, and that
        // object is the activity itself.
        val page = shadowOf(result.bind.wvResult).getJavascriptInterface("seldeliaApp") as ResultActivity
        // The page calls from the web view's JavaScript thread.
        Thread { page.getCodeByScan("BX20250001", BASE + "phoneserver/") }.apply { start(); join() }
        // Idling lets whatever the call passed to the main thread run before the started scanner
        // is looked for.
        shadowOf(Looper.getMainLooper()).idle()
        // Started for a result, so the scanned code comes back through receiveResult below.
        val scanIntent = shadowOf(result).nextStartedActivityForResult.intent
        assertEquals(CodeScanActivity::class.java.name, scanIntent.component!!.className)

        val scanner = Robolectric.buildActivity(CodeScanActivity::class.java, scanIntent).setup().get()
        // The analyzer must read the QR code drawn by qrFrame, then finish with RESULT_OK and the
        // text under qrcode.
        scanner.analyze(FrameImageProxy(qrFrame("SD-QR-100001")))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        val data = shadowOf(scanner).resultIntent
        assertEquals("SD-QR-100001", data.getStringExtra("qrcode"))

        // Given back the code, the screen posts to the base it was called with plus
        // apppage/jihuo.jsp, here phoneserver/ becoming phoneserver/apppage/jihuo.jsp, with the
        // page's first argument as boxcode and the scanned code as imei.
        shadowOf(result).receiveResult(scanIntent, Activity.RESULT_OK, data)
        val post = posted(result.bind.wvResult)
        assertEquals(BASE + "phoneserver/apppage/jihuo.jsp", post.url)
        assertEquals("boxcode=BX20250001&imei=SD-QR-100001", post.body)
    }

    @Test
    @Suppress("DEPRECATION") // the screen overrides the older onReceivedError(WebView, Int, String, String)
    fun noTagPagePostsTheDesWrappedCodeShowsErrorsAndGoesBack() {
        // No server is started: the post only reaches the recording shadow.
        val url = BASE + "phoneserver/qrquery/result.jsp?id=200001"
        val extras = Bundle().apply {
            putString("url", url); putString("rand", "8E2D4B6F1A3C5E70"); putString("qrcode", "SD-QR-200001")
        }
        // The page posts during setup, so the captured post can be read at once.
        val page = Robolectric.buildActivity(NoTagActivity::class.java, Intent().putExtras(extras)).setup().get()
        val post = posted(page.bind.webview)
        // The query string is dropped from the address, and its id comes back as the first form
        // field.
        assertEquals(BASE + "phoneserver/qrquery/result.jsp", post.url)
        val form = form(post.body)
        assertEquals(listOf("id", "qrcode", "ver", "upd"), form.keys.toList())
        assertEquals("SD-QR-200001", form["qrcode"])
        assertEquals("76A", form["ver"])
        // upd is layered: decrypted with CHANGEME it splits on ,,,, into three parts, the code in
        // plain, the rand extra encrypted again with CHANGEME, and the code encrypted with the
        // rand's last eight characters, 1A3C5E70 of 8E2D4B6F1A3C5E70.
        val parts = desDecrypt(form["upd"]!!, "CHANGEME").split(",,,,")
        assertEquals("SD-QR-200001", parts[0])
        assertEquals("8E2D4B6F1A3C5E70", desDecrypt(parts[1], "CHANGEME"))
        assertEquals("SD-QR-200001", desDecrypt(parts[2], "1A3C5E70"))

        // Links load in the page; a tel: link opens the dialer.
        val client = shadowOf(page.bind.webview).webViewClient
        client.shouldOverrideUrlLoading(page.bind.webview, BASE + "hotel/list.jsp")
        assertEquals(BASE + "hotel/list.jsp", shadowOf(page.bind.webview).lastLoadedUrl)
        client.shouldOverrideUrlLoading(page.bind.webview, "tel:4008001234")
        val dial = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:4008001234", dial.action to dial.dataString)

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the error must hide the web view and show the
        // no-tag text in its place.
        shadowOf(page.bind.webview).webViewClient.onReceivedError(page.bind.webview, -2, "net::ERR_NAME_NOT_RESOLVED", url)
        assertEquals(View.GONE, page.bind.webview.visibility)
        assertEquals(View.VISIBLE, page.bind.notTagTv.visibility)
        page.bind.ivBack.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun timeOutPageShowsItsImagesAndLeadsBackOrOut() {
        // LOCAL is a static field, so it is set before the page is made rather than left to test
        // order.
        SeldeliaApplication.LOCAL = "zh"
        val page = Robolectric.buildActivity(TimeOutActivity::class.java).setup().get()
        with(page.bind) {
            // The eight images in view order; createdFromResId tells which drawable each one was
            // made from.
            assertEquals(listOf(R.mipmap.a30, R.mipmap.a1, R.mipmap.a29, R.mipmap.a34, R.mipmap.a33, R.mipmap.a4, R.mipmap.a7, R.mipmap.a24),
                listOf(ivJbff, ivTitle, ivPic, ivJieshao, ivTimeOut, btnBack, btnExit, ivBiaozhi).map { resId(it) })
            btnBack.performClick()
        }
        assertEquals(ScanActivity1::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)

        // other stays open behind second, so the exit must finish both.
        val other = Robolectric.buildActivity(TimeOutActivity::class.java).setup().get()
        val second = Robolectric.buildActivity(TimeOutActivity::class.java).setup().get()
        second.bind.btnExit.performClick()
        confirmExit()
        assertTrue(second.isFinishing && other.isFinishing)

        val third = Robolectric.buildActivity(TimeOutActivity::class.java).setup().get()
        // ivJbff finishes the page without starting another screen.
        third.bind.ivJbff.performClick()
        assertTrue(third.isFinishing)
        assertEquals(null, shadowOf(third).nextStartedActivity)
    }
}

// ---- helpers shared by the verdict tests ----

internal val BASE: String get() = Port.BASE_URL

/** The extras ScanActivity1.confirmResult puts for a verdict (1080 px screen: frameLength 544). */
internal fun scanExtras(url: String, isOpen: Int, lang: String) = Bundle().apply {
    // from and frameLength are fixed here; only url, isOpen and lang differ between tests.
    putInt("from", 1); putString("lang", lang); putString("url", url); putInt("isOpen", isOpen); putInt("frameLength", 544)
}

/**
 * setup() runs the screen through create, start and resume, so its views and observers are live
 * when it returns.
 */
internal fun startResult(extras: Bundle): ResultActivity =
    Robolectric.buildActivity(ResultActivity::class.java, Intent().putExtras(extras)).setup().get()

/**
 * The drawable resource id that Robolectric records for the image view's current drawable.
 */
internal fun resId(view: ImageView) = shadowOf(view.drawable).createdFromResId

/** Presses OK in the exit dialog on screen. */
internal fun confirmExit() {
    // Fails unless the latest dialog is a showing ExitDialog, so a different dialog on top is
    // caught.
    val dialog = ShadowDialog.getLatestDialog()
    assertTrue(dialog is ExitDialog && dialog.isShowing)
    dialog.findViewById<View>(R.id.tv_confirm)!!.performClick()
}

/** Presses and lets go of the back key, as the window hands it to the screen. */
internal fun pressBack(screen: Activity) {
    // One DispatcherState carries the down over to the up, which key tracking needs for the up to
    // count as a press.
    val keys = KeyEvent.DispatcherState()
    for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) KeyEvent(action, KeyEvent.KEYCODE_BACK).dispatch(screen, keys, screen)
}

/** CameraX set-up finishes only as the fake clock moves; once done, the activities' blocking get() returns at once. */
internal fun cameraReady() {
    val future = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication())
    AppHost.pump(10000) { future.isDone }
    // Fails here, rather than later inside setup, if the provider never got ready.
    assertTrue(future.isDone)
}

/** A camera frame: the QR code of [text] (zxing) drawn on a white 640x480 bitmap. */
internal fun qrFrame(text: String): Bitmap {
    // The 300x300 matrix placed at (170, 90) sits centered in the 640x480 frame: 170+300+170 = 640
    // and 90+300+90 = 480, with white all round.
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
    val frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
    frame.eraseColor(Color.WHITE)
    for (y in 0 until matrix.height) for (x in 0 until matrix.width) if (matrix[x, y]) frame.setPixel(170 + x, 90 + y, Color.BLACK)
    return frame
}

internal class Post(val url: String?, val body: String)

internal fun posted(view: WebView): Post {
    val shadow = Shadow.extract<PostRecordingWebView>(view)
    /**
     * Fails with this message when postUrl was never called on the view.
     */
    assertNotNull("nothing was posted", shadow.postedData)
    return Post(shadow.postedUrl, String(shadow.postedData!!))
}

/** The fields of a form body, in order, URL-decoded. */
internal fun form(body: String): Map<String, String> = body.split("&").associate {
    // Splits on the first = only, so a value holding = keeps it; associate keeps the order of the
    // fields, and a repeated key keeps its last value.
    it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
}

/** DES/CBC/PKCS5Padding decryption of Base64 text, key and iv the same 8 characters. */
internal fun desDecrypt(base64: String, key: String): String {
    // The same 8 characters serve as DES key and IV, so the key must be exactly 8 bytes: both keys
    // used here, CHANGEME and 1A3C5E70, are.
    val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray())),
        IvParameterSpec(key.toByteArray()))
    return String(cipher.doFinal(java.util.Base64.getDecoder().decode(base64)))
}

/** ShadowWebView plus what the code hands to postUrl (Robolectric's shadow records loadUrl only). */
@Implements(WebView::class)
class PostRecordingWebView : ShadowWebView() {
    /**
     * Both fields hold only the most recent postUrl call.
     */
    var postedUrl: String? = null
    var postedData: ByteArray? = null

    /**
     * Takes the place of WebView.postUrl in tests using this shadow; it records and loads nothing,
     * so a post leaves lastLoadedUrl unchanged.
     */
    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        postedUrl = url
        postedData = postData
    }
}
