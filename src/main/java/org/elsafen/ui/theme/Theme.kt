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

private fun lightPalette(id: String): ColorScheme = when (id) {
    "sepia" -> lightColorScheme(
        primary = Color(0xFF7A4E2D), secondary = Color(0xFF6B5B4B), background = Color(0xFFF4ECD8),
        surface = Color(0xFFF4ECD8), surfaceVariant = Color(0xFFE8DCC4), onBackground = Color(0xFF3B2F25),
        onSurface = Color(0xFF3B2F25),
    )
    "contrast" -> lightColorScheme(
        primary = Color(0xFF002A7A), secondary = Color(0xFF1A1A1A), background = Color.White,
        surface = Color.White, onBackground = Color.Black, onSurface = Color.Black,
        onSurfaceVariant = Color(0xFF1A1A1A), outline = Color.Black,
    )
    else -> lightColorScheme(
        primary = Color(0xFF3A5BA0), secondary = Color(0xFF5A6275), background = Color(0xFFFDFBFF),
        surface = Color(0xFFFDFBFF), onBackground = Color(0xFF1A1B20), onSurface = Color(0xFF1A1B20),
    )
}

private fun darkPalette(id: String): ColorScheme = when (id) {
    "black" -> darkColorScheme(
        primary = Color(0xFFADC6FF), secondary = Color(0xFFC0C6DC), background = Color.Black,
        surface = Color.Black, surfaceVariant = Color(0xFF1C1C1E), onBackground = Color(0xFFE6E6E6),
        onSurface = Color(0xFFE6E6E6),
    )
    "dim" -> darkColorScheme(
        primary = Color(0xFFB4C5E8), secondary = Color(0xFFBFC4D0), background = Color(0xFF2B2D33),
        surface = Color(0xFF2B2D33), surfaceVariant = Color(0xFF3A3D45), onBackground = Color(0xFFDADCE2),
        onSurface = Color(0xFFDADCE2),
    )
    else -> darkColorScheme(
        primary = Color(0xFFADC6FF), secondary = Color(0xFFC0C6DC), background = Color(0xFF121318),
        surface = Color(0xFF121318), onBackground = Color(0xFFE3E2E9), onSurface = Color(0xFFE3E2E9),
    )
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
        dark -> darkPalette(prefs.darkTheme)
        else -> lightPalette(prefs.lightTheme)
    }
    // 16 pt is Material's body size, so it keeps the stock typography.
    val typography = remember(prefs.fontPointSize) { Typography().scaled(prefs.fontPointSize / 16f) }
    MaterialTheme(colorScheme = colors, typography = typography, content = content)
}
