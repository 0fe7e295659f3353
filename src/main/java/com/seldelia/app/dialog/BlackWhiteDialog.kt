/*
 * Shows a message with a confirm button that calls onConfirm with the dialog as receiver; the
 * dialog stays open until the callback dismisses it, and outside taps are ignored.
 */
package com.seldelia.app.dialog

import android.content.Context
import com.seldelia.app.databinding.DialogQrBinding

class BlackWhiteDialog(
    context: Context,
    private val message: String,
    private val onConfirm: BlackWhiteDialog.() -> Unit
) : BaseDialog<DialogQrBinding>(context) {

    override fun initView() {
        setCanceledOnTouchOutside(false)
        bind.typeText.setText(message)
        bind.btnConfirm.setOnClickListener {
            onConfirm.invoke(this)
        }
    }

    override fun initData() {

    }
}
