@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)

package org.elsafen.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Build
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Locale
import kotlinx.coroutines.launch
import org.elsafen.ElsaFenApp
import org.elsafen.R
import org.elsafen.engine.rank.Goggles
import org.elsafen.engine.rank.Lens
import org.elsafen.engine.rank.RankRule
import org.elsafen.i18n.SupportedLocales
import org.elsafen.service.SearchService
import org.elsafen.service.ServiceState
import org.elsafen.ui.home.isBatteryExempt
import org.elsafen.ui.home.openAppDetails
import org.elsafen.ui.home.rememberOnResume
import org.elsafen.ui.home.requestBatteryExemption
import org.elsafen.ui.settings.SettingsTestTags as T
import org.elsafen.ui.settings.`ComposableSingletons$SettingsScreenKt` as S
import org.elsafen.ui.theme.DARK_PALETTES
import org.elsafen.ui.theme.LIGHT_PALETTES

private val RULE_LABELS = mapOf(
    RankRule.NORMAL to R.string.rank_normal, RankRule.PIN to R.string.rank_pin, RankRule.RAISE to R.string.rank_raise,
    RankRule.LOWER to R.string.rank_lower, RankRule.BLOCK to R.string.rank_block,
)
private val KEY_LABELS = mapOf("brave" to R.string.settings_key_brave, "kagi" to R.string.settings_key_kagi, "mojeek" to R.string.settings_key_mojeek)

