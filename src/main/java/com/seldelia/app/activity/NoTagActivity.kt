/*
 * Shows a web page for a scanned code: the url extra is split into an address and a form body, the
 * qrcode and rand extras are passed through DES.encryptDES and added as extra fields, and the
 * whole body is POSTed into the WebView. initData reads the lateinit fields that initView fills,
 * so initView has to run first. A page load error, or a noTagResponse value whose text starts with
 * 4 or 5, swaps the WebView for the notTagTv message. Links open inside the WebView, except tel:
 * links, which open the dialer.
 */
package com.seldelia.app.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.seldelia.app.base.BaseActivity
import com.seldelia.app.databinding.FragmentNoTagBinding
import com.seldelia.app.util.DES
import org.apache.commons.httpclient.util.EncodingUtil
import com.seldelia.app.vm.BusinessViewModel

class NoTagActivity:BaseActivity<FragmentNoTagBinding, BusinessViewModel>() {

    private val strDesMiYue = "CHANGEME"
    private var randnum: String? = null
    private var strMW: String? = null
    /**
     * Starts empty so that the escaping steps in initData still run on an empty string if
     * encryption throws.
     */
    private var strDesSendData = ""
    private lateinit var url: String
    private lateinit var rand: String
    private lateinit var code: String
    private lateinit var postdata: String
    private lateinit var subUrl: String

    override fun initView(savedInstanceState: Bundle?) {
        // All three extras are required: a missing bundle or extra makes !! throw
        // NullPointerException.
        url = intent.extras?.getString("url")!!
        rand = intent.extras?.getString("rand")!!
        code = intent.extras?.getString("qrcode")!!

        bind.ivBack.setOnClickListener {
            finish()
        }
        val index = url.indexOf("?")
        if (index == -1) {
            subUrl = url
            postdata = ""
        } else {
            subUrl = url.substring(0, index)
            postdata = url.substring(index + 1)
        }

        val webSettings = bind.webview.settings
        bind.webview.requestFocusFromTouch()
        bind.webview.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        webSettings.useWideViewPort = true//将图片调整到适合webview的大小
        webSettings.loadWithOverviewMode = true// 缩放至屏幕的大小
        webSettings.setSupportZoom(true)//支持缩放，默认为true。是下面那个的前提。
        webSettings.javaScriptEnabled = true//设置WebView是否支持Javascript
        webSettings.pluginState = WebSettings.PluginState.ON//加载插件
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true//设置启用或禁用文件访问
        webSettings.builtInZoomControls = true //显示放大缩小按钮
        webSettings.domStorageEnabled = true
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the whole tel: URI is
     * passed as its data.
     */
    private fun callPhone(tel: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse(tel)
        startActivity(intent)
    }

    override fun initData() {
        // A value whose text begins with 4 or 5 hides the page and shows notTagTv; any other value
        // changes nothing.
        viewModel.noTagResponse.observe(this){
            val text = it.toString()
            if ((text.startsWith("4")) || text.startsWith("5")) {
                bind.webview.visibility = View.GONE
                bind.notTagTv.visibility = View.VISIBLE
            }
        }

        // The last eight characters of rand become the key for code; a rand shorter than eight
        // characters throws StringIndexOutOfBoundsException here.
        val randKey = rand.substring(rand.length - 8, rand.length)
        try {
            randnum = DES.encryptDES(rand, strDesMiYue, strDesMiYue)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        try {
            strMW = DES.encryptDES(code, randKey, randKey)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
        // Joined as code,,,,randnum,,,,strMW; if an earlier encryption failed, that field is null
        // and is appended as the text null.
        var encrypt = "$code,,,,"
        encrypt += randnum
        encrypt += ",,,,"
        encrypt += strMW
        try {
            strDesSendData = DES.encryptDES(encrypt, strDesMiYue, strDesMiYue)
        } catch (e1: Exception) {

        }
        // Escapes characters that a form body reads as separators or spaces, e.g. a+b/c= becomes
        // a%2Bb%2Fc%3D; % itself is not escaped.
        strDesSendData = strDesSendData.replace("\\+".toRegex(), "%2B")
        strDesSendData = strDesSendData.replace(" ".toRegex(), "%20")
        strDesSendData = strDesSendData.replace("/".toRegex(), "%2F")
        strDesSendData = strDesSendData.replace("\\?".toRegex(), "%3F")
        strDesSendData = strDesSendData.replace("#".toRegex(), "%23")
        strDesSendData = strDesSendData.replace("&".toRegex(), "%26")

        strDesSendData = strDesSendData.replace("=".toRegex(), "%3D")

        // Appends fields after any query taken from url, e.g. a=1 becomes
        // a=1&qrcode=C&ver=76A&upd=X; an empty query leaves a leading &.
        postdata += "&qrcode="
        postdata = postdata + code
        postdata = postdata + "&ver="
        postdata = postdata + "76"
        postdata = postdata + "A&upd="
        postdata += strDesSendData

        bind.webview.webViewClient = object : WebViewClient() {
            // Returning true means this client handles every navigation itself: tel: goes to the
            // dialer and everything else reloads here.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("tel:")) {
                    callPhone(url)
                } else {
                    view.loadUrl(url)
                }
                return true// 返回 true
            }

            // Any load error replaces the page with the notTagTv message.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                bind.webview.visibility = View.GONE
                bind.notTagTv.visibility = View.VISIBLE
            }
        }
        bind.webview.postUrl(subUrl, EncodingUtil.getBytes(postdata, "BASE64"))

    }


    override fun subscribeUi() {

    }


}
