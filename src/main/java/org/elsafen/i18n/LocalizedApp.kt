package org.elsafen.i18n

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/**
 * Compose helper that applies the given language to the content's
 * configuration, resources and layout direction.
 *
 * A blank or unsupported tag falls back to the current configuration's
 * primary locale.
 */
@Composable
fun LocalizedApp(
    languageTag: String,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    val currentConfig = LocalConfiguration.current

    // An unsupported tag takes the device's primary locale, which is still normalized so both
    // branches yield the same tag form.
    val resolvedTag = if (languageTag.isBlank() || !SupportedLocales.isSupported(languageTag)) {
        SupportedLocales.normalizeTag(currentConfig.locales[0].toLanguageTag())
    } else {
        SupportedLocales.normalizeTag(languageTag)
    }

    // Keyed on the ambient configuration too, so system changes like rotation rebuild the
    // localized copy.
    val updatedConfig = remember(resolvedTag, currentConfig) {
        // The copy constructor leaves the ambient configuration unchanged.
        Configuration(currentConfig).apply { setLocale(SupportedLocales.javaLocaleFor(resolvedTag)) }
    }

    val updatedContext = remember(context, updatedConfig) {
        // Wrap the original context so everything else stays the same, while
        // resources and assets come from the localized configuration.
        val configContext = context.createConfigurationContext(updatedConfig)
        object : ContextWrapper(context) {
            override fun getResources(): Resources = configContext.resources

            override fun getAssets(): AssetManager = configContext.assets
        }
    }

    // Direction comes from the resolved tag, so the fallback locale also sets it.
    val layoutDirection = if (SupportedLocales.isRtl(resolvedTag)) {
        LayoutDirection.Rtl
    } else {
        LayoutDirection.Ltr
    }

    // Configuration and context are overridden together so lookups through either see the same
    // locale.
    CompositionLocalProvider(
        LocalConfiguration provides updatedConfig,
        LocalContext provides updatedContext,
        LocalLayoutDirection provides layoutDirection,
    ) {
        content()
    }
}
