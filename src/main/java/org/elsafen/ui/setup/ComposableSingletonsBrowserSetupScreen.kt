package org.elsafen.ui.setup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.elsafen.R

/** The screen title lambda. */
val setupTitleLambda: @Composable () -> Unit = { Text(str(R.string.setup_title)) }

/** The back-arrow lambda. */
val backIconLambda: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = str(R.string.back))
}

/** The open-browser button lambda. */
val openBrowserLambda: @Composable RowScope.() -> Unit = { Text(str(R.string.setup_open_browser)) }

/** The start-service button lambda. */
val startServiceLambda: @Composable RowScope.() -> Unit = { Text(str(R.string.setup_start_service)) }

/** The "Copy" button lambda for the copyable values. */
val copyLambda: @Composable RowScope.() -> Unit = { Text(str(R.string.setup_copy)) }
