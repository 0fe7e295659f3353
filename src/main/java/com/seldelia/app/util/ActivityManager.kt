/*
 * Keeps the live activities in add order so closeApp can finish them all; callers must remove each
 * activity themselves, or the list keeps holding it.
 */
package com.seldelia.app.util

import android.app.Activity

object ActivityManager {
    private val activityList = ArrayList<Activity>()

    /**
     * 添加Activity到容器中
     */
    fun addActivity(activity: Activity) {
        activityList.add(activity)
    }

    /**
     * 从容器中移除Activity
     */
    fun removeActivity(activity: Activity) {
        activityList.remove(activity)
    }

    /**
     * 关闭所有Activity
     */
    fun closeApp() {
        for (activity in activityList) {
            activity.finish()
        }
    }
}
