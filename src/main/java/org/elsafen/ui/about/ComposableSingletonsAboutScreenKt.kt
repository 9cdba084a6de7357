/*
 * Holds the About screen's fixed content pieces as composable lambdas stored in vals, so each
 * lambda is created once with the object and then passed around as a slot. Each one reads only
 * string resources (through str) and theme values, so none takes parameters or keeps state. The
 * three button labels are RowScope extensions, which matches the content slot type of Material 3
 * buttons.
 */
package org.elsafen.ui.about

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics

import org.elsafen.R

/** Shared composable content slots used by the About screen. */
object ComposableSingletonsAboutScreenKt {
  internal val titleText: @Composable () -> Unit = {
    Text(str(R.string.about_title))
  }

  /**
   * The AutoMirrored ArrowBack flips in right-to-left layouts, and the content description gives
   * screen readers a label because the icon has no visible text.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = str(R.string.back)
    )
  }

  internal val whatSection: @Composable () -> Unit = {
    Body(str(R.string.about_what_body))
  }

  /**
   * An intro paragraph comes first, then four bullets shown in the order they are passed.
   */
  internal val noDataSection: @Composable () -> Unit = {
    Body(str(R.string.about_nodata_body))
    Bullets(
      str(R.string.about_nodata_item_telemetry),
      str(R.string.about_nodata_item_accounts),
      str(R.string.about_nodata_item_ids),
      str(R.string.about_nodata_item_outbound)
    )
  }

  internal val protectSection: @Composable () -> Unit = {
    Body(str(R.string.about_protect_proxy))
    Body(str(R.string.about_protect_history))
  }

  internal val tipsSection: @Composable () -> Unit = {
    Bullets(
      str(R.string.about_tips_history),
      str(R.string.about_tips_pii),
      str(R.string.about_tips_byokey),
      str(R.string.about_tips_vpn),
      str(R.string.about_tips_clear)
    )
  }

  /**
   * The title is marked as a heading in semantics so accessibility services can jump to it. Both
   * texts use onErrorContainer, which suits them only when drawn over an error-container
   * background.
   */
  internal val caveatSection: @Composable () -> Unit = {
    Text(
        text = str(R.string.about_caveat_title),
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.onErrorContainer,
        modifier = Modifier.semantics { heading() }
    )
    Text(
        text = str(R.string.about_caveat_body),
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onErrorContainer
    )
  }

  /**
   * The RowScope receiver lets this be passed directly as a button's content.
   */
  internal val repoButtonLabel: @Composable RowScope.() -> Unit = {
    Text(str(R.string.about_repo_button))
  }

  internal val desktopButtonLabel: @Composable RowScope.() -> Unit = {
    Text(str(R.string.about_desktop_button))
  }

  internal val bugButtonLabel: @Composable RowScope.() -> Unit = {
    Text(str(R.string.about_bug_button))
  }
}