/** The native settings: a section per settings_section_* string; each control writes through [SettingsViewModel]. */
@Composable
fun SettingsScreen(onBack: () -> Unit, onOpenHistory: () -> Unit, onOpenAbout: () -> Unit, onOpenBrowserSetup: () -> Unit) {
    val ctx = LocalContext.current
    val app = ctx.applicationContext as ElsaFenApp
    val vm = viewModel { SettingsViewModel(app.historyStore, app) }
    val ranking = app.rankingPreferences
    val rules by vm.mutableRankingRules.collectAsState()
    val keys by vm.keysSet.collectAsState()
    val warn by vm.networkWarning.collectAsState()
    val service by SearchService.state.collectAsState()
    val snack = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val copied = str(R.string.setup_copied)
    val copy: (String) -> Unit = { text ->
        ctx.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(null, text))
        scope.launch { CopiedMessageSnackbar(snack, copied).show() }
    }
    var paste by remember { mutableStateOf<Paste?>(null) }
    var exported by remember { mutableStateOf<Pair<Boolean, String>?>(null) }
    var lensEdit by remember { mutableStateOf<Lens?>(null) }
    var addDomain by remember { mutableStateOf(false) }
    var zk by remember { mutableStateOf(0) }
    Scaffold(
        topBar = { TopAppBar(title = S.`lambda$-521049623`, navigationIcon = { IconButton(onBack, content = S.`lambda$1714550442`) }) },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        val p = vm.prefs.collectAsState().value ?: return@Scaffold
        Column(Modifier.padding(pad).verticalScroll(rememberScrollState())) {
            Header(R.string.settings_section_history)
            Toggle(str(R.string.settings_history), str(R.string.settings_history_supporting), T.HISTORY_SWITCH, p.historyEnabled, SetHistoryEnabledRef(vm))
            Buttons {
                TextButton(onOpenHistory, content = S.`lambda$187891052`)
                TextButton(ClearHistoryRef(vm), content = S.`lambda$1312969813`)
            }

            Header(R.string.settings_section_suggestions)
            Toggle(str(R.string.settings_suggestions_upstream), str(R.string.settings_suggestions_upstream_supporting), T.SUGGESTIONS_UPSTREAM_SWITCH, p.upstreamSuggestionsEnabled, SetUpstreamSuggestionsEnabledRef(vm))
            Toggle(str(R.string.settings_media_actions), str(R.string.settings_media_actions_supporting), T.MEDIA_ACTIONS_SWITCH, p.mediaActionsEnabled, SetMediaActionsEnabledRef(vm))
            Toggle(str(R.string.settings_summary), str(R.string.settings_summary_supporting), T.SUMMARY_SWITCH, p.summaryEnabled, SetSummaryEnabledRef(vm))

            Header(R.string.settings_section_updates)
            Toggle(str(R.string.settings_update_check), str(R.string.settings_update_check_supporting), T.UPDATE_CHECK_SWITCH, p.updateCheckEnabled, SetUpdateCheckEnabledRef(vm))

            Header(R.string.settings_section_ranking)
            Note(str(R.string.settings_ranking_supporting))
            ListItem({ Text(str(R.string.settings_ai_slop)) }, supportingContent = { Text(str(R.string.settings_ai_slop_supporting)) })
            Choice(
                T.AI_SLOP_CHIPS, p.aiSlopMode, vm::setAiSlopMode,
                "off" to str(R.string.settings_ai_slop_off), "downrank" to str(R.string.settings_ai_slop_downrank), "hide" to str(R.string.settings_ai_slop_hide),
            )
            Toggle(str(R.string.settings_personalization), str(R.string.settings_personalization_supporting), T.PERSONALIZATION_SWITCH, p.personalizationEnabled, vm::setPersonalizationEnabled)
            val pers = app.personalizationPreferences
            Buttons {
                TextButton({ scope.launch { exportPersonalizationJson(pers) { exported = false to it } } }, content = S.`lambda$662511289`)
                TextButton({ paste = Paste(R.string.settings_personalization_paste_title) { t -> var ok = false; importPersonalizationJson({ ok = it }, pers, t); ok } }, content = S.`lambda$357739490`)
                TextButton({ scope.launch { resetPersonalization(pers) {} } }, content = S.`lambda$-164947634`)
            }
            // Lenses: picking one scopes every later search; "none" lifts the scope.
            LensRow(str(R.string.settings_lens_none), rules.activeLens == null) { vm.write { ranking.setActiveLens(null); mutableRankingRules.value = ranking.load() } }
            rules.lenses.forEach { lens ->
                LensRow(lens.name, lens.name == rules.activeLens, {
                    TextButton({ lensEdit = lens }, content = S.`lambda$507280979`)
                    TextButton({ vm.write { deleteLens(ranking, lens.name) } }, content = S.`lambda$-1257305846`)
                }) { vm.write { selectLens(ranking, lens.name, this) } }
            }
            Buttons { TextButton({ lensEdit = Lens("") }, content = S.`lambda$980225053`) }
            if (rules.domainRules.isEmpty()) Note(str(R.string.settings_ranking_domains_empty))
            rules.domainRules.forEach { (domain, rule) ->
                ListItem({ Text(domain) }, supportingContent = { Text(str(RULE_LABELS.getValue(rule))) }, trailingContent = {
                    TextButton({ vm.write { clearDomainRule(ranking, domain) } }, content = S.`lambda$-1606659857`)
                })
            }
            Buttons { TextButton({ addDomain = true }) { S.`lambda$-1977740171`() } }
            Note(str(R.string.settings_goggles))
            Buttons {
                TextButton({ paste = Paste(R.string.settings_goggle_paste_title) { t -> Goggles.parse(t).isNotEmpty().also { if (it) vm.importGoggles(ranking, t) } } }, content = S.`lambda$484303584`)
                TextButton({ vm.write { clearGoggles(ranking) } }, content = S.`lambda$778886202`)
            }
            Buttons {
                TextButton({ scope.launch { exportRulesJson(ranking) { exported = true to it } } }, content = S.`lambda$1606582783`)
                TextButton({ paste = Paste(R.string.settings_rules_paste_title) { t -> var ok = false; importRulesJson(ranking, t, vm) { ok = it }; ok } }, content = S.`lambda$778660072`)
            }

            Header(R.string.settings_section_engines)
            app.engineCatalog.forEach { e ->
                val needsKey = str(R.string.settings_engine_needs_key).takeIf { e.requiresApiKey && e.id !in keys }
                Toggle(e.displayName, needsKey, T.engineSwitch(e.id), p.isEngineEnabled(e.id), { vm.setEngineEnabled(e.id, it) })
            }

            Header(R.string.settings_section_keys)
            app.engineCatalog.filter { it.requiresApiKey }.forEach { e ->
                var key by remember(e.id) { mutableStateOf("") }
                val state = str(R.string.settings_key_set).takeIf { e.id in keys }
                ListItem({ Text(KEY_LABELS[e.id]?.let { str(it) } ?: e.displayName) }, supportingContent = state?.let { { Text(it) } })
                OutlinedTextField(
                    key, { key = it }, Modifier.padding(horizontal = 16.dp), label = S.`lambda$271488323`,
                    singleLine = true, visualTransformation = PasswordVisualTransformation(),
                )
                Buttons {
                    TextButton({ vm.setApiKey(e.id, key); key = "" }, enabled = key.isNotBlank(), content = S.`lambda$1563543369`)
                    TextButton({ vm.setApiKey(e.id, "") }, enabled = state != null, content = S.`lambda$473418887`)
                }
            }

            Header(R.string.settings_section_network)
            Toggle(str(R.string.settings_network_access), str(R.string.settings_network_access_supporting), T.NETWORK_SWITCH, p.networkAccessEnabled, OnNetworkAccessToggleRef(vm))
            // Only a server bound beyond loopback can be reached from another device.
            val running = (service as? ServiceState.Running)?.takeIf { p.networkAccessEnabled && it.host != "127.0.0.1" }
            val address = remember(running) { running?.let { r -> lanIpv4()?.let { "http://$it:${r.port}/" } } }
            ListItem({ Text(str(R.string.settings_network_address_label)) }, supportingContent = { Text(address ?: str(R.string.settings_network_address_none)) })
            if (address != null) Buttons { TextButton({ copy(address) }, Modifier.testTag(T.NETWORK_ADDRESS_COPY), content = S.`lambda$-76355600`) }
            if (p.networkAccessEnabled && p.accessToken.isNotEmpty()) Buttons { TextButton({ zk = 1 }, content = S.`lambda$1745155988`) }

            Header(R.string.settings_section_browser)
            Buttons { OutlinedButton(onOpenBrowserSetup, Modifier.testTag(T.BROWSER_SETUP), content = S.`lambda$1379066320`) }

            Header(R.string.settings_section_theme)
            FlowRow(Modifier.padding(horizontal = 16.dp), Arrangement.spacedBy(8.dp)) {
                listOf(
                    Triple("system", R.string.theme_system, T.THEME_SYSTEM), Triple("light", R.string.theme_light, T.THEME_LIGHT),
                    Triple("dark", R.string.theme_dark, T.THEME_DARK),
                ).forEach { (mode, label, tag) ->
                    FilterChip(p.themeMode == mode, { vm.setThemeMode(mode) }, { Text(str(label)) }, Modifier.testTag(tag))
                }
            }
            Note(str(R.string.settings_theme_light_slot))
            Choice(T.LIGHT_THEME_SELECT, p.lightTheme, SetLightThemeRef(vm), *LIGHT_PALETTES.map { it to palette(it) }.toTypedArray())
            Note(str(R.string.settings_theme_dark_slot))
            Choice(T.DARK_THEME_SELECT, p.darkTheme, SetDarkThemeRef(vm), *DARK_PALETTES.map { it to palette(it) }.toTypedArray())
            val dynamic = Build.VERSION.SDK_INT >= 31
            val dynamicNote = if (!dynamic) R.string.settings_dynamic_color_unsupported else R.string.settings_theme_dynamic_overrides.takeIf { p.dynamicColor }
            Toggle(str(R.string.settings_dynamic_color), dynamicNote?.let { str(it) }, T.DYNAMIC_COLOR, p.dynamicColor && dynamic, SetDynamicColorRef(vm), dynamic)
            ListItem({ Text(str(R.string.settings_font_size)) }, trailingContent = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    val setSize = SetFontPointSizeRef(vm)
                    TextButton({ setSize(p.fontPointSize - 1) }, Modifier.testTag(T.FONT_DECREASE), p.fontPointSize > SettingsViewModel.FONT_MIN, content = S.`lambda$1813254719`)
                    Text(stringResource(R.string.settings_font_size_value, p.fontPointSize), Modifier.testTag(T.FONT_SIZE_VALUE))
                    TextButton({ setSize(p.fontPointSize + 1) }, Modifier.testTag(T.FONT_INCREASE), p.fontPointSize < SettingsViewModel.FONT_MAX, content = S.`lambda$-158349578`)
                }
            })
            Note(str(R.string.settings_language))
            Choice(
                T.LANGUAGE_SELECT, p.language, SetLanguageRef(vm), "" to str(R.string.settings_language_system),
                *SupportedLocales.tags.map { it to Locale.forLanguageTag(it).let { l -> l.getDisplayName(l) } }.toTypedArray(),
            )

            Header(R.string.settings_section_device)
            val exempt = rememberOnResume { isBatteryExempt(ctx) }
            Note(str(if (exempt) R.string.battery_exempt else R.string.battery_not_exempt))
            if (!exempt) Buttons { OutlinedButton({ requestBatteryExemption(ctx) }, content = S.`lambda$-2001373063`) }
            Note(str(R.string.oem_guidance_warning))
            Buttons { OutlinedButton({ openAppDetails(ctx) }, content = S.`lambda$-2137400360`) }

            Header(R.string.settings_section_about)
            Buttons { OutlinedButton(onOpenAbout, Modifier.testTag(T.ABOUT), content = S.`lambda$2021539639`) }
        }

        if (warn) AlertDialog(
            CancelNetworkAccessRef2(vm), { TextButton(ConfirmNetworkAccessRef(vm), content = S.`lambda$-727122284`) },
            dismissButton = { TextButton(CancelNetworkAccessRef(vm), content = S.`lambda$1724209302`) },
            title = S.`lambda$1316365851`, text = S.`lambda$-1752935652`,
        )
        val header = "Authorization: Bearer ${p.accessToken}"
        if (zk == 1) AlertDialog(
            { zk = 0 }, { TextButton({ zk = 2 }, content = S.`lambda$-1465359528`) },
            dismissButton = { TextButton({ zk = 0 }, content = S.`lambda$856442390`) },
            title = S.`lambda$-233062287`, text = S.`lambda$-1219644976`,
        )
        if (zk == 2) AlertDialog(
            { zk = 0 }, { TextButton({ copy(header); zk = 0 }, content = S.`lambda$-76355600`) },
            title = S.`lambda$-233062287`, text = { SelectionContainer { Text(header) } },
        )
        exported?.let { (isRules, json) ->
            AlertDialog(
                { exported = null }, { TextButton({ copy(json); exported = null }, content = S.`lambda$-1176142808`) },
                dismissButton = { TextButton({ exported = null }, content = S.`lambda$-689069082`) },
                title = if (isRules) S.`lambda$-1917383999` else ({ Text(str(R.string.settings_personalization_exported_title)) }),
                text = { SelectionContainer { Text(json, Modifier.verticalScroll(rememberScrollState())) } },
            )
        }
        paste?.let { (title, import) ->
            var text by remember(paste) { mutableStateOf("") }
            var refused by remember(paste) { mutableStateOf(false) }
            AlertDialog(
                // A refused import keeps the dialog open and marks the text, and nothing is stored.
                { paste = null }, { TextButton({ scope.launch { if (import(text)) paste = null else refused = true } }, content = S.`lambda$-1992050039`) },
                dismissButton = { TextButton({ paste = null }, content = S.`lambda$-1130216437`) },
                title = { Text(str(title)) },
                text = { OutlinedTextField(text, { text = it; refused = false }, isError = refused, minLines = 4, maxLines = 8) },
            )
        }
        lensEdit?.let { old ->
            val fields = remember(old) {
                mutableStateListOf(old.name, *listOf(old.includeDomains, old.excludeDomains, old.includeKeywords, old.excludeKeywords).map { it.joinToString(", ") }.toTypedArray())
            }
            val labels = listOf(S.`lambda$633361743`, S.`lambda$608983302`, S.`lambda$-1396507577`, S.`lambda$892968840`, S.`lambda$-1112522039`)
            AlertDialog(
                { lensEdit = null },
                {
                    TextButton({
                        val l = fields.map { f -> f.split(',').map { it.trim() }.filter { it.isNotEmpty() } }
                        val lens = Lens(fields[0].trim(), l[1], l[2], l[3], l[4], old.rules)
                        val wasActive = old.name.isNotEmpty() && old.name == rules.activeLens
                        lensEdit = null
                        vm.write {
                            // A rename replaces the old lens and keeps it selected if it was.
                            if (old.name.isNotEmpty() && old.name != lens.name) deleteLens(ranking, old.name)
                            saveLens(ranking, lens, this)
                            if (wasActive) selectLens(ranking, lens.name, this)
                        }
                    }, enabled = fields[0].isNotBlank(), content = S.`lambda$-220789705`)
                },
                dismissButton = { TextButton({ lensEdit = null }, content = S.`lambda$-1502961991`) },
                text = {
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        labels.forEachIndexed { i, label -> OutlinedTextField(fields[i], { fields[i] = it }, label = label, singleLine = true) }
                    }
                },
            )
        }
        if (addDomain) {
            var domain by remember { mutableStateOf("") }
            AlertDialog(
                { addDomain = false },
                {
                    FlowRow {
                        listOf(RankRule.PIN, RankRule.RAISE, RankRule.LOWER, RankRule.BLOCK).forEach { rule ->
                            TextButton({
                                addDomain = false
                                // A pasted address is cut down to its host.
                                vm.write { setDomainRule(ranking, domain.substringAfter("://").substringBefore('/'), rule, this) }
                            }, enabled = domain.isNotBlank()) { Text(str(RULE_LABELS.getValue(rule))) }
                        }
                    }
                },
                dismissButton = { TextButton({ addDomain = false }) { Text(str(R.string.cancel)) } },
                title = S.`lambda$-1977740171`, text = { OutlinedTextField(domain, { domain = it }, singleLine = true) },
            )
        }
    }
}

