/*
 * Holds the onboarding wizard's fixed labels as composable lambdas kept in one object, so each is
 * built once and the same instance is passed on every recomposition. Each lambda resolves a string
 * resource when composed and shows it in a Text.
 */
package org.elsafen.ui.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.elsafen.R

/**
 * Shared composable lambdas for the onboarding wizard's fixed `Text` labels.
 */
internal object ComposableSingletons {

    // Top bar title
    internal val appNameTitle: @Composable () -> Unit = {
        Text(str(R.string.app_name))
    }

    // Nav buttons
    internal val skipLabel: @Composable RowScope.() -> Unit = {
        Text(str(R.string.onboarding_skip))
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so this lambda can be
     * passed there as is.
     */
    internal val backLabel: @Composable RowScope.() -> Unit = {
        Text(str(R.string.onboarding_back))
    }

    internal val finishLabel: @Composable RowScope.() -> Unit = {
        Text(str(R.string.onboarding_finish))
    }

    internal val nextLabel: @Composable RowScope.() -> Unit = {
        Text(str(R.string.onboarding_next))
    }

    // Privacy step
    internal val privacyOpenSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(str(R.string.onboarding_privacy_open_settings))
    }
}
