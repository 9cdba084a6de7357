/*
 * Unsafe-block lambda that writes the REVEAL_JS text unescaped into the surrounding HTML.
 */
package org.elsafen.server

import kotlinx.html.Unsafe

val ResultsPageRevealScript: (Unsafe.() -> Unit) = {
    +REVEAL_JS
}
