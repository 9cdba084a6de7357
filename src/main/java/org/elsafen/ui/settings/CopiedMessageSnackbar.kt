/*
 * Shows a fixed message in the given snackbar host; show suspends until that snackbar is dismissed
 * and ignores its result.
 */
package org.elsafen.ui.settings

import androidx.compose.material3.SnackbarHostState

internal class CopiedMessageSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val copiedMessage: String,
) {
    suspend fun show() {
        snackbarHostState.showSnackbar(copiedMessage)
    }
}
