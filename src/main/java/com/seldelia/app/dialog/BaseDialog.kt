/*
 * Base for the app's dialogs. The subclass's binding type argument chooses the layout. That layout
 * is inflated on first use of bind and set as content in onCreate. onCreate then sizes the window
 * and calls initView before initData. show and dismiss skip calls that would not change state, and
 * only log exceptions.
 */
package com.seldelia.app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.databinding.ViewDataBinding
import com.seldelia.app.R
import com.seldelia.app.screenWidth
import java.lang.reflect.ParameterizedType

abstract class BaseDialog<VB : ViewDataBinding>(context: Context, themeResId: Int = R.style.common_dialog) : Dialog(context, themeResId) {

    // Inflates the binding class given as the subclass's type argument via its static inflate(LayoutInflater)
    protected val bind by lazy {
        // Works only when the concrete class extends BaseDialog directly with a concrete binding
        // type; otherwise this cast fails on first access.
        val vbClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        vbClass.getDeclaredMethod("inflate", LayoutInflater::class.java).invoke(this, layoutInflater) as VB
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(bind.root)
        window?.attributes?.apply {
            // The dialog is 80% of the screen width, e.g. a 1080 px screen gives 864 px.
            width = (screenWidth(context) * 0.80).toInt()
        }
        initView()
        initData()
    }

    abstract fun initView()

    abstract fun initData()

    override fun show() {
        try {
            if (!isShowing)
                super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        try {
            if (isShowing)
                super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
