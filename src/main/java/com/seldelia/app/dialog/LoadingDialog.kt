/*
 * Small centred loading box showing optional text. show is skipped when the dialog is already
 * showing or the activity is finishing. dismiss closes the dialog only after a 1.5-second delay,
 * and only if it is still showing and the activity is not destroyed.
 */
package com.seldelia.app.dialog

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import com.seldelia.app.R
import com.seldelia.app.databinding.DialogLoadingBinding
import com.seldelia.app.screenWidth

/**
 * loading加载框
 */
class LoadingDialog(private val activity: Activity, private val text: String?, themeResId: Int = R.style.common_dialog) : BaseDialog<DialogLoadingBinding>(activity, themeResId) {

    private val DELAY_TIME = 1500L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(bind.root)
        window?.attributes?.apply {
            // Replaces the base 80% width with 40%, e.g. 1080 px gives 432 px; the height uses the
            // same value, making a square.
            width = (screenWidth(context) * 0.40).toInt()
        }
        window?.attributes?.apply {
            height = (screenWidth(context) * 0.40).toInt()
        }
        window?.setGravity(Gravity.CENTER)
        initView()
        initData()
    }

    override fun initView() {
        setCanceledOnTouchOutside(false)
        bind.tvText.text = text
    }

    override fun initData() {

    }

    override fun show() {
        if (!isShowing && !activity.isFinishing)
            super.show()
    }

    override fun dismiss() {
        // Must be called on a thread with a Looper, or the !! throws; each call posts its own
        // delayed check.
        Handler(Looper.myLooper()!!).postDelayed({
            // Rechecked when the delay ends, since state may have changed. A finishing activity's
            // dialog is still dismissed; a destroyed one's window is gone already.
            if (isShowing && !activity.isDestroyed) {
                super.dismiss()
            }
        }, DELAY_TIME)
    }


}
