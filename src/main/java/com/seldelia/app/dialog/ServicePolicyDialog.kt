/*
 * Shows the page at the constructor's address in a dialog's WebView, with JavaScript and DOM
 * storage turned on before the load so the page can use both from its first script.
 */
package com.seldelia.app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.seldelia.app.databinding.DialogServicePolicyBinding

// 用户协议、隐私政策
class ServicePolicyDialog(context: Context, private val mUrl: String) : BaseDialog<DialogServicePolicyBinding>(context) {
    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        bind.wvService.settings.javaScriptEnabled = true
        bind.wvService.settings.domStorageEnabled = true

        // Every link opens inside this WebView instead of leaving the app.
        bind.wvService.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                view?.loadUrl(url)
                // Returning true tells the WebView the app handled the navigation, so the loadUrl
                // above is the only load made for that link.
                return true
            }
        }

        bind.wvService.loadUrl(mUrl)
    }

    override fun initData() {

    }
}
