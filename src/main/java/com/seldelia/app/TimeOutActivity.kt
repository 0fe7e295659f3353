package com.seldelia.app

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.seldelia.app.utils.ImageUtil
import com.seldelia.pda.view.BaseActivity
import kotlinx.android.synthetic.main.activity_timeout.*

class TimeOutActivity : BaseActivity(), View.OnClickListener {

    // Shows a fixed timeout screen; each button leaves it by starting another screen or by a
    // confirmed app exit.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timeout)
        initView()
    }

    /**
     * 初始化view
     */
    private fun initView(){
        // TimeOutDialog inflates the same layout with the same index-to-view pairs, so change both
        // together.
        ImageUtil.setImagePng(30,iv_jbff)
        ImageUtil.setImagePng(1,iv_title)
        ImageUtil.setImagePng(29,iv_pic)
        ImageUtil.setImagePng(34,iv_jieshao)
        ImageUtil.setImagePng(33,iv_timeOut)
        ImageUtil.setImagePng(4,btn_back)
        ImageUtil.setImagePng(7,btn_exit)
        ImageUtil.setImagePng(24,iv_biaozhi)
        iv_jbff.setOnClickListener(this)
        btn_exit.setOnClickListener(this)
        btn_back.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.iv_jbff->{
                // finish() keeps this screen out of the back stack, so Back from the next screen
                // does not return here.
                startActivity(Intent(this, IntroductionActivity::class.java))
                finish()
            }
            R.id.btn_back->{
                startActivity(Intent(this, ScanActivity1::class.java))
                finish()
            }
            R.id.btn_exit->{
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.isOut)
                builder.setTitle(R.string.tishi1)
                // Inside this lambda `this` is still the activity, so appExit receives the
                // activity.
                builder.setPositiveButton(R.string.queding, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    SeldeliaManger.getSeldeliaManger().appExit(this)
                })
                builder.setNegativeButton(R.string.soft_update_cancel, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
                builder.create().show()
            }
        }
    }
    
}
