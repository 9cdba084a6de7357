package org.elsafen.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import org.elsafen.ui.prefs.UserPreferences

/** Palette ids offered for the light and the dark slot. */
val LIGHT_PALETTES = listOf("default", "sepia", "contrast")
val DARK_PALETTES = listOf("default", "black", "dim")

/** Material's default scheme with the palette's accent, page and text colours. */
private fun scheme(dark: Boolean, accent: Long, page: Long, text: Long): ColorScheme {
    val (a, p, t) = listOf(accent, page, text).map { Color(it) }
    return if (dark) darkColorScheme(primary = a, background = p, surface = p, onBackground = t, onSurface = t)
    else lightColorScheme(primary = a, background = p, surface = p, onBackground = t, onSurface = t)
}

private fun palette(dark: Boolean, id: String): ColorScheme = when {
    dark && id == "black" -> scheme(true, 0xFFADC6FF, 0xFF000000, 0xFFE6E6E6)
    dark && id == "dim" -> scheme(true, 0xFFB4C5E8, 0xFF2B2D33, 0xFFDADCE2)
    dark -> scheme(true, 0xFFADC6FF, 0xFF121318, 0xFFE3E2E9)
    id == "sepia" -> scheme(false, 0xFF7A4E2D, 0xFFF4ECD8, 0xFF3B2F25)
    id == "contrast" -> scheme(false, 0xFF002A7A, 0xFFFFFFFF, 0xFF000000)
    else -> scheme(false, 0xFF3A5BA0, 0xFFFDFBFF, 0xFF1A1B20)
}

private fun TextStyle.scaled(f: Float) =
    copy(fontSize = fontSize * f, lineHeight = if (lineHeight.isSp) lineHeight * f else lineHeight)

/** Every Material text style grown or shrunk by [f]; line heights follow so lines don't overlap. */
private fun Typography.scaled(f: Float) = Typography(
    displayLarge.scaled(f), displayMedium.scaled(f), displaySmall.scaled(f),
    headlineLarge.scaled(f), headlineMedium.scaled(f), headlineSmall.scaled(f),
    titleLarge.scaled(f), titleMedium.scaled(f), titleSmall.scaled(f),
    bodyLarge.scaled(f), bodyMedium.scaled(f), bodySmall.scaled(f),
    labelLarge.scaled(f), labelMedium.scaled(f), labelSmall.scaled(f),
)

/** The app's Material theme: light or dark per [UserPreferences.themeMode], palette, dynamic colour, text size. */
@Composable
fun ElsaFenTheme(prefs: UserPreferences, content: @Composable () -> Unit) {
    val dark = when (prefs.themeMode) {
        "light" -> false
        "dark" -> true
        else -> isSystemInDarkTheme()
    }
    val context = LocalContext.current
    val colors = when {
        // Wallpaper-based colours exist only from Android 12 on.
        prefs.dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (dark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        else -> palette(dark, if (dark) prefs.darkTheme else prefs.lightTheme)
    }
    // 16 pt is Material's body size, so it keeps the stock typography.
    val typography = remember(prefs.fontPointSize) { Typography().scaled(prefs.fontPointSize / 16f) }
    MaterialTheme(colorScheme = colors, typography = typography, content = content)
}
