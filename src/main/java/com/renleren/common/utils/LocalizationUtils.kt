package com.renleren.common.utils

import android.content.res.Configuration
import android.content.res.Resources
import com.renleren.common.CFApp
import java.util.Locale

object LocalizationUtils {

    /**
     * A language the content comes in, by its code ("en", "pt", "pt_BR" or "pt-BR"). It shows as
     * the language's own name, e.g. "português".
     */
    class Lang(val code: String) {

        val locale: Locale get() = getLocale(code)

        override fun toString(): String = locale.getDisplayName(locale)
        override fun equals(other: Any?): Boolean = other is Lang && other.code.equals(code, ignoreCase = true)
        override fun hashCode(): Int = code.lowercase(Locale.ROOT).hashCode()

        companion object {
            /**
             * The first of [langs] that fits the first of [locales] that any fits: same language
             * and country first, then same language. The first lang when none fits.
             */
            @JvmStatic
            fun getBest(langs: List<Lang>, vararg locales: Locale?): Lang {
                for (locale in locales.filterNotNull()) {
                    langs.firstOrNull { it.locale.language == locale.language && it.locale.country == locale.country }?.let { return it }
                    langs.firstOrNull { it.locale.language == locale.language }?.let { return it }
                }
                return langs.first()
            }

            @JvmStatic
            fun toCodeList(langs: List<Lang>?): List<String> = langs.orEmpty().map { it.code }
        }
    }

    /** The device's language setting. */
    @JvmStatic
    fun getSystemLocale(): Locale = Resources.getSystem().configuration.locales[0]

    /** "pt" gives pt, "pt_BR" and "pt-BR" give pt-BR. */
    @JvmStatic
    fun getLocale(code: String): Locale {
        val parts = code.trim().split('_', '-')
        return if (parts.size >= 2) Locale(parts[0].lowercase(Locale.ROOT), parts[1].uppercase(Locale.ROOT))
        else Locale(parts[0].lowercase(Locale.ROOT))
    }

    /** Makes [language] the locale of the app: the default Locale and the app's resources. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setSystemLanguage(language: String) {
        val locale = getLocale(language)
        Locale.setDefault(locale)
        val resources = CFApp.storedContext.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
