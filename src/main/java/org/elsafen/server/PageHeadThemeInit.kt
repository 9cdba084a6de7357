/*
 * Unsafe-block lambda that writes the THEME_INIT_JS text unescaped into the surrounding HTML.
 */
package org.elsafen.server

import kotlinx.html.Unsafe

val PageHeadThemeInit: (Unsafe.() -> Unit) = {
    +THEME_INIT_JS
}
