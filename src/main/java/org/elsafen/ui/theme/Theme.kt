package org.elsafen.ui.theme

import androidx.compose.runtime.Composable
import org.elsafen.ui.prefs.UserPreferences

/** Palette ids offered for the light and the dark slot. */
val LIGHT_PALETTES = listOf("default", "sepia", "contrast")
val DARK_PALETTES = listOf("default", "black", "dim")

@Composable
fun ElsaFenTheme(prefs: UserPreferences, content: @Composable () -> Unit) {
    TODO()
}
