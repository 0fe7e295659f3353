/*
 * Base for screens that finds its binding and ViewModel classes from the subclass's generic type
 * arguments. onCreate sets up the status bar, shows the binding root, registers with
 * ActivityManager, then calls initView, subscribeUi and initData in that order, and onDestroy
 * unregisters. The context is wrapped by LanguageUtil before creation, and the remaining methods
 * are bar, loading dialog, fragment and back-press helpers.
 */
package com.seldelia.app.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.seldelia.app.R
import com.seldelia.app.SeldeliaApplication
import com.seldelia.app.dialog.LoadingDialog
import com.seldelia.app.util.ActivityManager
import com.seldelia.app.util.BackHandlerHelper
import com.seldelia.app.util.LanguageUtil
import com.seldelia.app.util.StatusBarUtil
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import qiu.niorgai.StatusBarCompat

abstract class BaseActivity<VB : ViewDataBinding, VM : ViewModel> : AppCompatActivity() {


    companion object {
        const val REQUEST_PERMISSION_CODE = 0x3E8
    }

    private var loadingDialog: LoadingDialog? = null

    /**
     * Reads the first type argument of the direct superclass, so this only works when the concrete
     * activity extends BaseActivity with concrete types. The binding class's static
     * inflate(LayoutInflater) is then called reflectively, and the receiver passed to invoke is
     * ignored for a static method.
     */
    val bind: VB by lazy {
        val type = javaClass.genericSuperclass as ParameterizedType
        val vbClass = type.actualTypeArguments[0] as Class<*>
        val method = vbClass.getDeclaredMethod("inflate", LayoutInflater::class.java)
        method.invoke(this, layoutInflater) as VB
    }

    /**
     * Uses the second type argument. NewInstanceFactory needs a public no-argument constructor,
     * and a provider keyed on this activity hands back the same instance after a configuration
     * change.
     */
    val viewModel: VM by lazy {
        val type = javaClass.genericSuperclass as ParameterizedType
        val vmClass = type.actualTypeArguments[1] as Class<VM>
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(vmClass)
    }

    open fun needSetStatusBarColor(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBar(this, true)
        // This first access to bind runs the lazy inflation, so the hooks called below can rely on
        // the views existing.
        setContentView(bind.root)
        ActivityManager.addActivity(this)
        initView(savedInstanceState)
        subscribeUi()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.removeActivity(this)
    }

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun subscribeUi()

    abstract fun initData()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, SeldeliaApplication.LOCAL))
    }

    /**
     * Copies the base context's configuration, as set up through attachBaseContext, into the
     * override while keeping the requested uiMode. A night-mode override therefore survives, but
     * the override's other fields are replaced.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (overrideConfiguration != null) {
            val uiMode = overrideConfiguration.uiMode
            overrideConfiguration.setTo(baseContext.resources.configuration)
            overrideConfiguration.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    fun setStatusBarColor(color:Int) {
        StatusBarCompat.setStatusBarColor(this, color)
    }

    fun getStatusBarHeight():Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    fun getNavigationBarHeight(): Int {
        if (checkDeviceHasNavigationBar()) {
            @SuppressLint("InternalInsetResource", "DiscouragedApi")
            val resourceId =
                this.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return resources.getDimensionPixelSize(resourceId)
        }
        return 0
    }

    /**
     * Starts from the framework's config_showNavigationBar flag, then lets the qemu.hw.mainkeys
     * system property override it. The property is read reflectively from the hidden
     * SystemProperties class: "1" means no bar, "0" means a bar, and any other value keeps the
     * flag.
     */
    private fun checkDeviceHasNavigationBar(): Boolean {
        var hasNavigationBar = false
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id > 0) {
            hasNavigationBar = resources.getBoolean(id)
        }
        try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val m: Method = systemPropertiesClass.getMethod("get", String::class.java)
            val navBarOverride: String = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
            if ("1" == navBarOverride) {
                hasNavigationBar = false
            } else if ("0" == navBarOverride) {
                hasNavigationBar = true
            }
        } catch (e: Exception) {
            // Without a readable system property, the framework flag stands
        }
        return hasNavigationBar
    }

    /**
     * 以下关于页面状态栏的设置
     */
    fun translucentStatusBar() {
        StatusBarCompat.translucentStatusBar(this, true)
    }

    fun changeToLightStatusBar() {
        StatusBarCompat.changeToLightStatusBar(this)
    }

    fun cancelLightStatusBar() {
        StatusBarCompat.cancelLightStatusBar(this)
    }

    /**
     * With fitWindow false the layout draws behind the now transparent status bar.
     */
    fun immersiveStatusBar(fitWindow: Boolean) {
        window.statusBarColor = Color.TRANSPARENT
        WindowCompat.setDecorFitsSystemWindows(window, fitWindow)
    }

    /**
     * Hiding also stops the decor from fitting system windows, so content extends into the freed
     * area; a swipe brings the bar back only temporarily.
     */
    fun setStatusBarVisible(isVisible: Boolean) {
        val window = window
        WindowCompat.setDecorFitsSystemWindows(window, isVisible)
        val windowInsetsController =
            WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.apply {
            if (isVisible) {
                show(WindowInsetsCompat.Type.statusBars())
            } else {
                hide(WindowInsetsCompat.Type.statusBars())
            }
            systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * The text only takes effect when the dialog is first created; later calls show the existing
     * dialog with its original text.
     */
    fun showLoadingDialog(text: String = "loading...") {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this, text, R.style.common_dialog)
        }
        loadingDialog!!.show()
    }

    fun dismissLoadingDialog() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * 切换Fragment
     */
    fun switchFragment(layoutId: Int, fragment: Fragment) {
        // Adding the replace to the back stack lets a back press restore the previous fragment.
        supportFragmentManager.beginTransaction().replace(layoutId, fragment).addToBackStack(null)
            .commit()
    }

    /**
     * 添加Fragment
     */
    fun addFragment(layoutId: Int, fragment: Fragment) {
        // Unlike switchFragment, fragments already in the container stay there alongside the new
        // one.
        supportFragmentManager.beginTransaction().add(layoutId, fragment).addToBackStack(null)
            .commit()
    }

    /**
     * 移除Fragment
     */
    fun removeFragment(fragment: Fragment) {
        // This removal is not added to the back stack, so a back press cannot undo it.
        supportFragmentManager.beginTransaction().remove(fragment).commit()
    }


    override fun onBackPressed() {
        // The helper gets the event first; default handling runs only when it reports the press as
        // unhandled.
        if (!BackHandlerHelper.handleBackPress(this)) {
            super.onBackPressed()
        }
    }

    fun hideSystemKeyBoard(view: View) {
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Only the view's window token is used, and flags of 0 hide the keyboard without the
        // implicit-only restriction.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