/** What the paste dialog shows and does; [import] answers false, storing nothing, on text it refuses. */
private data class Paste(val title: Int, val import: suspend (String) -> Boolean)

/** A section's title. */
@Composable
private fun Header(res: Int) = Text(
    str(res), Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 4.dp),
    MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall,
)

/** A line of explanation under a setting. */
@Composable
private fun Note(text: String) = Text(text, Modifier.padding(horizontal = 16.dp, vertical = 4.dp), style = MaterialTheme.typography.bodySmall)

/** A wrapping row of a setting's buttons. */
@Composable
private fun Buttons(content: @Composable () -> Unit) =
    FlowRow(Modifier.padding(horizontal = 16.dp), Arrangement.spacedBy(8.dp)) { content() }

/** A stored on/off setting with its switch. */
@Composable
private fun Toggle(title: String, supporting: String?, tag: String, on: Boolean, onChange: (Boolean) -> Unit, enabled: Boolean = true) =
    ListItem(
        { Text(title) }, supportingContent = supporting?.let { { Text(it) } },
        trailingContent = { Switch(on, onChange, Modifier.testTag(tag), enabled = enabled) },
    )

/** One of a few stored values, as chips. */
@Composable
private fun Choice(tag: String, selected: String, onPick: (String) -> Unit, vararg options: Pair<String, String>) =
    FlowRow(Modifier.padding(horizontal = 16.dp).testTag(tag), Arrangement.spacedBy(8.dp)) {
        options.forEach { (id, label) -> FilterChip(id == selected, { onPick(id) }, { Text(label) }) }
    }

/** A lens to pick, with its actions. */
@Composable
private fun LensRow(name: String, active: Boolean, actions: @Composable () -> Unit = {}, onSelect: () -> Unit) = ListItem(
    { Text(name) }, Modifier.selectable(active, onClick = onSelect),
    supportingContent = if (active) ({ Text(str(R.string.settings_lens_active)) }) else null,
    leadingContent = { RadioButton(active, null) }, trailingContent = { Row { actions() } },
)

/** Palette ids are short names, so the chip shows the id itself. */
private fun palette(id: String) = id.replaceFirstChar { it.uppercase() }

/** The device's LAN IPv4 address, preferring a private one, or null when offline. */
private fun lanIpv4(): String? = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
    .filter { it.isUp && !it.isLoopback }.flatMap { it.inetAddresses.toList() }
    .filterIsInstance<Inet4Address>().minByOrNull { if (it.isSiteLocalAddress) 0 else 1 }?.hostAddress
