/*
 * Loads the page named by the strUrl extra into the WebView; if the extra is absent, nothing is
 * loaded, and the other hooks do nothing.
 */
package com.seldelia.app.activity

import android.os.Bundle
import com.seldelia.app.base.BaseActivity
import com.seldelia.app.databinding.FragmentWebShowBinding
import com.seldelia.app.vm.BusinessViewModel

class WebShowActivity:BaseActivity<FragmentWebShowBinding, BusinessViewModel>() {


    override fun initData() {
        intent.getStringExtra("strUrl")?.let { bind.webView.loadUrl(it) }
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun subscribeUi() {

    }


}
