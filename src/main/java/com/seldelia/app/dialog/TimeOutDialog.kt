/*
 * Shows the same fragment_time_out layout as an AlertDialog and turns taps into integer codes for
 * a DialogListener, which leaves navigation to the caller. Views are looked up and given their
 * images in onCreate, so they exist only once the dialog has been created. The exit image does not
 * go through the listener. It opens a second confirmation dialog whose positive button calls
 * ActivityManager.closeApp.
 */
package com.seldelia.app.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import com.seldelia.app.DialogListener
import com.seldelia.app.R
import com.seldelia.app.util.ActivityManager
import com.seldelia.app.util.ImageUtil

/**
 * Inflates the fragment_time_out layout as a dialog. The first two buttons only report a code to
 * the listener, so the listener decides whether to dismiss.
 */
class TimeOutDialog(context: Context,listener: DialogListener) : AlertDialog(context),View.OnClickListener {

    private val dialogListener : DialogListener = listener
    /**
     * These lateinit views are assigned only in initView, which onCreate calls. Reading them
     * before the dialog is created throws UninitializedPropertyAccessException.
     */
    private lateinit var mIvContinue: ImageView
    private lateinit var mIvOut: ImageView
    private lateinit var mIvTitle: ImageView
    private lateinit var mIvTimeOut: ImageView
    private lateinit var mIvPic: ImageView
    private lateinit var mIvBtn: ImageView
    private lateinit var mIvJs: ImageView
    private lateinit var mIvBz: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_time_out)
        initView()
    }

    private fun initView() {
        // In the dialog, btn_back acts as the continue image and only reports a code. In
        // TimeOutActivity the same id starts ScanActivity1 instead.
        mIvContinue = findViewById<ImageView>(R.id.btn_back)!!
        mIvOut = findViewById<ImageView>(R.id.btn_exit)!!
        mIvTitle = findViewById<ImageView>(R.id.iv_title)!!
        mIvTimeOut = findViewById<ImageView>(R.id.iv_timeOut)!!
        mIvPic = findViewById<ImageView>(R.id.iv_pic)!!
        mIvBtn = findViewById<ImageView>(R.id.iv_jbff)!!
        mIvJs = findViewById<ImageView>(R.id.iv_jieshao)!!
        mIvBz = findViewById<ImageView>(R.id.iv_biaozhi)!!

        ImageUtil.setImagePng(30, mIvBtn)
        ImageUtil.setImagePng(1, mIvTitle)
        ImageUtil.setImagePng(29, mIvPic)
        ImageUtil.setImagePng(34, mIvJs)
        ImageUtil.setImagePng(33, mIvTimeOut)
        ImageUtil.setImagePng(4, mIvContinue)
        ImageUtil.setImagePng(7, mIvOut)
        ImageUtil.setImagePng(24, mIvBz)
        mIvBtn.setOnClickListener(this)
        mIvOut.setOnClickListener(this)
        mIvContinue.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when(view.id){
            // Code 1 comes from iv_jbff and code 2 from btn_back. A listener that switches on
            // these numbers must keep this mapping.
            R.id.iv_jbff->{
                dialogListener.onClick(1)
            }
            R.id.btn_back->{
                dialogListener.onClick(2)
            }
            R.id.btn_exit->{
                // The builder uses the dialog's context. Cancelling dismisses only the
                // confirmation, and this time-out dialog stays showing.
                val builder = AlertDialog.Builder(context)
                builder.setMessage(R.string.isOut)
                builder.setTitle(R.string.tishi1)
                builder.setPositiveButton(R.string.queding, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    ActivityManager.closeApp()
                })
                builder.setNegativeButton(R.string.soft_update_cancel, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
                builder.create().show()
            }
        }
    }
}
