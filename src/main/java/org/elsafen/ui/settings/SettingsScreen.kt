package org.elsafen.ui.settings

import androidx.compose.runtime.Composable

@Composable
fun SettingsScreen(onBack: () -> Unit, onOpenHistory: () -> Unit, onOpenAbout: () -> Unit, onOpenBrowserSetup: () -> Unit) {
    TODO()
}
