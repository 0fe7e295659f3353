/*
 * Fixes the DES helper's output, the rules by which ResultActivity chooses to show text, an image,
 * a loaded page or a posted page, and the form it posts. Every result screen is built through
 * startResult with extras made by scanExtras or from2. PostRecordingWebView records posts, so a
 * posted page can be told apart from a loaded one.
 */
package com.seldelia.app

import android.os.Bundle
import android.view.View
import com.seldelia.app.host.AppHost
import com.seldelia.app.util.DES
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostRecordingWebView::class])
class VerdictRulesTest {

    @Test
    fun desIsDesCbcWithKeyAsIvInBase64() {
        // printf SD-QR-100001 | openssl enc -des-cbc -K 796f75725f6b6579 -iv 796f75725f6b6579 -provider legacy -provider default | base64
        assertEquals("d4/o5xNLDoS/Xbpr+X7hDA==", DES.encryptDES("SD-QR-100001", "your_key", "your_key"))
    }

    @Test
    fun resultScreenShowsTextImageOrPageAsTheCodeChooses() {
        AppHost.ensureServer()
        SeldeliaApplication.LOCAL = "zh"
        val text = "此二维码已被查询多次，请谨慎购买。"
        val page = BASE + "phoneserver/result/zhen.jsp"
        val withData = BASE + "phoneserver/result/check.jsp?companyid=12&zzsid=Q100002&data1=5B8E0A61C2F9"
        val company43 = BASE + "phoneserver/result/zhen.jsp?companyid=43&data1=7F3A9C20D4E1"
        // Extras for from 2, with no page languages; response holds what the screen shows.
        fun from2(tag: Boolean, response: String?) = Bundle().apply {
            putInt("from", 2); putString("lang", ""); putBoolean("tag", tag); putString("response", response)
        }
        // extras -> what shows: "text:<text>", "image", "load:<url>", "post:<url>"
        val cases = listOf(
            scanExtras(text, 2, "") to "text:$text",
            scanExtras(text, 1, "") to "text:$text",
            scanExtras(withData, 2, "zh,en") to "image",
            scanExtras(withData, 2, "zh,en").apply { putBoolean("tag", true) } to "post:" + withData.substringBefore("?"),
            scanExtras(page, 1, "zh,en") to "load:" + BASE + "phoneserver/result/zhen_zh.jsp",
            scanExtras(page, 1, "en") to "load:$page",
            scanExtras(BASE + "phoneserver/result/zhen.html", 1, "zh,en") to "load:" + BASE + "phoneserver/result/zhen.html",
            scanExtras(company43, 1, "zh") to "load:" + company43.replace("zhen.jsp", "zhen_zh.jsp"),
            from2(false, null) to "image",
            from2(true, "请再次鉴别：$text") to "text:请再次鉴别：$text",
            from2(true, page) to "load:$page",
        )
        for ((extras, expected) in cases) {
            val b = startResult(extras).bind
            val web = Shadow.extract<PostRecordingWebView>(b.wvResult)
            // Order matters: visible text wins; image counts only while the page is hidden;
            // otherwise a recorded post, else the last loaded url.
            val shows = when {
                b.tvResult.visibility == View.VISIBLE -> "text:" + b.tvResult.text
                b.ivResult.visibility == View.VISIBLE && b.wvResult.visibility != View.VISIBLE -> "image"
                web.postedUrl != null -> "post:" + web.postedUrl
                else -> "load:" + web.lastLoadedUrl
            }
            assertEquals(extras.toString(), expected, shows)
            // The share button shows only for posted pages.
            assertEquals(expected.startsWith("post"), b.ivShare.visibility == View.VISIBLE)
        }
    }

    @Test
    fun resultPageIsPostedWithTheDesWrappedBodyAndLanguageSuffix() {
        AppHost.ensureServer()
        // LOCAL is read when the screen starts. Switching it back to zh afterwards still leaves
        // zhen_en.jsp, and keeps the later tests' language.
        SeldeliaApplication.LOCAL = "en"
        val url = BASE + "phoneserver/result/zhen.jsp?companyid=12&zzsid=Q100001&data1=7F3A9C20D4E1"
        val result = startResult(scanExtras(url, 1, "zh,en,ko,ja"))
        SeldeliaApplication.LOCAL = "zh"
        // The page is only posted, never loaded.
        assertNull(shadowOf(result.bind.wvResult).lastLoadedUrl)
        val post = posted(result.bind.wvResult)
        assertEquals(BASE + "phoneserver/result/zhen_en.jsp", post.url)
        val form = form(post.body)
        // The form fields come in this fixed order.
        assertEquals(listOf("companyid", "zzsid", "ver", "upd"), form.keys.toList())
        assertEquals("10.7A", form["ver"])
        // upd = DES(time ,,,, DES(data1) ,,,, DES(time) with the last 8 characters of data1 as key)
        val parts = desDecrypt(form["upd"]!!, "your_key").split(",,,,")
        // Exactly three parts, so neither encrypted value contains the separator.
        assertEquals(3, parts.size)
        assertEquals("7F3A9C20D4E1", desDecrypt(parts[1], "your_key"))
        assertEquals(parts[0], desDecrypt(parts[2], "9C20D4E1"))
    }
}
