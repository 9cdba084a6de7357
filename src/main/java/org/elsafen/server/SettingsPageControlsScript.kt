package org.elsafen.server

import kotlinx.html.Unsafe

/**
 * Unsafe-block lambda that writes the THEME_CONTROLS_JS text unescaped into the surrounding HTML.
 */
val SettingsPageControlsScript: (Unsafe.() -> Unit) = {
    +THEME_CONTROLS_JS
}
