/*
 * Unsafe-block lambda that writes THEME_TOGGLE_JS unescaped, the same text as the other toggle
 * scripts.
 */
package org.elsafen.server

import kotlinx.html.Unsafe

val ResultsPageToggleScript: (Unsafe.() -> Unit) = {
    +THEME_TOGGLE_JS
}
