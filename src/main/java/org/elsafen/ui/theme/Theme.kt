/*
 * Builds the app's Material theme from `UserPreferences`. `ElsaFenTheme` picks dark or light from
 * `themeMode`. It then takes either the system's dynamic scheme or one of the fixed palettes whose
 * ids are listed in `LIGHT_PALETTES` and `DARK_PALETTES`. Finally it rescales all text by
 * overriding `LocalDensity`'s font scale before handing the content to `MaterialTheme`.
 */
package org.elsafen.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import org.elsafen.ui.prefs.UserPreferences

/** Palette ids offered for the light and the dark slot. */
val LIGHT_PALETTES = listOf("default", "sepia", "contrast")
/**
 * Each id here must match a case in `palette`; an id that `palette` does not know falls back to
 * the default colours for that slot.
 */
val DARK_PALETTES = listOf("default", "black", "dim")

/** Material's default scheme in the accent, page and text colours of palette [id], dark or light. */
private fun palette(dark: Boolean, id: String): ColorScheme {
    // Each row is accent, page and text, in that order. The page colour fills both background and
    // surface, and the text colour is used on both.
    val (a, p, t) = when {
        dark && id == "black" -> listOf(0xFFADC6FF, 0xFF000000, 0xFFE6E6E6)
        dark && id == "dim" -> listOf(0xFFB4C5E8, 0xFF2B2D33, 0xFFDADCE2)
        // Every dark id other than "black" and "dim", including "default", ends up here.
        dark -> listOf(0xFFADC6FF, 0xFF121318, 0xFFE3E2E9)
        id == "sepia" -> listOf(0xFF7A4E2D, 0xFFF4ECD8, 0xFF3B2F25)
        id == "contrast" -> listOf(0xFF002A7A, 0xFFFFFFFF, 0xFF000000)
        else -> listOf(0xFF3A5BA0, 0xFFFDFBFF, 0xFF1A1B20)
    }.map { Color(it) }
    return if (dark) darkColorScheme(primary = a, background = p, surface = p, onBackground = t, onSurface = t)
    else lightColorScheme(primary = a, background = p, surface = p, onBackground = t, onSurface = t)
}

/** The app's Material theme: light or dark per [UserPreferences.themeMode], palette, dynamic colour, text size. */
@Composable
fun ElsaFenTheme(prefs: UserPreferences, content: @Composable () -> Unit) {
    // Any value besides "light" and "dark" follows the system setting.
    val dark = when (prefs.themeMode) {
        "light" -> false
        "dark" -> true
        else -> isSystemInDarkTheme()
    }
    // Wallpaper-based colours exist only from Android 12 on.
    val colors = if (prefs.dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (dark) dynamicDarkColorScheme(LocalContext.current) else dynamicLightColorScheme(LocalContext.current)
    } else palette(dark, if (dark) prefs.darkTheme else prefs.lightTheme)
    // 16 pt is Material's body size; scaling every sp makes line heights follow the text.
    val density = LocalDensity.current
    // Only the font scale changes: a chosen size of 20 with a system scale of 1.0 gives 1.25, so
    // 16 sp text draws at 20. Density is untouched, so dp sizes stay the same.
    CompositionLocalProvider(LocalDensity provides Density(density.density, density.fontScale * prefs.fontPointSize / 16f)) {
        MaterialTheme(colorScheme = colors, content = content)
    }
}
