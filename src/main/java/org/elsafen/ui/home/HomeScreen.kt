package org.elsafen.ui.home

import androidx.compose.runtime.Composable

@Composable
fun HomeScreen(onOpenSearch: () -> Unit, onOpenSettings: () -> Unit, onOpenBrowserSetup: () -> Unit) {
    TODO()
}
