/*
 * Drives the welcome screen: on first launch it shows a policy dialog, then asks the view model
 * for a server version and a USB code and observes the LiveData results. Once the background view
 * has laid out, it places a GIF button, a language button, a logo and a hidden status text using
 * the top and height that the background view reports, then relabels them for the current
 * language. A language change flows from a picker dialog into the shared static locale, the
 * persisted settings and the resource configuration, and then the views are laid out again. A
 * newer server version leads to an update dialog, then a download dialog fed by progress updates,
 * then an install intent for the downloaded APK.
 */
package com.seldelia.app.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.seldelia.app.R
import com.seldelia.app.SeldeliaApplication
import com.seldelia.app.base.BaseActivity
import com.seldelia.app.databinding.FragmentWelcomeBinding
import com.seldelia.app.dialog.ChooseLanguageDialog
import com.seldelia.app.dialog.DownloadDialog
import com.seldelia.app.dialog.PolicyDialog
import com.seldelia.app.dialog.UpdateDialog
import com.seldelia.app.net.Port
import com.seldelia.app.shortToast
import com.seldelia.app.util.ImageUtil
import com.seldelia.app.util.MMKVUtil
import com.seldelia.app.util.ScreenUtils
import com.seldelia.app.vm.BusinessViewModel
import java.io.File
import java.util.Locale
import org.json.JSONObject
import pl.droidsonroids.gif.GifImageView

class MainActivity : BaseActivity<FragmentWelcomeBinding, BusinessViewModel>() {
    /**
     * Download target name; installAPK looks for this same name under path, so both must agree.
     */
    private val mApkName = "ZZJudgeNew2.apk"
    /**
     * App-specific Downloads directory; it is null when external storage is unavailable, and then
     * installAPK does nothing.
     */
    private val path by lazy {
        getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
    }
    /**
     * Created on the first download and reused afterwards, so the progress observer keeps updating
     * the same dialog.
     */
    private var downloadDialog: DownloadDialog? = null


    private fun showPolicyDialog() {
        // Accepting records IS_FIRST_IN, so initView skips this dialog on later launches;
        // declining closes the activity.
        PolicyDialog(this@MainActivity, Port.POLICY_URL) { allow ->
            dismiss()
            if (allow) {
                MMKVUtil.setBool(MMKVUtil.IS_FIRST_IN, true)
            } else {
                finish()
            }
        }.show()
    }


    private fun checkVersion() {
        viewModel.checkVersion()
    }

    private fun getUsbCodeData() {
        viewModel.getUsbCodeData()
    }

    /**
     * Localized message chosen by resetImage together with the status text.
     */
    private var locMes: String? = null
    /**
     * Relies on buttonTop, sighHeight and mWidth set by addButton, so it must run after addButton;
     * onGlobalLayout calls them in that order. The status text takes the GIF's slot: at sighHeight
     * 20 it is 240 by 60 at buttonTop, centered, and it stays GONE.
     */
    private fun resetImage() {
        val language = SeldeliaApplication.LOCAL
        val parms = RelativeLayout.LayoutParams(sighHeight * 3 * 4, sighHeight * 3).apply {
            leftMargin = (mWidth - sighHeight * 3 * 4) / 2
            topMargin = buttonTop
        }
        tvAppStatus.setTextColor(resources.getColor(R.color.white))
        tvAppStatus.visibility = View.GONE
        // Removing before re-adding avoids adding a view that already has a parent, which throws.
        if (bind.rlMain.indexOfChild(tvAppStatus) != -1) {
            bind.rlMain.removeView(tvAppStatus)
        }
        bind.rlMain.addView(tvAppStatus, parms)
        if (TextUtils.equals(language, "zh")) {
            tvAppStatus.text = "启动中，请稍候..."
            locMes = "定位功能已被禁用，请在设置中打开。"
            bind.bgView.setLan("zh")
        } else if (TextUtils.equals(language, "ko")) {
            tvAppStatus.text = "잠시만 기다리십시오"
            locMes = "포지셔닝기능 사용금지, 설정에서 켜십시오"
            bind.bgView.setLan("ko")
        } else if (TextUtils.equals(language, "ja")) {
            tvAppStatus.text = "起動中。。。"
            locMes = "ＧＰＳ機能が無効になっているので、「設定」で設定してください。"
            bind.bgView.setLan("ja")
        } else {
            tvAppStatus.text = "Starting, please wait a moment"
            locMes = "Location service is disabled, please enable it in settings"
            bind.bgView.setLan("en")
        }
        // Only the exact code "en" gets the wider 4.8 ratio (240 px wide at sighHeight 20); every
        // other code uses 3.1 (155 px).
        if (language == "en") {
            val parms1 = RelativeLayout.LayoutParams(
                (sighHeight * 2.5 * 4.8).toInt(),
                (sighHeight * 2.5).toInt()
            ).apply {
                leftMargin = (mWidth - (sighHeight * 2.5 * 4.8).toInt()) / 2
                topMargin = buttonTop + sighHeight * 3 + sighHeight
            }
            ivLanguage?.layoutParams = parms1
        } else {
            val parms1 = RelativeLayout.LayoutParams(
                (sighHeight * 2.5 * 3.1).toInt(),
                (sighHeight * 2.5).toInt()
            ).apply {
                leftMargin = (mWidth - (sighHeight * 2.5 * 3.1).toInt()) / 2
                topMargin = buttonTop + sighHeight * 3 + sighHeight
            }
            ivLanguage?.layoutParams = parms1
        }
        ImageUtil.setImageGif(19, giv)
        ImageUtil.setImagePng(37, ivLanguage!!)

    }

