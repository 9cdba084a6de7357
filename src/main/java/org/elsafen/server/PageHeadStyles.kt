/*
 * Unsafe-block lambda that writes THEME_CSS and then PAGE_CSS, both unescaped, in that order.
 */
package org.elsafen.server

import kotlinx.html.Unsafe

val PageHeadStyles: (Unsafe.() -> Unit) = {
    +THEME_CSS
    +PAGE_CSS
}
