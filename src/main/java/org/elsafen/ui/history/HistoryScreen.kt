package org.elsafen.ui.history

import androidx.compose.runtime.Composable

@Composable
fun HistoryScreen(onBack: () -> Unit) {
    TODO()
}
