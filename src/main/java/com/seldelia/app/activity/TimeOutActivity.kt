/*
 * Static timeout screen that sets eight images through ImageUtil.setImagePng by index and wires
 * three buttons. ivJbff closes the screen, btnBack opens ScanActivity1 and closes this one, and
 * btnExit shows an ExitDialog whose callback calls ActivityManager.closeApp.
 */
package com.seldelia.app.activity

import android.content.Intent
import android.os.Bundle
import com.seldelia.app.base.BaseActivity
import com.seldelia.app.databinding.FragmentTimeOutBinding
import com.seldelia.app.dialog.ExitDialog
import com.seldelia.app.util.ActivityManager
import com.seldelia.app.util.ImageUtil
import com.seldelia.app.vm.BusinessViewModel

class TimeOutActivity:BaseActivity<FragmentTimeOutBinding, BusinessViewModel>() {

    override fun initView(savedInstanceState: Bundle?) {
        ImageUtil.setImagePng(30,bind.ivJbff)
        ImageUtil.setImagePng(1,bind.ivTitle)
        ImageUtil.setImagePng(29,bind.ivPic)
        ImageUtil.setImagePng(34,bind.ivJieshao)
        ImageUtil.setImagePng(33,bind.ivTimeOut)
        ImageUtil.setImagePng(4,bind.btnBack)
        ImageUtil.setImagePng(7,bind.btnExit)
        ImageUtil.setImagePng(24,bind.ivBiaozhi)

        bind.ivJbff.setOnClickListener {
            finish()
        }
        bind.btnBack.setOnClickListener {
            // Finishing after the start removes this screen from the back stack, so pressing back
            // from the scanner does not return here.
            startActivity(Intent(this,ScanActivity1::class.java))
            finish()
        }

        bind.btnExit.setOnClickListener {
            ExitDialog(this) {
                ActivityManager.closeApp()
            }.show()
        }
    }

    override fun initData() {

    }

    override fun subscribeUi() {

    }


}
