/*
 * Checks ResultActivity opened with from 1, and the TimeOutActivity screen and TimeOutDialog,
 * under Robolectric. PostRecordingWebView shadows every WebView, so pages posted by the result
 * screen can be read back with posted and form and decrypted with desDecrypt. oldResult builds a
 * result screen with full setup from its url, isOpen, lang and tag extras. confirmAlert presses
 * the positive button of the latest AlertDialog and runs the main looper, so the resulting finish
 * can be checked afterwards.
 */
package com.seldelia.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.seldelia.app.activity.AdvActivity
import com.seldelia.app.activity.CodeScanActivity
import com.seldelia.app.activity.InstructionsActivity
import com.seldelia.app.activity.ScanActivity1
import com.seldelia.app.activity.WebShowActivity
import com.seldelia.app.dialog.TimeOutDialog
import com.seldelia.app.host.AppHost
import com.squareup.picasso.PicassoProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostRecordingWebView::class])
class VerdictOtherVersionTest {

    /**
     * from is always 1 here; tag defaults to false.
     */
    private fun oldResult(url: String, isOpen: Int, lang: String, tag: Boolean = false) =
        Robolectric.buildActivity(ResultActivity::class.java, Intent().putExtras(Bundle().apply {
            putInt("from", 1); putString("url", url); putString("lang", lang); putInt("isOpen", isOpen); putBoolean("tag", tag)
        })).setup().get()

