/*
 * Builds a context whose resources resolve strings and images for a chosen language.
 */
package com.seldelia.app.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LanguageUtil {
    /**
     * Returns a context whose configuration uses the given language code, e.g. "zh" or "en".
     */
    fun attachBaseContext(context: Context, language: String): Context {
        // Only a copy is changed, so the passed context keeps its own configuration and only the
        // returned context uses the new locale.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(language))
        return context.createConfigurationContext(configuration)
    }
}
