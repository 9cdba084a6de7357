package org.elsafen.ui.about

import android.content.Context

/**
 * Resolves the human-facing version string shown on the About screen.
 *
 * A missing or blank `versionName` falls back to "unknown" rather than
 * printing an empty value. The formatting is factored into [format], which
 * needs no Android [Context].
 */
object AppVersion {

    const val UNKNOWN = "unknown"

    /** Pure formatter: a blank/null versionName becomes [UNKNOWN]. */
    fun format(versionName: String?): String =
        versionName?.takeIf { it.isNotBlank() } ?: UNKNOWN

    /**
     * Looks up the installed package version via the package manager. Never
     * throws — any failure (missing package, lookup error) degrades to
     * [UNKNOWN].
     */
    fun of(context: Context): String {
        // getPackageInfo throws NameNotFoundException for an unknown package. runCatching turns
        // any such failure into null, and format then shows a null or blank versionName as
        // UNKNOWN.
        val versionName = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull()

        return format(versionName)
    }
}
