/*
 * Holds fixed composable lambdas for the home screen: the app-name title, a settings icon, and
 * labels for search, service start and stop, battery allow and OEM guidance buttons. Each is built
 * once as a val of the object, and str resolves its string resource each time it composes.
 */
package org.elsafen.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import org.elsafen.R

object ComposableSingletonsHomeScreen {
    internal val titleText: @Composable () -> Unit = {
        Text(text = str(resId = R.string.app_name))
    }

    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = str(resId = R.string.settings_title)
        )
    }

    /**
     * The icon has a null description because the text beside it already names the action; the two
     * leading spaces in the label leave a gap after the icon within the row.
     */
    internal val searchButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Search, contentDescription = null)
        Text(text = "  ${str(resId = R.string.home_search_button)}")
    }

    internal val stopServiceButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = str(resId = R.string.service_stop))
    }

    internal val startServiceButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = str(resId = R.string.service_start))
    }

    internal val batteryAllowButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = str(resId = R.string.battery_allow))
    }

    internal val oemGuidanceButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = str(resId = R.string.oem_guidance_button))
    }
}
