package org.elsafen.ui.search

import androidx.compose.runtime.Composable

@Composable
fun SearchScreen(onBack: () -> Unit) {
    TODO()
}
