/*
 * Wraps one mutable, non-null String, zzsid, in a data class, so equality and hashing follow its
 * value.
 */
package com.seldelia.app.bean

data class ConfirmBean(
    var zzsid: String
)
