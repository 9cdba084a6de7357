/*
 * Holds fixed composable lambdas for the history screen: the title, a back arrow, an export,
 * import and clear-all button label, and a delete icon, each reading its text through str from a
 * string resource. As vals of an object, each lambda is built once and reused; the RowScope ones
 * fit the content slot of Material 3 buttons.
 */
package org.elsafen.ui.history

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import org.elsafen.R

object ComposableSingletonsHistoryScreen {
    internal val titleText: @Composable () -> Unit = {
        Text(text = str(resId = R.string.history_title))
    }

    /**
     * The content description gives screen readers a label for an icon that has no visible text,
     * and it follows the current locale through the resource.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = str(resId = R.string.back)
        )
    }

    internal val exportButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = str(resId = R.string.history_export))
    }

    internal val importButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = str(resId = R.string.history_import))
    }

    internal val clearAllButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = str(resId = R.string.history_clear_all))
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = str(resId = R.string.history_delete)
        )
    }
}