    /**
     * Layout metrics in pixels, shared between addButton and resetImage.
     */
    private var buttonTop = 0
    private var sighHeight = 0
    private var mWidth = 0
    /**
     * Derives every size from the background view's reported top and height. Example: mTop 100 and
     * mHeight 400 give buttonTop 300 and sighHeight 20. That yields a GIF of 348 by 60 at top 300,
     * a language button of 155 by 50 at top 380, and a logo of 201 by 30 at top 460, each centered
     * within mWidth.
     */
    private fun addButton(mTop: Int, mHeight: Int) {
        BitmapFactory.decodeResource(resources, R.mipmap.a2_3)
        mWidth = ScreenUtils.getTrueSize().x
        buttonTop = mTop + mHeight / 2
        // Integer division: a height under 20 gives sighHeight 0, so every view gets zero size.
        sighHeight = mHeight / 2 / 10
        val mWidthGif = (sighHeight * 3 * 5.8).toInt()
        giv.setImageResource(R.mipmap.a19)
        val parms = RelativeLayout.LayoutParams(mWidthGif, sighHeight * 3).apply {
            leftMargin = (mWidth - mWidthGif) / 2
            topMargin = buttonTop
        }
        giv.setOnClickListener {
            startActivity(Intent(this, InstructionsActivity::class.java))
        }

        // Re-add each view so the freshly computed layout params take effect
        if (bind.rlMain.indexOfChild(giv) != -1)
            bind.rlMain.removeView(giv)
        bind.rlMain.addView(giv, parms)
        ivLanguage?.setImageResource(R.mipmap.a37)
        val parms1 = RelativeLayout.LayoutParams(
            (sighHeight * 2.5 * (31.0 / 10.0)).toInt(),
            (sighHeight * 2.5).toInt()
        ).apply {
            leftMargin = (mWidth - (sighHeight * 2.5 * (31.0 / 10.0)).toInt()) / 2
            topMargin = buttonTop + sighHeight * 3 + sighHeight
        }
        ivLanguage?.setOnClickListener {
            showChooseLanguageDialog()
        }
        if (bind.rlMain.indexOfChild(ivLanguage!!) != -1)
            bind.rlMain.removeView(ivLanguage)
        bind.rlMain.addView(ivLanguage, parms1)
        ivLogo.setImageResource(R.mipmap.seldelia)
        val parms2 = RelativeLayout.LayoutParams(
            (sighHeight * 1.5 * (67.0 / 10.0)).toInt(),
            (sighHeight * 1.5).toInt()
        ).apply {
            leftMargin = (mWidth - (sighHeight * 1.5 * (67.0 / 10.0)).toInt()) / 2
            // Eight sighHeight steps below buttonTop, which clears the bottom of the language
            // button at buttonTop plus 6.5 sighHeight.
            topMargin = buttonTop + sighHeight * 3 + sighHeight * 3 + sighHeight + sighHeight
        }
        if (bind.rlMain.indexOfChild(ivLogo) != -1)
            bind.rlMain.removeView(ivLogo)
        bind.rlMain.addView(ivLogo, parms2)
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (!MMKVUtil.getBool(MMKVUtil.IS_FIRST_IN)) {
            showPolicyDialog()
        }

        // The views are built in code only once. The lateinit fields are assigned together with
        // ivLanguage, so its null check guards all four.
        if (ivLanguage == null) {
            ivLanguage = ImageView(this)
            ivLogo = ImageView(this)
            giv = GifImageView(this)
            tvAppStatus = TextView(this)
        }
    }

