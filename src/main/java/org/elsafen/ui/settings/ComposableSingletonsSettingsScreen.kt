package org.elsafen.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import org.elsafen.R

// Shared, state-free composable lambdas used as slot content by the settings screen.
internal object `ComposableSingletons$SettingsScreenKt` {
/**
 * Each value holds no captured state, so one shared instance serves every recomposition and a slot
 * receiving it sees an unchanged lambda. Anything that must read screen state cannot live here.
 */
val `lambda$-521049623`: @Composable () -> Unit = {
Text(str(R.string.settings_title))
}
/**
 * The second argument is the icon's content description, so the back arrow is announced by
 * accessibility services.
 */
val `lambda$1714550442`: @Composable () -> Unit = {
Icon(
    Icons.AutoMirrored.Filled.ArrowBack,
    str(R.string.back),
)
}
/**
 * RowScope receivers mean these are placed inside row-based slots such as button content. The
 * plain () -> Unit values fill title, text or label slots instead.
 */
val `lambda$187891052`: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_history_view)) }
val `lambda$1312969813`: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_history_clear)) }
val `lambda$-727122284`: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_network_warning_confirm)) }
val `lambda$1724209302`: @Composable RowScope.() -> Unit = { Text(str(R.string.cancel)) }
val `lambda$1316365851`: @Composable () -> Unit = { Text(str(R.string.settings_network_warning_title)) }
val `lambda$-1752935652`: @Composable () -> Unit = { Text(str(R.string.settings_network_warning)) }
val `lambda$1379066320`: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_browser_setup))
}
val `lambda$-2001373063`: @Composable RowScope.() -> Unit = { Text(str(R.string.battery_allow)) }
val `lambda$-2137400360`: @Composable RowScope.() -> Unit = {
Text(str(R.string.oem_guidance_button))
}
val `lambda$2021539639`: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_about))
}
/**
 * These two labels are literals rather than resources, so they read the same in every locale.
 */
val `lambda$1813254719`: @Composable RowScope.() -> Unit = {
Text("A-")
}
val `lambda$-158349578`: @Composable RowScope.() -> Unit = {
Text("A+")
}
/**
 * The key hint, like the lens field captions further down, is a label slot, so it takes no
 * RowScope receiver.
 */
val `lambda$271488323`: @Composable () -> Unit = {
Text(str(R.string.settings_key_hint))
}
val `lambda$1563543369`: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_key_save))
}
val `lambda$473418887`: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_key_clear))
}
val `lambda$-76355600`: @Composable RowScope.() -> Unit = {
Text(str(R.string.setup_copy))
}
val `lambda$1745155988`: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_zk_setup))
}
val `lambda$-1465359528`: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_zk_continue))
}
/**
 * Several entries share one resource, such as cancel, save, import and export. Each is its own
 * value, so changing one call site's text must not touch the others.
 */
val `lambda$856442390`: @Composable RowScope.() -> Unit = { Text(str(R.string.cancel)) }
val `lambda$-233062287`: @Composable () -> Unit = {
Text(str(R.string.settings_zk_title))
}
val `lambda$-1219644976`: @Composable () -> Unit = {
Text(str(R.string.settings_zk_warning))
}
val `lambda$662511289`: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_personalization_export))
}
val `lambda$357739490`: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_personalization_import))
}
val `lambda$-164947634`: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_personalization_reset))
}
val `lambda$507280979`: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_lens_edit))
}
val `lambda$-1257305846`: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_lens_delete))
}
val `lambda$980225053`: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_lens_add)) }
val `lambda$-1606659857`: @Composable RowScope.() -> Unit = { Text(str(R.string.rank_normal)) }
val `lambda$-1977740171`: @Composable () -> Unit = { Text(str(R.string.settings_ranking_add_domain)) }
val `lambda$484303584`: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_goggles_import)) }
val `lambda$778886202`: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_goggles_clear)) }
val `lambda$1606582783`: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_rules_export)) }
val `lambda$778660072`: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_rules_import)) }
/**
 * This shows the same text as the rules export entry above but is a separate instance for a
 * different slot.
 */
val `lambda$-1176142808`: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_rules_export)) }
val `lambda$-689069082`: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_close)) }
val `lambda$-1917383999`: @Composable () -> Unit = { Text(str(R.string.settings_rules_exported_title)) }
val `lambda$-220789705`: @Composable RowScope.() -> Unit = {
Text(str(R.string.settings_key_save))
}
val `lambda$-1502961991`: @Composable RowScope.() -> Unit = { Text(str(R.string.cancel)) }
val `lambda$633361743`: @Composable () -> Unit = {
Text(str(R.string.settings_lens_name))
}
val `lambda$608983302`: @Composable () -> Unit = {
Text(str(R.string.settings_lens_include_domains))
}
val `lambda$-1396507577`: @Composable () -> Unit = {
Text(str(R.string.settings_lens_exclude_domains))
}
val `lambda$892968840`: @Composable () -> Unit = {
Text(str(R.string.settings_lens_include_keywords))
}
val `lambda$-1112522039`: @Composable () -> Unit = {
Text(str(R.string.settings_lens_exclude_keywords))
}
val `lambda$-1992050039`: @Composable RowScope.() -> Unit = { Text(str(R.string.settings_rules_import)) }
val `lambda$-1130216437`: @Composable RowScope.() -> Unit = { Text(str(R.string.cancel)) }
}
