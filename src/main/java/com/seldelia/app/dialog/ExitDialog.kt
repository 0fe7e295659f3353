/*
 * Asks to confirm exit: cancel dismisses the dialog, while confirm hands the dialog to onConfirm,
 * which decides whether to dismiss it.
 */
package com.seldelia.app.dialog

import android.content.Context
import com.seldelia.app.databinding.DialogExitBinding

class ExitDialog(context: Context, private val onConfirm: (ExitDialog) -> Unit) : BaseDialog<DialogExitBinding>(context) {

    override fun initView() {
        bind.tvCancel.setOnClickListener {
            dismiss()
        }

        bind.tvConfirm.setOnClickListener {
            onConfirm.invoke(this)
        }
    }

    override fun initData() {

    }
}
