/*
 * Holds fixed composable lambdas that draw the settings screen's button labels, dialog titles,
 * text-field hints and back icon. Each one passes a string resource to str, except the two
 * font-size labels, which use literal text. The vals come in two shapes: plain `() -> Unit` for
 * slots with no receiver, and `RowScope` receivers for content placed inside a row, such as
 * Material button content. Since they are vals on an object, each lambda is created once and the
 * same instance is passed on every recomposition.
 */
package org.elsafen.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import org.elsafen.R

// Shared, state-free composable lambdas used as slot content by the settings screen.
internal object ComposableSingletonsSettingsScreen {
val titleText: @Composable () -> Unit = {
Text(str(R.string.settings_title))
}
/**
 * The second argument is the icon's content description, so the back string is what accessibility
 * services announce. The auto-mirrored arrow flips direction in right-to-left layouts.
 */
val backIcon: @Composable () -> Unit = {
Icon(
    Icons.AutoMirrored.Filled.ArrowBack,
    str(R.string.back),
)
}
/**
 * The `RowScope` receiver makes the type match row-scoped slots. A lambda with no receiver would
 * not type-check there.
 */
val viewHistoryLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_history_view)) }
val clearHistoryLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_history_clear)) }
val networkConfirmLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_network_warning_confirm)) }
/**
 * The cancel labels here and at 64, 99 and 116 draw the same string but are separate vals.
 * Changing one dialog's cancel content therefore leaves the others as they are.
 */
val networkCancelLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.cancel)) }
val networkWarningTitle: @Composable () -> Unit = { Text(str(R.string.settings_network_warning_title)) }
val networkWarningText: @Composable () -> Unit = { Text(str(R.string.settings_network_warning)) }
val browserSetupLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_browser_setup))
}
val batteryAllowLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.battery_allow)) }
val oemGuidanceLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.oem_guidance_button))
}
val aboutLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_about))
}
/**
 * "A-" and "A+" are literals, not resources, so they read the same in every locale.
 */
val fontDecreaseLabel: @Composable RowScope.() -> Unit = {
Text("A-")
}
val fontIncreaseLabel: @Composable RowScope.() -> Unit = {
Text("A+")
}
val keyHint: @Composable () -> Unit = {
Text(str(R.string.settings_key_hint))
}
val keySaveLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_key_save))
}
val keyClearLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_key_clear))
}
val copyLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.setup_copy))
}
/**
 * The access vals all draw from settings_zk_ resources, and their names do not match those
 * resource names.
 */
val accessSetupLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_zk_setup))
}
val accessContinueLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_zk_continue))
}
val accessCancelLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.cancel)) }
val accessTitle: @Composable () -> Unit = {
Text(str(R.string.settings_zk_title))
}
val accessWarningText: @Composable () -> Unit = {
Text(str(R.string.settings_zk_warning))
}
val personalizationExportLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_personalization_export))
}
val personalizationImportLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_personalization_import))
}
val personalizationResetLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_personalization_reset))
}
val lensEditLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_lens_edit))
}
val lensDeleteLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_lens_delete))
}
val lensAddLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_lens_add)) }
/**
 * This is the only label here drawn from a rank_ resource rather than a settings_ one.
 */
val ruleNormalLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.rank_normal)) }
val addDomainText: @Composable () -> Unit = { Text(str(R.string.settings_ranking_add_domain)) }
val gogglesImportLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_goggles_import)) }
val gogglesClearLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_goggles_clear)) }
val rulesExportLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_rules_export)) }
val rulesImportLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_rules_import)) }
/**
 * This shares settings_rules_export with rulesExportLabel, so both buttons show the same text.
 */
val exportedConfirmLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_rules_export)) }
val exportedCloseLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_close)) }
val rulesExportedTitle: @Composable () -> Unit = { Text(str(R.string.settings_rules_exported_title)) }
/**
 * This reuses settings_key_save, so editing that string also changes the key save button at 49.
 */
val lensSaveLabel: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_key_save))
}
val lensCancelLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.cancel)) }
/**
 * The hint vals have no receiver and fit text-field slots that are not row-scoped.
 */
val lensNameHint: @Composable () -> Unit = {
Text(str(R.string.settings_lens_name))
}
val includeDomainsHint: @Composable () -> Unit = {
Text(str(R.string.settings_lens_include_domains))
}
val excludeDomainsHint: @Composable () -> Unit = {
Text(str(R.string.settings_lens_exclude_domains))
}
val includeKeywordsHint: @Composable () -> Unit = {
Text(str(R.string.settings_lens_include_keywords))
}
val excludeKeywordsHint: @Composable () -> Unit = {
Text(str(R.string.settings_lens_exclude_keywords))
}
/**
 * This shares settings_rules_import with rulesImportLabel, so a change to that string affects both
 * buttons.
 */
val pasteImportLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_rules_import)) }
val pasteCancelLabel: @Composable RowScope.() -> Unit = { Text(str(R.string.cancel)) }
}
