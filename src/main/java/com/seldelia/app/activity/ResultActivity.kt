/*
 * Shows the outcome of a check passed in through intent extras, as a static image, plain text or
 * an embedded web page, and also fetches an optional banner. initView wires the buttons, reads the
 * extras, sets which result view is visible, and hands web URLs to openJsp, which may post an
 * encrypted form body instead of loading the address. The WebView exposes this activity to page
 * scripts as seldeliaApp. A page calls getCodeByScan, which stores a box code and a base URL and
 * starts the scanner; the launcher callback then posts the scanned code back. Page titles captured
 * on load feed the share button, and activity results are forwarded to the share SDK.
 */
package com.seldelia.app.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.seldelia.app.R
import com.seldelia.app.SeldeliaApplication
import com.seldelia.app.base.BaseActivity
import com.seldelia.app.databinding.FragmentResultBinding
import com.seldelia.app.dialog.ExitDialog
import com.seldelia.app.shortToast
import com.seldelia.app.util.ActivityManager
import com.seldelia.app.util.DES
import org.apache.commons.httpclient.util.EncodingUtil
import com.seldelia.app.util.ImageUtil
import com.seldelia.app.util.ShareUtil
import com.seldelia.app.vm.BusinessViewModel
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class ResultActivity : BaseActivity<FragmentResultBinding, BusinessViewModel>() {
    private lateinit var activityLauncher: ActivityResultLauncher<Intent>
    /**
     * Serves as both the key and the IV for the outer DES layer and for encrypting data1 in
     * openJsp.
     */
    private val desMiYue = "your_key"
    private var shareUrl = ""
    /**
     * Set only in the tagged web branch of initView; the share image path is also derived from it.
     */
    private var strFXURL = ""      //分享URL
    /**
     * Filled from the page title in onPageFinished, so it stays empty until a page has finished
     * loading; it is passed as both the share title and the description.
     */
    private var shareTitle: String? = ""
    /**
     * Base address supplied by a page through getCodeByScan; the scan callback appends the
     * activation page path to it.
     */
    private var UURL = ""

    /**
     * Box code from getCodeByScan, posted together with the scanned code once the scanner returns
     * RESULT_OK.
     */
    private var bboxcode = ""
    /**
     * Second half of the banner result string, set in subscribeUi and passed to AdvActivity as
     * adv_url.
     */
    private var advUrl = ""

    override fun initView(savedInstanceState: Bundle?) {
        ImageUtil.setImagePng(1, bind.ivRes1)
        ImageUtil.setImagePng(13, bind.ivRes2)
        ImageUtil.setImagePng(10, bind.ivResult)
        ImageUtil.setImagePng(11, bind.ivResultTip)
        ImageUtil.setImagePng(4, bind.ivContinue)
        ImageUtil.setImagePng(7, bind.ivOut)

        // After three seconds this hides the tip and sets givLight to the icon the toggle below
        // uses for the hidden state, so the tap handler stays in step with it.
        MainScope().launch {
            delay(3000)
            bind.ivResultTip.visibility = View.INVISIBLE
            bind.givLight.setImageResource(R.mipmap.anniuleft)
        }

        bind.ivContinue.setOnClickListener {
            finish()
        }

        // The icon tracks the tip's visibility: anniu while it is shown, anniuleft while it is
        // hidden.
        bind.givLight.setOnClickListener {
            if (bind.ivResultTip.visibility == View.VISIBLE) {
                bind.ivResultTip.visibility = View.INVISIBLE
                bind.givLight.setImageResource(R.mipmap.anniuleft)
            } else {
                bind.ivResultTip.visibility = View.VISIBLE
                bind.givLight.setImageResource(R.mipmap.anniu)
            }
        }

        bind.ivAdv.setOnClickListener {
            val intent = Intent(this, AdvActivity::class.java)
            val bundle = Bundle()
            bundle.putString("adv_url", advUrl)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        bind.ivOut.setOnClickListener {
            ExitDialog(this) {
                ActivityManager.closeApp()
            }.show()
        }

        bind.ivShare.setOnClickListener {
            var sharePic: String
            if (strFXURL.contains("erp")) {
                sharePic = strFXURL.replace("/erp/", "/css/img/")
            } else {
                sharePic = strFXURL.replace("/application/", "/css/img/")
            }
            sharePic = sharePic.substring(0, sharePic.lastIndexOf("_")) + "_logo_wx.jpg"
            val umimage = UMImage(this, sharePic)
            ShareUtil.shareWeb(this, strFXURL, shareTitle, umimage, shareTitle, object : UMShareListener {
                override fun onResult(platform: SHARE_MEDIA?) {
                    shortToast(resources.getString(R.string.share_success), this@ResultActivity)
                }

                override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                    shortToast(resources.getString(R.string.share_failed), this@ResultActivity)
                }

                override fun onCancel(platform: SHARE_MEDIA?) {
                    shortToast(resources.getString(R.string.share_cancel), this@ResultActivity)
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                }

            })
        }

        // lang must be present; isOpen and from default to 1 when absent.
        val bundle = intent.extras!!
        val lang = bundle.getString("lang")!!
        val isOpen = bundle.getInt("isOpen", 1)
        val from = bundle.getInt("from", 1)
        val tag = bundle.getBoolean("tag", false)
        // The WebView client and settings must be in place before any branch below calls openJsp.
        initWebView()

        // from 1 carries a url extra, which is shown as text when it does not start with http and
        // as a page when it does. from 2 carries a response extra, used only when tag is true.
        // isOpen values other than 1 or 2 change nothing.
        when (from) {
            1 -> {
                var url = intent.getStringExtra("url")!!
                if (isOpen == 2 && !url.startsWith("http")) {
                    bind.tvResult.visibility = View.VISIBLE
                    bind.ivResult.visibility = View.GONE
                    if (!TextUtils.isEmpty(url)) {
                        bind.tvResult.text = url
                    }
                    bind.ivResult.visibility = View.GONE
                    bind.wvResult.visibility = View.GONE
                } else if (isOpen == 2 && url.startsWith("http")) {
                    // Without tag, an http URL opened with isOpen 2 shows only the static result
                    // image; no page is loaded.
                    if (tag) {
                        bind.ivResult.visibility = View.GONE
                        bind.tvResult.visibility = View.GONE
                        bind.wvResult.visibility = View.VISIBLE

                        shareUrl = url
                        val endIndex = shareUrl.lastIndexOf(".jsp")
                        if (endIndex > 0) {
                            strFXURL = shareUrl.substring(0, endIndex)
                            strFXURL += "_fx.jsp"
                        } else {
                            val dotIndex = shareUrl.lastIndexOf(".")
                            strFXURL = shareUrl.substring(0, dotIndex)
                            strFXURL += "_fx.jsp"
                        }
                        bind.ivShare.visibility = View.VISIBLE
                        openJsp(url)
                    } else {
                        bind.tvResult.visibility = View.GONE
                        bind.ivResult.visibility = View.VISIBLE
                        bind.wvResult.visibility = View.GONE
                        bind.ivRes2.visibility = View.GONE
                    }
                } else if (isOpen == 1 && !url.startsWith("http")) {
                    bind.ivResult.visibility = View.GONE
                    bind.tvResult.visibility = View.VISIBLE
                    bind.ivRes2.visibility = View.GONE
                    if (!TextUtils.isEmpty(url)) {
                        bind.tvResult.text = url
                    }
                    bind.wvResult.visibility = View.GONE
                } else if (isOpen == 1 && url.startsWith("http")) {
                    bind.ivResult.visibility = View.GONE
                    bind.tvResult.visibility = View.GONE
                    bind.wvResult.visibility = View.VISIBLE
                    if (lang.contains(SeldeliaApplication.LOCAL) && url.contains(".jsp")) {
                        val endIndex = url.lastIndexOf(".jsp")
                        val endStr = url.substring(endIndex + 4)
                        url = url.substring(0, endIndex) + "_" + SeldeliaApplication.LOCAL + ".jsp" + endStr
                    }
                    openJsp(url)
                }
            }
            2 -> {
                if (tag) {
                    val response = intent.getStringExtra("response")!!
                    // Either marker phrase means the response is a message to display rather than
                    // a link.
                    val repeatIndex = response.indexOf("再次鉴别")
                    val continueIndex = response.indexOf("继续鉴别")
                    if (repeatIndex > -1 || continueIndex > -1) {
                        bind.tvResult.visibility = View.VISIBLE
                        bind.ivRes2.visibility = View.GONE
                        if (!TextUtils.isEmpty(response)) {
                            bind.tvResult.text = response
                        }
                        bind.ivResult.visibility = View.GONE
                        bind.wvResult.visibility = View.GONE
                    } else if (response.length >= 5) {
                        // A four-character prefix contains "http" only when it is exactly "http".
                        // Shorter responses, or responses with any other prefix, leave the views
                        // as laid out.
                        val prefix = response.substring(0, 4)
                        val httpIndex = prefix.indexOf("http")
                        if (httpIndex > -1) {
                            bind.ivResult.visibility = View.GONE
                            bind.tvResult.visibility = View.GONE
                            bind.wvResult.visibility = View.VISIBLE
                            openJsp(response)
                        }
                    }
                } else {
                    bind.ivResult.visibility = View.VISIBLE
                    bind.ivRes2.visibility = View.GONE
                    bind.tvResult.visibility = View.GONE
                    bind.wvResult.visibility = View.GONE
                }
            }
        }

        // Registered during initView, before the activity starts, as the result API requires. The
        // callback relies on UURL and bboxcode having been saved by getCodeByScan.
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val qrcode = it.data?.getStringExtra("qrcode")
                //激活code
                bind.wvResult.postUrl(UURL + "apppage/jihuo.jsp", EncodingUtil.getBytes("boxcode=$bboxcode&imei=$qrcode", "BASE64"))
            }
        }
    }

    override fun subscribeUi() {
        viewModel.advResult.observe(this) {
            val result = JSONObject(it).getString("result")
            if (result.isEmpty()) {
                bind.ivAdv.visibility = View.GONE
                return@observe
            }
            val splitArr = result.split(";")
            val url = splitArr[0]
            advUrl = splitArr[1]
            Glide.with(this).load(url).into(bind.ivAdv)
        }
    }

    override fun initData() {
        viewModel.getAdv()
    }

    private fun initWebView() {
        bind.wvResult.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        bind.wvResult.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                bind.ivRes2.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                shareTitle = view?.title
                bind.ivRes2.visibility = View.GONE
            }

            // Decides every navigation itself. A link whose first three characters are exactly
            // "tel" opens the dialer. A link whose host differs from the current page's host goes
            // to an outside viewer, away from the scripting interface. Anything else reloads
            // inside this WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val scheme = url!!.substring(0, 3)
                val telRegex = Regex("tel")
                if (telRegex.matches(scheme)) {
                    val uri = Uri.parse(url)
                    val infoIntent = Intent()
                    infoIntent.action = Intent.ACTION_DIAL
                    infoIntent.data = uri
                    startActivity(infoIntent)
                } else if (Uri.parse(url).host != Uri.parse(view?.url ?: url).host) {
                    //其他网站的页面不在带原生接口的网页里打开
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } else {
                    if (view != null) {
                        view.loadUrl(url)
                    }
                }
                // Returning true in every case means the WebView never navigates on its own;
                // same-host pages load only through the loadUrl call above.
                return true
            }
        }
        val webSetting = bind.wvResult.settings
        webSetting.javaScriptEnabled = true
        webSetting.pluginState = WebSettings.PluginState.ON
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.allowFileAccess = true
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.builtInZoomControls = true
        webSetting.setSupportZoom(true)
        webSetting.setDomStorageEnabled(true)
        //原生与网页交互接口，采用 seldeliaApp.method 方式
        bind.wvResult.addJavascriptInterface(this, "seldeliaApp")
    }

    private fun openJsp(url: String) {
        //以 ? 分割成地址
        val index = url.indexOf("?")
        // URLs without a query, or containing companyid=43, load unchanged. A query without data1=
        // loads nothing at all.
        if (index != -1 && !url.contains("companyid=43")) {
            val baseUrl = url.substring(0, index)
            val query = url.substring(index + 1)
            val tag = "data1="
            val index2 = query.indexOf(tag)
            if (index2 > -1) {
                val data1 = query.substring(index2 + tag.length)
                // The last eight characters of data1 become the key and IV for the timestamp, so
                // data1 needs at least eight characters.
                val data2 = data1.substring(data1.length - 8)
                val leadingParams = query.substring(0, index2)
                val time = System.currentTimeMillis().toString()
                try {
                    var content = ""
                    val separator = ",,,,"
                    // Before the outer encryption the plain text is time,,,,E(data1),,,,E(time),
                    // with ",,,," as the field separator.
                    content += time + separator
                    content += DES.encryptDES(data1, desMiYue, desMiYue) + separator
                    //对时间戳加密
                    content += DES.encryptDES(time, data2, data2)
                    content = DES.encryptDES(content, desMiYue, desMiYue)!!
                    //数据修正
                    content = content.replace(Regex("\\+"), "%2B")
                    content = content.replace(Regex(" "), "%20")
                    content = content.replace(Regex("/"), "%2F")
                    content = content.replace(Regex("\\?"), "%3F")
                    content = content.replace(Regex("#"), "%23")
                    content = content.replace(Regex("&"), "%26")
                    content = content.replace(Regex("="), "%3D")
                    // Everything after data1 in the query is dropped; only the parameters before
                    // it are kept.
                    content = "${leadingParams}ver=10.7A&upd=" + content
                    bind.wvResult.postUrl(baseUrl, EncodingUtil.getBytes(content, "BASE64"))
                } catch (e: Exception) {
                    // On any failure the error is printed, and nothing is posted to the WebView.
                    e.printStackTrace()
                }
            }
        } else {
            bind.wvResult.loadUrl(url)
        }
    }

    /**
     * 注意：这个方法将在子线程中运行
     */
    @JavascriptInterface
    fun getCodeByScan(boxcode: String, url: String) {
        // These two values must be stored before the launch, because the result callback reads
        // them when the scanner returns.
        UURL = url
        bboxcode = boxcode
        val intent = Intent(this, CodeScanActivity::class.java)
        activityLauncher.launch(intent)
    }

    /**
     * 重写onKeyDown事件，实现按返回键的事件
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first steps through the WebView history and leaves the activity only when there is
        // no page to return to.
        if (keyCode == KeyEvent.KEYCODE_BACK && bind.wvResult.canGoBack()) {
            bind.wvResult.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the share SDK so it can complete the share started in
        // ShareUtil.shareWeb.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
