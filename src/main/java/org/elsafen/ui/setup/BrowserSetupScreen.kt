package org.elsafen.ui.setup

import androidx.compose.runtime.Composable

@Composable
fun BrowserSetupScreen(onBack: () -> Unit) {
    TODO()
}
