/*
 * Lists the offered languages and reduces any tag to its lowercase language part before checking
 * support, choosing a Java locale or detecting right-to-left.
 */
package org.elsafen.i18n

import java.util.Locale

/** The languages the app offers, as BCP 47 tags; the first is the fallback. */
object SupportedLocales {
    val tags: List<String> = listOf("en", "de", "es", "fr", "uk", "ar")

    /** Lowercases the language and keeps only it, so "en-US" and "EN_us" both give "en". */
    fun normalizeTag(tag: String): String = tag.trim().replace('_', '-').substringBefore('-').lowercase()

    fun isSupported(tag: String): Boolean = normalizeTag(tag) in tags

    /**
     * Only an empty tag falls back to the first listed language; an unsupported tag is passed
     * through as it is.
     */
    fun javaLocaleFor(tag: String): Locale = Locale.forLanguageTag(normalizeTag(tag).ifEmpty { tags.first() })

    /** Arabic is the one right-to-left language offered. */
    fun isRtl(tag: String): Boolean = normalizeTag(tag) == "ar"
}