    /**
     * Fails with a null-pointer error at once if the view is missing from the screen.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    private fun confirmAlert() {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The positive button confirms leaving, and idle lets the queued finish take effect.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    @Suppress("DEPRECATION") // the screen overrides the older shouldOverrideUrlLoading(WebView, String)
    fun oldResultScreenPostsThePageOpensLinksAndScansForThePage() {
        AppHost.ensureServer()
        SeldeliaApplication.LOCAL = "zh"
        val url = BASE + "phoneserver/result/zhen.jsp?companyid=12&zzsid=Q100001&data1=7F3A9C20D4E1"
        val result = oldResult(url, 1, "zh,en,ko,ja")
        val web = result.v<WebView>(R.id.wv_result)
        assertEquals(View.VISIBLE, web.visibility)
        val post = posted(web)
        // LOCAL zh is among the page's languages, so zhen.jsp is posted as zhen_zh.jsp.
        assertEquals(BASE + "phoneserver/result/zhen_zh.jsp", post.url)
        val form = form(post.body)
        assertEquals("7.6A", form["ver"])
        // upd decrypts to three parts joined by four commas. The middle part is data1 encrypted
        // again. The last is the first part encrypted with the last 8 characters of data1 as key.
        val parts = desDecrypt(form["upd"]!!, "CHANGEME").split(",,,,")
        assertEquals("7F3A9C20D4E1", desDecrypt(parts[1], "CHANGEME"))
        assertEquals(parts[0], desDecrypt(parts[2], "9C20D4E1"))

        // A link in the page opens WebShowActivity, which shows it; a tel: link dials.
        val client = shadowOf(web).webViewClient
        client.shouldOverrideUrlLoading(web, BASE + "phoneserver/result/detail.jsp")
        val show = shadowOf(result).nextStartedActivity
        assertEquals(WebShowActivity::class.java.name, show.component!!.className)
        val shown = Robolectric.buildActivity(WebShowActivity::class.java, show).setup().get()
        assertEquals(BASE + "phoneserver/result/detail.jsp", shadowOf(shown.bind.webView).lastLoadedUrl)
        // A tel: link is handed to the dialer as ACTION_DIAL and is not loaded in the page.
        client.shouldOverrideUrlLoading(web, "tel:4008001234")
        val dial = shadowOf(result).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:4008001234", dial.action to dial.dataString)

        // The page's scan call: CodeScanActivity for a result, its code posted to the activation page.
        (shadowOf(web).getJavascriptInterface("seldeliaApp") as ResultActivity).getCodeByScan("BX20250001", BASE + "phoneserver/")
        val scan = shadowOf(result).nextStartedActivityForResult
        // The scan is started for a result with request code 11.
        assertEquals(CodeScanActivity::class.java.name to 11, scan.intent.component!!.className to scan.requestCode)
        shadowOf(result).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("qrcode", "SD-QR-100001"))
        assertEquals(BASE + "phoneserver/apppage/jihuo.jsp", posted(web).url)
        // The scanned code is posted as imei, together with the box code, to the page named by the
        // given base url.
        assertEquals("boxcode=BX20250001&imei=SD-QR-100001", posted(web).body)

        // A full-screen video from the page puts the page back when it ends; back goes back in the page.
        val chrome = shadowOf(web).webChromeClient
        chrome.onShowCustomView(View(result), object : WebChromeClient.CustomViewCallback { override fun onCustomViewHidden() {} })
        chrome.onHideCustomView()
        // Hiding the full-screen view puts the same WebView back into the layout.
        assertTrue(result.findViewById<WebView>(R.id.wv_result) === web)
        shadowOf(web).setCanGoBack(true)
        // With page history available, back goes back one page and does not finish the screen.
        pressBack(result)
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(result.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun oldResultScreenShowsTheAdvertTipAndButtons() {
        AppHost.ensureServer()
        // Android creates the manifest's content providers at start; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // A plain text url with isOpen 2 and no language shows text, not a page.
        val result = oldResult("此二维码已被查询多次，请谨慎购买。", 2, "")
        val adv = result.v<ImageView>(R.id.iv_adv)
        // Picasso loads the advert asynchronously, so the pump waits up to 8000 ms for a drawable.
        AppHost.pump(8000) { adv.drawable != null }
        assertTrue(adv.drawable != null)
        adv.performClick()
        val open = shadowOf(result).nextStartedActivity
        assertEquals(AdvActivity::class.java.name, open.component!!.className)
        assertEquals(BASE + "advert/page.jsp?id=1", open.getStringExtra("adv_url"))

        val tip = result.v<ImageView>(R.id.iv_result_tip)
        // Five seconds after opening, the result tip hides by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(View.GONE, tip.visibility)
        result.v<View>(R.id.giv_light).performClick()
        // Two clicks on the light toggle the tip back to visible.
        result.v<View>(R.id.giv_light).performClick()
        assertEquals(View.VISIBLE, tip.visibility)

        result.v<View>(R.id.iv_continue).performClick()
        assertEquals(ScanActivity1::class.java.name, shadowOf(result).nextStartedActivity.component!!.className)
        assertTrue(result.isFinishing)

        // A new screen is needed because the first is already finishing.
        val again = oldResult("此二维码已被查询多次，请谨慎购买。", 2, "")
        again.v<View>(R.id.iv_out).performClick()
        confirmAlert()
        assertTrue(again.isFinishing)
    }

    @Test
    fun oldTimeOutScreenAndTimeOutDialogLeadOnOrExit() {
        SeldeliaApplication.LOCAL = "zh"
        val page = Robolectric.buildActivity(TimeOutActivity::class.java).setup().get()
        page.v<View>(R.id.iv_jbff).performClick()
        assertEquals(InstructionsActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
        val back = Robolectric.buildActivity(TimeOutActivity::class.java).setup().get()
        back.v<View>(R.id.btn_back).performClick()
        assertEquals(ScanActivity1::class.java.name, shadowOf(back).nextStartedActivity.component!!.className)
        val exit = Robolectric.buildActivity(TimeOutActivity::class.java).setup().get()
        exit.v<View>(R.id.btn_exit).performClick()
        confirmAlert()
        assertTrue(exit.isFinishing)

        val host = Robolectric.buildActivity(TimeOutActivity::class.java).setup().get()
        val codes = mutableListOf<Int>()
        val dialog = TimeOutDialog(host, object : DialogListener {
            // Records each tag the dialog reports, in order.
            override fun onClick(tag: Int) { codes += tag }
        })
        dialog.show()
        assertEquals(R.mipmap.a30, resId(dialog.findViewById(R.id.iv_jbff)!!))
        dialog.findViewById<View>(R.id.iv_jbff)!!.performClick()
        dialog.findViewById<View>(R.id.btn_back)!!.performClick()
        // The jbff icon reports 1 and the back button 2; exit reports nothing and asks first.
        assertEquals(listOf(1, 2), codes)
        dialog.findViewById<View>(R.id.btn_exit)!!.performClick()
        confirmAlert()
        assertTrue(host.isFinishing)
    }
}
