/*
 * Shows the policy page at mUrl in a WebView with Reject and Accept buttons, which pass false and
 * true to onClick with the dialog as receiver. Neither button dismisses, so the callback must.
 * Outside taps are ignored, but back can still cancel because setCancelable is not called.
 */
package com.seldelia.app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.seldelia.app.databinding.DialogPolicyBinding

// 用户协议和政策
class PolicyDialog(context: Context, private val mUrl: String, private val onClick: PolicyDialog.(Boolean) -> Unit) : BaseDialog<DialogPolicyBinding>(context) {
    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        setCanceledOnTouchOutside(false)

        val webSettings: WebSettings = bind.wvPolicy.settings
        webSettings.javaScriptEnabled = true
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true

        bind.wvPolicy.webViewClient = object : WebViewClient() {
            // Returning true after loading the URL keeps every followed link inside this WebView
            // instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                view?.loadUrl(url)
                return true
            }
        }

        bind.wvPolicy.loadUrl(mUrl)

        bind.btnReject.setOnClickListener {
            onClick.invoke(this, false)
        }

        bind.btnExcept.setOnClickListener {
            onClick.invoke(this, true)
        }
    }

    override fun initData() {

    }
}
