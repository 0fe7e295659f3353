/*
 * Callback contract that reports a click, identified by an integer tag.
 */
package com.seldelia.app

interface DialogListener {
    fun onClick(tag: Int)
}
