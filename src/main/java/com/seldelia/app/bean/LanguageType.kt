/*
 * Maps each supported language to its two-letter code; CHINESE carries "zh", the same code as the
 * start-up default in LOCAL.
 */
package com.seldelia.app.bean

enum class LanguageType(val language: String) {
    CHINESE("zh"),
    ENGLISH("en"),
    JAPANESE("ja"),
    KOREAN("ko")
}
