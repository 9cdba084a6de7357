package org.elsafen.server

import kotlinx.html.Unsafe

/**
 * Unsafe-block lambda that writes the GOGGLE_FILE_JS text unescaped into the surrounding HTML.
 */
val SettingsPageGoggleScript: (Unsafe.() -> Unit) = {
    +GOGGLE_FILE_JS
}
