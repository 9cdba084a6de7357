package org.elsafen.ui.about

import androidx.compose.runtime.Composable

@Composable
fun AboutScreen(onBack: () -> Unit) {
    TODO()
}
