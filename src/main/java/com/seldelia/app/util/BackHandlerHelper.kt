/*
 * Pops one back-stack entry from an activity's or a fragment's child FragmentManager, and reports
 * whether the back press was consumed.
 */
package com.seldelia.app.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

object BackHandlerHelper {

    private fun handleBackPress(fragmentManager: FragmentManager): Boolean {
        val backStackEntryCount = fragmentManager.backStackEntryCount

        return when {
            //先出栈
            backStackEntryCount > 1 -> {
                fragmentManager.popBackStack()
                true
            }

            // The last entry is popped but false is returned, so the caller still runs its own
            // back handling.
            backStackEntryCount == 1 -> {
                fragmentManager.popBackStack()
                false
            }

            else -> false
        }
    }

    fun handleBackPress(fragment: Fragment): Boolean =
        handleBackPress(fragment.childFragmentManager)

    fun handleBackPress(fragmentActivity: FragmentActivity): Boolean =
        handleBackPress(fragmentActivity.supportFragmentManager)
}
