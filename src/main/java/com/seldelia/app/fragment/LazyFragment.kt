/*
 * Defers a subclass's data loading to its first resume: lazyInit runs once, then isLazyLoad blocks
 * further calls until onDestroy clears it, so a recreated instance loads again.
 */
package com.seldelia.app.fragment

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import com.seldelia.app.base.BaseFragment
import com.seldelia.app.vm.BaseViewModel

/**
 * 懒加载Fragment
 */
abstract class LazyFragment<VB : ViewDataBinding, VM : BaseViewModel> : BaseFragment<VB, VM>() {

    //fragment是否第一次加载数据标志
    var isLazyLoad = false

    //是否对用户可见
    var isVisibleToUser = false

    abstract fun lazyInit()

    /**
     * 判断是否需要懒加载
     */
    private fun judgeLazyInit() {
        if (!isLazyLoad) {
            lazyInit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Must run before the flag is set below, or the first resume would skip lazyInit.
        judgeLazyInit()
        isLazyLoad = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden)
    }

    override fun onDestroy() {
        super.onDestroy()
        isLazyLoad = false
        isVisibleToUser = false
    }
}