    private lateinit var tvAppStatus: TextView
    private lateinit var ivLogo: ImageView
    private var ivLanguage: ImageView? = null
    private lateinit var giv: GifImageView
    override fun subscribeUi() {
        viewModel.usbCodeData.observe(this) {
            // getString throws if "result" is missing; the value is kept both in memory and in
            // MMKV.
            val result = JSONObject(it).getString("result")
            SeldeliaApplication.USB_CODE_DATA = result
            MMKVUtil.setString(MMKVUtil.USB_CODE_DATA, result)
        }
        viewModel.progressData.observe(this) {
            downloadDialog?.setProgress(it)
        }
        viewModel.versionData.observe(this) {
            val json = JSONObject(it)
            // A missing key or a non-numeric version throws; only values above 76 lead to the
            // update prompt.
            val version = json.getString("version").toInt()
            val msg = json.getString("message")
            if (version > 76) {
                showUpdateDialog(msg)
            }
        }
    }

    override fun initData() {
        checkVersion()
        // Skips the request when a code is already held in memory.
        if (TextUtils.isEmpty(SeldeliaApplication.USB_CODE_DATA)) {
            getUsbCodeData()
        }
    }

    override fun onResume() {

        super.onResume()
        // The listener fires after layout, so getMTop and getMHeight return laid-out values. It
        // removes itself after one run, but each onResume registers a new one, so the layout is
        // rebuilt every time the activity resumes.
        bind.bgView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                addButton(bind.bgView.getMTop(), bind.bgView.getMHeight())
                resetImage()
                bind.bgView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun showChooseLanguageDialog() {
        // Order matters: LOCAL is updated before setLanguage reads it and before resetImage
        // relabels the views.
        val dialog = ChooseLanguageDialog(this, SeldeliaApplication.LOCAL) { language ->
            SeldeliaApplication.LOCAL = language
            setLanguage()
            MMKVUtil.setString(MMKVUtil.LANGUAGE, language)
            changeLanguage(language)
            dismiss()
        }
        dialog.show()

    }

    private fun changeLanguage(language: String) {
        resetImage()
    }

    override fun onPause() {
        super.onPause()
        // The status text is hidden whenever the activity leaves the foreground.
        tvAppStatus.visibility = View.GONE
    }

    private fun showUpdateDialog(msg: String) {
        val dialog = UpdateDialog(this@MainActivity, msg) {
            dismiss()
            showDownloadDialog()
        }
        dialog.show()
    }

    private fun showDownloadDialog() {
        if (downloadDialog == null)
            // The callback runs the install once the dialog reports that the download is complete.
            downloadDialog = DownloadDialog(this) {
                dismiss()
                installAPK()
            }
        downloadDialog?.show()
        // Each call starts the download again, writing mApkName under path; progress arrives
        // through progressData.
        viewModel.downloadFile(path, mApkName, Port.DOWNLOAD_URL)
    }


    private fun installAPK() {

        // With no external directory, nothing happens and no message is shown.
        path?.let { path ->
            val apkFile = File(
                path,
                mApkName
            )
            if (apkFile.exists()) {
                val intent = Intent()
                //设置跳转行为
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) //默认新建或复用上一次已存在的task
                intent.action = Intent.ACTION_VIEW //设置动作
                //设置intent的数据类型
                val contentUri = FileProvider.getUriForFile(
                    this,
                    "com.seldelia.app.fileProvider",
                    apkFile
                )
                // The installing app reads the file through the content URI, which needs this
                // temporary read grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(contentUri, contentResolver.getType(contentUri))
                // If no activity can handle the intent, a failure toast is shown instead of
                // crashing.
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    shortToast(resources.getString(R.string.installfailed), this)
                }
            } else {
                shortToast(resources.getString(R.string.downloadfailed), this)
            }
        }
    }

    /**
     * Applies LOCAL to the default Locale and to this activity's resources, so later string
     * lookups use the chosen language.
     */
    private fun setLanguage() {
        val locale = Locale(SeldeliaApplication.LOCAL)
        Locale.setDefault(locale)
        val dm: DisplayMetrics = resources.displayMetrics
        val config = resources.configuration
        config.locale = locale
        resources.updateConfiguration(config, dm)
    }
}
