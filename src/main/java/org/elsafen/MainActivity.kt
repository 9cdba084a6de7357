/*
 * Starts the search service on a fresh launch and waits for the stored preferences. It then draws
 * the app inside the locale and theme that those preferences name. Navigation is a saveable list
 * of screen names. An empty list shows onboarding or Home, depending on the stored onboarding
 * version. Each pushed name shows one screen, and back pops one name. Every screen receives the
 * same preference snapshot, so a stored change to language, theme or onboarding version recomposes
 * the whole tree.
 */
package org.elsafen

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import org.elsafen.i18n.LocalizedApp
import org.elsafen.service.SearchService
import org.elsafen.ui.about.AboutScreen
import org.elsafen.ui.history.HistoryScreen
import org.elsafen.ui.home.HomeScreen
import org.elsafen.ui.onboarding.ONBOARDING_VERSION
import org.elsafen.ui.onboarding.OnboardingScreen
import org.elsafen.ui.prefs.UserPreferences
import org.elsafen.ui.search.SearchScreen
import org.elsafen.ui.settings.SettingsScreen
import org.elsafen.ui.setup.BrowserSetupScreen
import org.elsafen.ui.theme.ElsaFenTheme

/** The launcher activity: onboarding on a first start, then Home and the screens it opens. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opening the app brings the server up; Home can stop it.
        if (savedInstanceState == null) SearchService.start(this)
        val app = application as ElsaFenApp
        setContent {
            // Null until the store answers, so a finished onboarding never flashes on screen.
            val prefs by app.preferences.preferences.collectAsState<UserPreferences, UserPreferences?>(null)
            // Locale, theme and screens all read the same snapshot p. Nothing is drawn while prefs
            // is null.
            prefs?.let { p -> LocalizedApp(p.language) { ElsaFenTheme(p) { Surface(Modifier.fillMaxSize()) { Screens(p) } } } }
        }
    }
}

/** A back stack of screen names over the root (onboarding or Home). */
@Composable
private fun Screens(prefs: UserPreferences) {
    // A list of strings can be saved, so the back stack survives rotation and activity recreation.
    var stack by rememberSaveable { mutableStateOf(listOf<String>()) }
    val open = { name: String -> stack = stack + name }
    val back = { stack = stack.dropLast(1) }
    // At the root the handler is disabled, so system back leaves the activity as usual.
    BackHandler(enabled = stack.isNotEmpty(), onBack = back)
    when (stack.lastOrNull()) {
        // Onboarding stores its version when done, which brings Home.
        null -> if (prefs.onboardingVersion < ONBOARDING_VERSION) {
            // Privacy settings are pushed over onboarding. Back returns here, and onboarding stays
            // shown until its version is stored.
            OnboardingScreen(onFinished = {}, onOpenPrivacySettings = { open("settings") })
        } else {
            HomeScreen(onOpenSearch = { open("search") }, onOpenSettings = { open("settings") },
                onOpenBrowserSetup = { open("setup") })
        }
        "search" -> SearchScreen(onBack = back)
        "settings" -> SettingsScreen(onBack = back, onOpenHistory = { open("history") },
            onOpenAbout = { open("about") }, onOpenBrowserSetup = { open("setup") })
        "history" -> HistoryScreen(onBack = back)
        "about" -> AboutScreen(onBack = back)
        else -> BrowserSetupScreen(onBack = back)
    }
}
