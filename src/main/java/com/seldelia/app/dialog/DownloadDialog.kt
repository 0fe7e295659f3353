/*
 * Progress dialog that cannot be cancelled and keeps its install button disabled until setProgress
 * reports completion; tapping the button then calls onInstall with the dialog as receiver.
 */
package com.seldelia.app.dialog

import android.content.Context
import androidx.core.content.ContextCompat
import com.seldelia.app.R
import com.seldelia.app.databinding.DialogDownloadProgressBinding

class DownloadDialog(private val context: Context, private val onInstall: DownloadDialog.() -> Unit) : BaseDialog<DialogDownloadProgressBinding>(context) {
    override fun initView() {
        bind.tvInstall.isEnabled = false
        bind.tvInstall.setOnClickListener {
            onInstall.invoke(this)
        }
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun initData() {

    }

    fun setProgress(progress: Int) {
        bind.progressBar.progress = progress
        // Only exactly 100 enables install, and nothing here disables it again.
        if (progress == 100) {
            bind.tvInstall.isEnabled = true
            bind.tvInstall.setTextColor(ContextCompat.getColor(context, R.color.blue_1067E0))
        }
    }
}
