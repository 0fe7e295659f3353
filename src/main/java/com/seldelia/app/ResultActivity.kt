/*
 * Shows the outcome of a scan or check as plain text, a fixed result image or an embedded WebView,
 * chosen in initView from the intent extras. openJsp opens WebView content. It either loads the
 * URL directly or rebuilds its data1 query into an encrypted POST body. initData hides the tip
 * after five seconds and fetches an ad on a worker thread, handing it to the main-thread handler.
 * Page links, fullscreen video, a script-driven scan and sharing all start from the WebView setup.
 * onDestroy drops the handler's work, restores any fullscreen view and then destroys the WebView.
 */
package com.seldelia.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.alibaba.fastjson.JSONObject
import com.squareup.picasso.Picasso
import com.seldelia.app.activity.AdvActivity
import com.seldelia.app.activity.CodeScanActivity
import com.seldelia.app.activity.ScanActivity1
import com.seldelia.app.activity.WebShowActivity
import com.seldelia.app.repository.SeldeliaRepository
import com.seldelia.app.util.ActivityManager
import com.seldelia.app.util.DES
import com.seldelia.app.util.MMKVUtil
import com.seldelia.app.utils.ImageUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import org.apache.commons.httpclient.util.EncodingUtil

import kotlinx.coroutines.runBlocking

import pl.droidsonroids.gif.GifImageView

/**
 * Also serves as the click listener for five views and as the object exposed to page script. It is
 * registered with ActivityManager in onCreate and removed in onDestroy.
 */
class ResultActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Read from the "from" extra: 1 means the result arrives as url, lang and isOpen extras, and 2
     * means it arrives as one response string. Other values leave the layout unchanged.
     */
    private var from = 0
    /**
     * Together with whether url starts with "http", it picks the display mode when from is 1. Only
     * 1 and 2 are handled.
     */
    private var isOpen = 0
    /**
     * Fullscreen view handed over by onShowCustomView, or null while the WebView sits in its
     * normal place.
     */
    private var myView: View? = null
    /**
     * The "tag" extra. When false, the fixed result image is shown instead of web or text content
     * in the from 2 path and the isOpen 2 link path.
     */
    private var tag = true
    /**
     * In the isOpen 1 path it may be rewritten with a language suffix, and for from 2 it is
     * replaced by the response, before openJsp reads it.
     */
    private var url = ""
    /**
     * Languages the page offers, matched by substring against the app language.
     */
    private var lang = ""
    /**
     * Passed as both the second and third argument to DES.encryptDES, for the data1 layer and for
     * the outer layer in openJsp.
     */
    private val desMiYue = "CHANGEME"
    /**
     * Set by the handler when the ad arrives. It stays empty if the ad view is tapped before then.
     */
    private var advUrl = ""
    /**
     * Whether the tip is meant to be showing; flipped on each tap of the light animation.
     */
    private var isShowTip = true
    // 分享
    private var shareUrl = ""
    /**
     * Thumbnail URL, derived from strFXURL only when the share button is tapped.
     */
    private var sharePic = ""
    /**
     * Share page built in initView from the result URL with its ending replaced by "_fx.jsp". It
     * is also passed to WebShowActivity as its share URL.
     */
    private var strFXURL = ""
    /**
     * Box code handed over by the page through getCodeByScan and posted back once the scan
     * returns.
     */
    var bboxcode = ""
    var UURL = ""
    /**
     * Title of the last finished page, used as share title and description and forwarded to
     * WebShowActivity. It is null when the page has no title.
     */
    private var shareTitle: String? = ""

    /**
     * Swaps the WebView for a fullscreen view the page asks to show, and swaps it back on hide.
     * The WebView and callback are held inside this object between the two calls.
     */
    private val mChomeClient: WebChromeClient = object : WebChromeClient() {
        private var myCallback: CustomViewCallback? = null
        private var webView: WebView? = null
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // If a callback is already held, it is released and the method returns without showing
            // the new view.
            if (myCallback != null) {
                myCallback!!.onCustomViewHidden()
                myCallback = null
                return
            }
            webView = findViewById(R.id.wv_result)
            val parent = webView!!.parent as ViewGroup
            // The new view takes the WebView's slot in the same parent.
            parent.removeView(webView)
            parent.addView(view)
            myView = view
            myCallback = callback
            // Orientation is locked to portrait both when entering and when leaving the custom
            // view.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        override fun onHideCustomView() {
            // Acts only while a custom view is showing, so the call from onDestroy just sets
            // orientation when nothing is fullscreen.
            if (myView != null) {
                if (myCallback != null) {
                    myCallback!!.onCustomViewHidden()
                    myCallback = null
                }
                // This parent is the container the WebView was removed from, so the WebView
                // returns to the same place.
                val parent = myView?.parent as ViewGroup
                parent.removeView(myView)
                parent.addView(webView)
                myView = null
            }
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * setContentView must come first, since initView and initData look up every view by id in this
     * layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_result)
        ActivityManager.addActivity(this)
        initView()
        initData()
    }

    @SuppressLint("HandlerLeak")
    private fun initView() {
        ImageUtil.setImagePng(1, findViewById(R.id.iv_res_1) as ImageView)
        ImageUtil.setImagePng(13, findViewById(R.id.iv_res_2) as ImageView)
        ImageUtil.setImagePng(10, findViewById(R.id.iv_result) as ImageView)
        ImageUtil.setImagePng(11, findViewById(R.id.iv_result_tip) as ImageView)
        ImageUtil.setImagePng(4, findViewById(R.id.iv_continue) as ImageView)
        ImageUtil.setImagePng(7, findViewById(R.id.iv_out) as ImageView)
        // A launch without extras throws here, outside the try below.
        val extras = intent.extras!!
        try {
            this.from = extras.getInt("from")

            tag = extras.getBoolean("tag")
            // The WebView is configured before any branch below can call openJsp, so the first
            // load already uses these clients and settings.
            initWebView()
            //进入
            (findViewById(R.id.iv_continue) as ImageView).setOnClickListener(this)
            (findViewById(R.id.iv_adv) as ImageView).setOnClickListener(this)
            (findViewById(R.id.iv_out) as ImageView).setOnClickListener(this)
            (findViewById(R.id.iv_share) as ImageView).setOnClickListener(this)
            (findViewById(R.id.giv_light) as GifImageView).setOnClickListener(this)
            // Any failure below, such as a missing "url" or "lang" extra cast to String, is caught
            // at the end. The remaining views then stay as the layout defines them.
            if (from == 1) {
                url = extras.getString("url") as String
                lang = extras.getString("lang") as String
                isOpen = extras.getInt("isOpen")
                // Non-link text is itself the result and is shown in tv_result.
                if (isOpen == 2 && !url.startsWith("http")) {  //判断是文字验证
                    (findViewById(R.id.tv_result) as TextView).visibility = View.VISIBLE
                    (findViewById(R.id.iv_res_2) as ImageView).visibility = View.GONE
                    if (!TextUtils.isEmpty(url)) {
                        (findViewById(R.id.tv_result) as TextView).text = url
                    }
                    (findViewById(R.id.iv_result) as ImageView).visibility = View.GONE
                    (findViewById(R.id.wv_result) as WebView).visibility = View.GONE
                } else if (isOpen == 2 && url.startsWith("http")) {
                    if (tag) {
                        (findViewById(R.id.iv_result) as ImageView).visibility = View.GONE
                        (findViewById(R.id.tv_result) as TextView).visibility = View.GONE
                        (findViewById(R.id.wv_result) as WebView).visibility = View.VISIBLE
                        // 显示分享按钮
                        shareUrl = url
                        val n = shareUrl.lastIndexOf(".jsp")
                        // n <= 0 treats both "not found" and a leading ".jsp" as having no ".jsp".
                        if (n <= 0) {
                            val n1 = shareUrl.lastIndexOf(".")
                            strFXURL = shareUrl.substring(0, n1)
                            strFXURL = strFXURL + "_fx.jsp"
                        } else {
                            strFXURL = shareUrl.substring(0, n)
                            strFXURL = strFXURL + "_fx.jsp"
                        }
                        (findViewById(R.id.iv_share) as ImageView).visibility = View.VISIBLE
                        // Only this path makes iv_share visible in this class, right after
                        // strFXURL is set.
                        openJsp()
                    } else {
                        (findViewById(R.id.tv_result) as TextView).visibility = View.GONE
                        (findViewById(R.id.iv_result) as ImageView).visibility = View.VISIBLE
                        (findViewById(R.id.wv_result) as WebView).visibility = View.GONE
                        (findViewById(R.id.iv_res_2) as ImageView).visibility = View.GONE
                    }
                } else if (isOpen == 1 && !url.startsWith("http")) {
                    (findViewById(R.id.iv_result) as ImageView).visibility = View.GONE
                    (findViewById(R.id.tv_result) as TextView).visibility = View.VISIBLE
                    (findViewById(R.id.iv_res_2) as ImageView).visibility = View.GONE
                    if (!TextUtils.isEmpty(url)) {
                        (findViewById(R.id.tv_result) as TextView).text = url
                    }
                    (findViewById(R.id.wv_result) as WebView).visibility = View.GONE
                } else if (isOpen == 1 && url.startsWith("http")) {
                    (findViewById(R.id.iv_result) as ImageView).visibility = View.GONE
                    (findViewById(R.id.tv_result) as TextView).visibility = View.GONE
                    (findViewById(R.id.wv_result) as WebView).visibility = View.VISIBLE
                    // App language comes from MMKV, falling back to SeldeliaApplication.LOCAL when
                    // none is stored.
                    var lang_app = MMKVUtil.getString(MMKVUtil.LANGUAGE)
                    if (TextUtils.isEmpty(lang_app)) {
                        lang_app = SeldeliaApplication.LOCAL
                    }
                    // 匹配语言
                    if (lang.contains(lang_app) && url.contains(".jsp")) {
                        val n = url.lastIndexOf(".jsp")
                        val substring = url.substring(n + 4)
                        url = url.substring(0, n)
                        url = (url + "_"
                                + lang_app + ".jsp" + substring)
                    }
                    openJsp()
                }
            } else if (from == 2) {
                if (tag) {
                    val response = extras.getString("response") as String
                    // A response containing either marker phrase is shown as text instead of being
                    // loaded.
                    val index = response.indexOf("再次鉴别")
                    val index1 = response.indexOf("继续鉴别")
                    if (index > -1 || index1 > -1) {
                        (findViewById(R.id.tv_result) as TextView).visibility = View.VISIBLE
                        (findViewById(R.id.iv_res_2) as ImageView).visibility = View.GONE
                        if (!TextUtils.isEmpty(response)) {
                            (findViewById(R.id.tv_result) as TextView).text = response
                        }
                        (findViewById(R.id.iv_result) as ImageView).visibility = View.GONE
                        (findViewById(R.id.wv_result) as WebView).visibility = View.GONE
                    } else {
                        // Otherwise the response is loaded only if it is at least five characters
                        // long and its first four characters are "http". Any other response leaves
                        // the views unchanged.
                        if (response.length >= 5) {
                            val substring = response.substring(0, 4)
                            if (substring.indexOf("http") > -1) {
                                (findViewById(R.id.iv_result) as ImageView).visibility = View.GONE
                                (findViewById(R.id.tv_result) as TextView).visibility = View.GONE
                                (findViewById(R.id.wv_result) as WebView).visibility = View.VISIBLE
                                // The response goes into url because openJsp reads the field, not
                                // a parameter.
                                url = response
                                openJsp()
                            }
                        }
                    }
                } else {
                    (findViewById(R.id.iv_result) as ImageView).visibility = View.VISIBLE
                    (findViewById(R.id.iv_res_2) as ImageView).visibility = View.GONE
                    (findViewById(R.id.tv_result) as TextView).visibility = View.GONE
                    (findViewById(R.id.wv_result) as WebView).visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initData() {
        // After five seconds the tip is hidden and the light switches to its idle image. onDestroy
        // removes this runnable if the screen closes first.
        handler.postDelayed(Runnable {
            (findViewById(R.id.iv_result_tip) as ImageView).visibility = View.GONE
            // 灯更改
            (findViewById(R.id.giv_light) as GifImageView).setImageResource(R.mipmap.anniuleft)
        }, 5000)

        // The ad request blocks, so it runs on its own thread and only hands the "result" string
        // to the handler, which touches the views on the main thread.
        Thread(Runnable {
            try {
                val json = runBlocking { SeldeliaRepository.getAdv() }
                val adv = JSONObject.parseObject(json).getString("result")
                val message = handler.obtainMessage(1, adv)
                handler.sendMessage(message)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * 打开页面
     */
    private fun openJsp() {
        MMKVUtil.getString(MMKVUtil.IMEI)
        // URLs without a query, and URLs containing "companyid=43", are loaded with a plain GET.
        // All others go through the data1 rebuild below.
        val n = url.indexOf("?")
        if (n == -1 || url.contains("companyid=43")) {
            (findViewById(R.id.wv_result) as WebView).loadUrl(url)
        } else {
            // 不带参
            val baseUrl = url.substring(0, n)
            // 带参
            var query = url.substring(n + 1)
            // 带参否
            val indexOf = query.indexOf("data1=")
            // A query without "data1=" loads nothing at all.
            if (indexOf > -1) {
                // 验证码在这
                val data1 = query.substring(indexOf + 6)
                val data2 = data1.substring(data1.length - 8)
                val leadingParams = query.substring(0, indexOf)
                val time = System.currentTimeMillis().toString()
                try {
                    // The payload is "time,,,,enc(data1),,,,enc(time)", so the clear timestamp
                    // travels alongside its data2-encrypted copy before the whole string is
                    // encrypted again.
                    var res = time + ",,,," + DES.encryptDES(data1, desMiYue, desMiYue) + ",,,," + DES.encryptDES(time, data2, data2)

                    res = DES.encryptDES(res, desMiYue, desMiYue)
                    // Percent-escapes characters that would split the form body. Each pattern is a
                    // regex, hence the escaped "+" and "?".
                    res = res.replace("\\+".toRegex(), "%2B")
                    res = res.replace(" ".toRegex(), "%20")
                    res = res.replace("/".toRegex(), "%2F")
                    res = res.replace("\\?".toRegex(), "%3F")
                    res = res.replace("#".toRegex(), "%23")
                    res = res.replace("&".toRegex(), "%26")
                    res = res.replace("=".toRegex(), "%3D")
                    // 传版本号
                    val version = packageManager.getPackageInfo("com.seldelia.app", 0).versionName
                    val postData = leadingParams + "ver=" + version + "A&upd=" + res
                    (findViewById(R.id.wv_result) as WebView).postUrl(baseUrl, EncodingUtil.getBytes(postData, "BASE64"))
                } catch (e: Exception) {
                    // An encryption or package lookup failure is only logged, and the WebView gets
                    // no page.
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        (findViewById(R.id.wv_result) as WebView).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        (findViewById(R.id.wv_result) as WebView).webViewClient = object : WebViewClient() {
            // The progress bar and iv_res_2 show while a page loads and hide when it finishes.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                (findViewById(R.id.pb_load) as ProgressBar).visibility = View.VISIBLE
                 (findViewById(R.id.iv_res_2) as ImageView).visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                (findViewById(R.id.pb_load) as ProgressBar).visibility = View.GONE
                shareTitle = view?.title
                (findViewById(R.id.iv_res_2) as ImageView).visibility = View.GONE
            }

            // Returning true means the WebView never navigates by itself: every link is handed
            // elsewhere.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Compares the first three characters exactly with "tel", so "tel:123" opens the
                // dialer with that number. Any other link opens WebShowActivity with the link, the
                // share URL and the current title.
                val scheme = url!!.substring(0, 3)
                val pattern = Regex("tel")
                // 以tel开头就表示为拨打电话
                if (pattern.matches(scheme)) {
                    val uri = Uri.parse(url)
                    val intent = Intent()
                    intent.action = Intent.ACTION_DIAL
                    intent.data = uri
                    startActivity(intent)
                } else {
                    val intent = Intent(this@ResultActivity, WebShowActivity::class.java)
                    intent.putExtra("strUrl", url)
                    intent.putExtra("shareUrl", strFXURL)
                    intent.putExtra("webTitle", shareTitle)
                    startActivity(intent)
                }
                return true
            }

        }
        (findViewById(R.id.wv_result) as WebView).webChromeClient = mChomeClient
        val webSettings = (findViewById(R.id.wv_result) as WebView).settings
        webSettings.javaScriptEnabled = true
        //设置插件支持
        //是否可以访问文件内容
        //设置WebView自适应屏幕
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true
        // Wide viewport with overview mode fits the page to the screen width, while the two zoom
        // settings below let the user zoom.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true

        // 缩放
        webSettings.builtInZoomControls = true
        // 支持缩放
        webSettings.setSupportZoom(true)

        webSettings.domStorageEnabled = true
        // 设置交互
        (findViewById(R.id.wv_result) as WebView).addJavascriptInterface(this, "seldeliaApp")
    }

    /**
     * One listener serves the ad, continue, exit, share and light views. Other ids are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_adv -> {
                val intent = Intent(this, AdvActivity::class.java)
                intent.putExtra("adv_url", advUrl)
                startActivity(intent)
            }
            R.id.iv_continue -> {
                // 继续
                startActivity(Intent(this, ScanActivity1::class.java))
                // Continue opens a fresh ScanActivity1 and finishes this screen, so back does not
                // return here.
                finish()
            }
            R.id.iv_out -> {
                // Exit asks for confirmation. Only the positive button calls
                // ActivityManager.closeApp.
                val dialog = AlertDialog.Builder(this@ResultActivity)
                dialog.setMessage(R.string.isOut)
                dialog.setTitle(R.string.tishi1)
                dialog.setPositiveButton(R.string.queding) { dialog, which ->
                    dialog.dismiss()
                    ActivityManager.closeApp()
                }
                dialog.setNegativeButton(R.string.soft_update_cancel) { dialog, which -> dialog.dismiss() }
                dialog.create().show()
            }
            R.id.iv_share -> {
                // 分享
                try {
                    if (strFXURL.contains("erp")) {
                        sharePic = strFXURL.replace("/erp/", "/css/img/")
                    } else {
                        sharePic = strFXURL.replace("/application/", "/css/img/")
                    }
                    val n1 = sharePic.lastIndexOf("_")
                    sharePic = sharePic.substring(0, n1) + "_logo_wx.jpg"
                    val web = UMWeb(strFXURL)
                    web.title = shareTitle//标题
                    web.description = shareTitle//描述
                    val image = UMImage(this, sharePic)
                    web.setThumb(image)  //缩略图
                    // Opens the share panel with four targets. shareListener reports back, but its
                    // callbacks do nothing.
                    ShareAction(this).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener).open()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Toggles the tip and the light image together with isShowTip.
            R.id.giv_light -> {
                if (isShowTip) {
                    isShowTip = false
                    (findViewById(R.id.iv_result_tip) as ImageView).visibility = View.GONE
                    (findViewById(R.id.giv_light) as GifImageView).setImageResource(R.mipmap.anniuleft)
                } else {
                    isShowTip = true
                    (findViewById(R.id.iv_result_tip) as ImageView).visibility = View.VISIBLE
                    (findViewById(R.id.giv_light) as GifImageView).setImageResource(R.mipmap.anniu)
                }
            }
        }
    }

    /**
     * Built while the activity is constructed on the main thread, so its callback runs there and
     * may touch views. Only what 1, carrying the ad string, is handled.
     */
    @SuppressLint("HandlerLeak")
    private val handler = Handler(Handler.Callback { msg ->
        if (msg.what == 1) {
           val strAdv = msg.obj.toString()
            if (strAdv.isEmpty()) {
                (findViewById(R.id.iv_adv) as ImageView).visibility = View.GONE
            } else {
                try {
                    (findViewById(R.id.iv_adv) as ImageView).visibility = View.VISIBLE
                    val split = strAdv.split(";")
                    advUrl = split[1].replace("#", "").trim()
                    Picasso.get().load(split[0]).into(findViewById(R.id.iv_adv) as ImageView)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // False lets the Handler's own handleMessage run as well.
        false
    })

    /**
     * All four callbacks are empty, so share start, success, failure and cancel cause no reaction.
     */
    private val shareListener: UMShareListener = object : UMShareListener {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        override fun onStart(platform: SHARE_MEDIA) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        override fun onResult(platform: SHARE_MEDIA) {

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        override fun onError(platform: SHARE_MEDIA, t: Throwable) {

        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        override fun onCancel(platform: SHARE_MEDIA) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.removeActivity(this)
        // Dropping pending work first keeps the delayed tip task and the ad message from reaching
        // views after destruction.
        handler.removeCallbacksAndMessages(null)
        // Any fullscreen view is put back before the WebView is destroyed.
        mChomeClient.onHideCustomView()
        (findViewById(R.id.wv_result) as WebView).removeAllViews()
        (findViewById(R.id.wv_result) as WebView).destroy()
    }

    /**
     * Js调用摄像头扫描获取编码
     * @param boxcode
     * @param url
     */
    @JavascriptInterface
    fun getCodeByScan(boxcode: String, url: String) {
        // Called by page script through the seldeliaApp bridge. It stores the base and box code
        // for onActivityResult, where request code 11 ties the scanner result back to them.
        UURL = url
        bboxcode = boxcode
        startActivityForResult(Intent(this, CodeScanActivity::class.java), 11)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful request 11 posts. The scanned "qrcode" extra is sent as imei with the
        // stored box code.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            val extras = data!!.extras
            val result = extras!!.getString("qrcode")
            (findViewById(R.id.wv_result) as WebView).postUrl(UURL + "apppage/jihuo.jsp", EncodingUtil.getBytes("boxcode=" + bboxcode + "&imei=" + result, "BASE64"))
        }
        // Every result, including 11, is also passed to the share SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data) // 回调
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through WebView history before leaving the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && (findViewById(R.id.wv_result) as WebView).canGoBack()) {
            (findViewById(R.id.wv_result) as WebView).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
