/*
 * Unsafe-block lambda that writes the THEME_TOGGLE_JS text unescaped into the surrounding HTML.
 */
package org.elsafen.server

import kotlinx.html.Unsafe

val HomePageToggleScript: (Unsafe.() -> Unit) = {
    +THEME_TOGGLE_JS
}
