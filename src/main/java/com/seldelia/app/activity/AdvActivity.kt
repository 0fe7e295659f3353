/*
 * Shows a web page in a WebView with JavaScript enabled, loading the URL passed as the "adv_url"
 * intent extra; without that extra the view stays blank.
 */
package com.seldelia.app.activity

import android.annotation.SuppressLint
import android.os.Bundle
import com.seldelia.app.base.BaseActivity
import com.seldelia.app.databinding.ActivityAdvBinding
import com.seldelia.app.vm.BusinessViewModel

// 广告详情页
class AdvActivity : BaseActivity<ActivityAdvBinding, BusinessViewModel>() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        bind.wvAdv.settings.javaScriptEnabled = true
    }

    override fun subscribeUi() {

    }

    override fun initData() {
        intent.getStringExtra("adv_url")?.let { bind.wvAdv.loadUrl(it) }
    }
}
