/*
 * Shows the time-out screen from the fragment_time_out layout as a full activity and handles its
 * three tappable images. One opens InstructionsActivity, one returns to ScanActivity1, and one
 * asks for confirmation before calling ActivityManager.closeApp. The activity registers itself
 * with ActivityManager in onCreate and unregisters in onDestroy, so the two calls stay paired for
 * its whole lifetime.
 */
package com.seldelia.app

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.seldelia.app.activity.InstructionsActivity
import com.seldelia.app.activity.ScanActivity1
import com.seldelia.app.util.ActivityManager
import com.seldelia.app.utils.ImageUtil

class TimeOutActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_time_out)
        ActivityManager.addActivity(this)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.removeActivity(this)
    }

    /**
     * 初始化view
     */
    private fun initView(){
        // The !! turns a view missing from the layout into an exception here, during onCreate,
        // instead of a null access later on.
        val iv_jbff = findViewById<ImageView>(R.id.iv_jbff)!!
        val btn_back = findViewById<ImageView>(R.id.btn_back)!!
        val btn_exit = findViewById<ImageView>(R.id.btn_exit)!!
        // Each call passes an integer selector and a view to ImageUtil.setImagePng. TimeOutDialog
        // repeats the same selector-to-view pairs, so an artwork change here needs the same change
        // there.
        ImageUtil.setImagePng(30,iv_jbff)
        ImageUtil.setImagePng(1,findViewById<ImageView>(R.id.iv_title)!!)
        ImageUtil.setImagePng(29,findViewById<ImageView>(R.id.iv_pic)!!)
        ImageUtil.setImagePng(34,findViewById<ImageView>(R.id.iv_jieshao)!!)
        ImageUtil.setImagePng(33,findViewById<ImageView>(R.id.iv_timeOut)!!)
        ImageUtil.setImagePng(4,btn_back)
        ImageUtil.setImagePng(7,btn_exit)
        ImageUtil.setImagePng(24,findViewById<ImageView>(R.id.iv_biaozhi)!!)
        iv_jbff.setOnClickListener(this)
        btn_exit.setOnClickListener(this)
        btn_back.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.iv_jbff->{
                startActivity(Intent(this, InstructionsActivity::class.java))
                // Calling finish after startActivity removes this screen, so Back from the next
                // screen does not return to the time-out page.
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
                // Only the positive button reaches closeApp; the negative button just dismisses
                // the dialog and leaves this activity open.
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
