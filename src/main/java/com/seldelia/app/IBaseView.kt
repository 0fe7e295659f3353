/*
 * Contract for a view that exposes its Context and shows errors, a loading animation and messages.
 */
package com.seldelia.app

import android.content.Context

interface IBaseView {
    val context: Context

    /**
     * 显示数据异常
     */
    fun showErr()

    /**
     * 显示加载动画
     */
    fun showLoading()

    /**
     * 隐藏加载动画
     */
    fun hideLoading()

    /**
     * 显示信息
     */
    fun showToast(msg: String)
}
