/*
 * Wraps one mutable, non-null String, appcode; as a data class, equality compares it by value.
 */
package com.seldelia.app.bean

data class VersionBean(
    var appcode: String
)
