package org.elsafen.server

import kotlinx.html.Unsafe

/**
 * Unsafe-block lambda that writes THEME_TOGGLE_JS unescaped, the same text as the other toggle
 * scripts.
 */
val SettingsPageToggleScript: (Unsafe.() -> Unit) = {
    +THEME_TOGGLE_JS
}
