/*
 * Update prompt showing msg that ignores back and outside taps; tapping update dismisses the
 * dialog first, then calls onUpdate with it as receiver.
 */
package com.seldelia.app.dialog

import android.content.Context
import com.seldelia.app.databinding.DialogUpdateBinding

/**
 * @param onUpdate 升级
 */
class UpdateDialog(context: Context, private val msg: String, private val onUpdate: UpdateDialog.() -> Unit) : BaseDialog<DialogUpdateBinding>(context) {
    override fun initView() {
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        bind.tvUpdateMsg.text = msg
        bind.tvUpdate.setOnClickListener {
            dismiss()
            onUpdate.invoke(this)
        }
    }

    override fun initData() {

    }
}
