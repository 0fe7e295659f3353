/*
 * Gives fragments a data-binding view and a ViewModel, both resolved by reflection from the
 * subclass's two type arguments, plus shared helpers for a loading dialog, the keyboard,
 * status-bar height, activity results and permission requests. The binding is first built in
 * onCreateView and returned as the root, then onViewCreated hands off to the subclass's initView.
 * On recreation, onCreate reapplies the saved hidden or shown state through the parent fragment
 * manager.
 */
package com.seldelia.app.base

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.permissionx.guolindev.PermissionX
import com.seldelia.app.R
import com.seldelia.app.dialog.LoadingDialog
import com.seldelia.app.dialog.RequestPermissionDialog
import com.seldelia.app.vm.BaseViewModel
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<VB : ViewDataBinding, VM : BaseViewModel> :
    Fragment(), View.OnClickListener {

    protected val bind: VB by lazy {
        // Reads the first type argument of the direct superclass, so a subclass must extend
        // BaseFragment directly with concrete types, then calls the binding class's static
        // inflate(LayoutInflater).
        val vbClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        val method =
            vbClass.getDeclaredMethod("inflate", LayoutInflater::class.java)
        method.invoke(this, layoutInflater) as VB
    }

    private var loadingDialog: LoadingDialog? = null

    //封装viewModel
    val viewModel: VM by lazy {
        // The second type argument gives the ViewModel class, and NewInstanceFactory needs it to
        // have a public no-argument constructor; the instance is scoped to this fragment.
        val type = javaClass.genericSuperclass as ParameterizedType
        val vmClass: Class<VM> = type.actualTypeArguments[1] as Class<VM>
        ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory()
        ).get(vmClass)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // getBoolean returns false when the key is absent, so a missing flag leads to show,
            // and show is applied only while the fragment is added.
            val isHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN)
            val ft = parentFragmentManager.beginTransaction()
            try {
                if (isHidden) {
                    ft.hide(this)
                } else {
                    if (isAdded) ft.show(this)
                }
                // 提交修改
                ft.commitAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return bind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The root view gets this fragment as its click listener, so taps on it reach the
        // subclass's onClick.
        view.setOnClickListener(this)
        initView(view, savedInstanceState)
    }


    abstract fun initView(view: View, savedInstanceState: Bundle?)


    /**
     * @return 获取状态栏高度
     */
    val statusBarHeight: Int
        get() {
            val resourceId =
                requireContext().resources.getIdentifier("status_bar_height", "dimen", "android")
            // getIdentifier returns 0 when the system dimension is not found, which yields a
            // height of 0.
            return if (resourceId > 0) {
                requireContext().resources.getDimensionPixelSize(resourceId)
            } else 0
        }

    lateinit var launcher : ActivityResultLauncher<Intent>
    fun Fragment.registerForActivityResult(onResult: ((uri: Uri?) -> Unit)) {
        // Registration must happen before the fragment is created, so this must be called during
        // initialization. The callback fires only for RESULT_OK with a non-null intent, and the
        // URI passed on may still be null.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if(it.resultCode == Activity.RESULT_OK && null != it.data){
                onResult(it.data?.data)
            }
        }
    }


    /**
     * 显示加载框
     */
    fun showLoadingDialog(text: String = "加载中...") {
        // The dialog is built once, so text only takes effect on the first call; later calls reuse
        // the existing dialog and its original text.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(
                requireActivity(),
                text,
                R.style.common_dialog
            )
        }
        loadingDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }


    /**
     * 关闭加载框
     */
    fun dismissLoadingDialog() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * 隐藏虚拟键盘
     * @param view 任意控件
     */
    fun hideSystemKeyBoard(view: View) {
        val imm =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The view's window token picks which window's input method is hidden.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }




    fun requestPermission(permissions: List<String>, accept: () -> Unit, refuse: () -> Unit) {
        val reason = StringBuilder()
        reason.append("为了更好的服务，功能需要或认证信息，")
        // Each permission adds one line. For example, fine plus coarse location adds the same
        // location line twice, and an unlisted permission adds an empty line.
        for (permission in permissions) {
            val msg: String = when (permission) {
                Manifest.permission.ACCESS_FINE_LOCATION -> "需要上传位置信息"
                Manifest.permission.ACCESS_COARSE_LOCATION -> "需要上传位置信息"
                Manifest.permission.CALL_PHONE -> "需要申请打开电话权限"
                Manifest.permission.CAMERA -> "需要打开相机扫描标签"
                Manifest.permission.READ_EXTERNAL_STORAGE -> "需要读写手机存储卡"
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> "需要读写手机存储卡"
                else -> ""
            }
            reason.append(msg).append("\n")
        }
        // Before requesting, the explanation dialog lists the denied permissions with the built
        // reason. The final callback runs accept only if every permission was granted, otherwise
        // refuse.
        PermissionX.init(requireActivity())
            .permissions(permissions) //具体的权限
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                //没授权，但是可以再次申请
                val dialog =
                    RequestPermissionDialog(requireContext(), deniedList, reason.toString())
                scope.showRequestReasonDialog(dialog)
            }
            .request { allGranted, grantedList, deniedList ->
                //最终授权结果
                if (allGranted) {
                    accept.invoke()
                } else {
                    refuse.invoke()
                }
            }
    }

    companion object {
        /**
         * Bundle key that onCreate reads to restore whether this fragment was hidden.
         */
        const val STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN"
    }

}
