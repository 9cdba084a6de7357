/*
 * Draws the native settings screen as one scrolling column of sections built from small helpers
 * such as Header, Toggle, Choice and Setting. Stored preferences, ranking rules, saved key names,
 * the network warning flag and the search service state are collected as Compose state, so each
 * write shows up on the next emission. A few remembered local values (paste, exported, lensEdit,
 * addDomain, zk) decide which dialog is open, and the dialogs are drawn after the column inside
 * the Scaffold. Ranking edits go through vm.write, which runs them in the app's scope.
 */
@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)

package org.elsafen.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Build
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.platform.*
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import java.net.*
import java.util.Locale
import kotlinx.coroutines.launch
import org.elsafen.ElsaFenApp
import org.elsafen.R
import org.elsafen.engine.rank.*
import org.elsafen.i18n.SupportedLocales
import org.elsafen.server.csvList
import org.elsafen.service.*
import org.elsafen.ui.home.*
import org.elsafen.ui.settings.SettingsTestTags as T
import org.elsafen.ui.settings.ComposableSingletonsSettingsScreen as S
import org.elsafen.ui.theme.*

private val RULE_LABELS = mapOf(
    RankRule.NORMAL to R.string.rank_normal, RankRule.PIN to R.string.rank_pin, RankRule.RAISE to R.string.rank_raise,
    RankRule.LOWER to R.string.rank_lower, RankRule.BLOCK to R.string.rank_block,
)

/** The native settings: a section per settings_section_* string; each control writes through [SettingsViewModel]. */
@Composable
fun SettingsScreen(onBack: () -> Unit, onOpenHistory: () -> Unit, onOpenAbout: () -> Unit, onOpenBrowserSetup: () -> Unit) {
    val ctx = LocalContext.current
    val app = ctx.applicationContext as ElsaFenApp
    // The factory runs only when no SettingsViewModel is stored for this screen yet, so the same
    // instance survives recomposition and rotation.
    val vm = viewModel { SettingsViewModel(app.historyStore, app) }
    val ranking = app.rankingPreferences
    val pers = app.personalizationPreferences
    val rules by vm.mutableRankingRules.collectAsState()
    val keys by vm.keysSet.collectAsState()
    val warn by vm.networkWarning.collectAsState()
    val service by SearchService.state.collectAsState()
    val snack = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Resolved during composition so the copy lambda can use the text later from a click.
    val copied = str(R.string.setup_copied)
    // Copies to the clipboard and shows the copied snackbar; if the clipboard service is missing,
    // nothing is copied but the snackbar still shows.
    val copy: (String) -> Unit = { text ->
        ctx.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(null, text))
        scope.launch { CopiedMessageSnackbar(snack, copied).show() }
    }
    // These dialog states use plain remember, so an open dialog and its typed text are lost when
    // the activity is recreated.
    var paste by remember { mutableStateOf<Paste?>(null) }
    var exported by remember { mutableStateOf<Pair<Boolean, String>?>(null) }
    var lensEdit by remember { mutableStateOf<Lens?>(null) }
    var addDomain by remember { mutableStateOf(false) }
    // Steps of the access setup: 0 shows no dialog, 1 the warning, 2 the Authorization header
    // ready to copy.
    var zk by remember { mutableStateOf(0) }
    Scaffold(
        topBar = { TopAppBar(S.titleText, navigationIcon = { IconButton(onBack, content = S.backIcon) }) },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        val p = vm.prefs.collectAsState().value ?: return@Scaffold
        Column(Modifier.padding(pad).verticalScroll(rememberScrollState())) {
            Header(R.string.settings_section_history)
            Toggle(R.string.settings_history, R.string.settings_history_supporting, T.HISTORY_SWITCH, p.historyEnabled, SetHistoryEnabledRef(vm))
            Buttons {
                TextButton(onOpenHistory, content = S.viewHistoryLabel)
                TextButton(ClearHistoryRef(vm), content = S.clearHistoryLabel)
            }

            Header(R.string.settings_section_suggestions)
            Toggle(R.string.settings_suggestions_upstream, R.string.settings_suggestions_upstream_supporting, T.SUGGESTIONS_UPSTREAM_SWITCH, p.upstreamSuggestionsEnabled, SetUpstreamSuggestionsEnabledRef(vm))
            Toggle(R.string.settings_media_actions, R.string.settings_media_actions_supporting, T.MEDIA_ACTIONS_SWITCH, p.mediaActionsEnabled, SetMediaActionsEnabledRef(vm))
            Toggle(R.string.settings_summary, R.string.settings_summary_supporting, T.SUMMARY_SWITCH, p.summaryEnabled, SetSummaryEnabledRef(vm))

            Header(R.string.settings_section_updates)
            Toggle(R.string.settings_update_check, R.string.settings_update_check_supporting, T.UPDATE_CHECK_SWITCH, p.updateCheckEnabled, SetUpdateCheckEnabledRef(vm))

            Header(R.string.settings_section_ranking)
            Note(R.string.settings_ranking_supporting)
            Setting(str(R.string.settings_ai_slop), str(R.string.settings_ai_slop_supporting))
            // Any mode other than off or downrank is labelled as hide.
            Choice(T.AI_SLOP_CHIPS, p.aiSlopMode, vm::setAiSlopMode, listOf("off", "downrank", "hide")) {
                str(when (it) { "off" -> R.string.settings_ai_slop_off; "downrank" -> R.string.settings_ai_slop_downrank; else -> R.string.settings_ai_slop_hide })
            }
            Toggle(R.string.settings_personalization, R.string.settings_personalization_supporting, T.PERSONALIZATION_SWITCH, p.personalizationEnabled, vm::setPersonalizationEnabled)
            Buttons {
                // The exported pair's Boolean says which JSON it holds: false for personalization,
                // true for ranking rules, and it picks the dialog title below.
                TextButton({ scope.launch { exportPersonalizationJson(pers) { exported = false to it } } }, content = S.personalizationExportLabel)
                TextButton({ paste = Paste(R.string.settings_personalization_paste_title) { t, done -> importPersonalizationJson(done, pers, t) } }, content = S.personalizationImportLabel)
                TextButton({ scope.launch { resetPersonalization(pers) {} } }, content = S.personalizationResetLabel)
            }
            // Clearing the lens is followed by a reload into mutableRankingRules, so the radio
            // button moves to the none row.
            LensRow(str(R.string.settings_lens_none), rules.activeLens == null) { vm.write { ranking.setActiveLens(null); mutableRankingRules.value = ranking.load() } }
            // The active lens is matched by name; picking a row goes through selectLens in the
            // app's scope.
            rules.lenses.forEach { lens ->
                LensRow(lens.name, lens.name == rules.activeLens, {
                    TextButton({ lensEdit = lens }, content = S.lensEditLabel)
                    TextButton({ vm.write { deleteLens(ranking, lens.name) } }, content = S.lensDeleteLabel)
                }) { vm.write { selectLens(ranking, lens.name, this) } }
            }
            Buttons { TextButton({ lensEdit = Lens("") }, content = S.lensAddLabel) }
            if (rules.domainRules.isEmpty()) Note(R.string.settings_ranking_domains_empty)
            // RULE_LABELS needs an entry for every RankRule, since getValue throws on a missing
            // key; each row's button calls clearDomainRule for that domain.
            rules.domainRules.forEach { (domain, rule) ->
                Setting(domain, str(RULE_LABELS.getValue(rule))) { TextButton({ vm.write { clearDomainRule(ranking, domain) } }, content = S.ruleNormalLabel) }
            }
            Buttons { TextButton({ addDomain = true }) { S.addDomainText() } }
            Note(R.string.settings_goggles)
            Buttons {
                // Text is refused when Goggles.parse finds nothing: done(false) keeps the dialog
                // open with its field marked and imports nothing. Only a non-empty parse reaches
                // importGoggles.
                TextButton({ paste = Paste(R.string.settings_goggle_paste_title) { t, done -> Goggles.parse(t).isNotEmpty().let { if (it) vm.importGoggles(ranking, t); done(it) } } }, content = S.gogglesImportLabel)
                TextButton({ vm.write { clearGoggles(ranking) } }, content = S.gogglesClearLabel)
                TextButton({ scope.launch { exportRulesJson(ranking) { exported = true to it } } }, content = S.rulesExportLabel)
                TextButton({ paste = Paste(R.string.settings_rules_paste_title) { t, done -> importRulesJson(ranking, t, vm, done) } }, content = S.rulesImportLabel)
            }

            Header(R.string.settings_section_engines)
            // The supporting line appears only for an engine that needs an API key and has none
            // saved; its switch works either way.
            app.engineCatalog.forEach { e ->
                Setting(e.displayName, str(R.string.settings_engine_needs_key).takeIf { e.requiresApiKey && e.id !in keys }) { Switch(p.isEngineEnabled(e.id), { vm.setEngineEnabled(e.id, it) }, Modifier.testTag(T.engineSwitch(e.id))) }
            }

            Header(R.string.settings_section_keys)
            // Each key field is remembered by engine id, so typed text stays with its own engine.
            app.engineCatalog.filter { it.requiresApiKey }.forEach { e ->
                var key by remember(e.id) { mutableStateOf("") }
                Setting(e.displayName, str(R.string.settings_key_set).takeIf { e.id in keys })
                OutlinedTextField(
                    key, { key = it }, Modifier.padding(horizontal = 16.dp), label = S.keyHint,
                    singleLine = true, visualTransformation = PasswordVisualTransformation(),
                )
                Buttons {
                    // Saving empties the field, so the key is not shown again; the key set line
                    // then comes from keysSet.
                    TextButton({ vm.setApiKey(e.id, key); key = "" }, enabled = key.isNotBlank(), content = S.keySaveLabel)
                    // Clearing stores an empty key and is enabled only while a key is saved.
                    TextButton({ vm.setApiKey(e.id, "") }, enabled = e.id in keys, content = S.keyClearLabel)
                }
            }

            Header(R.string.settings_section_network)
            Toggle(R.string.settings_network_access, R.string.settings_network_access_supporting, T.NETWORK_SWITCH, p.networkAccessEnabled, OnNetworkAccessToggleRef(vm))
            // Only a server bound beyond loopback can be reached from another device.
            val running = (service as? ServiceState.Running)?.takeIf { p.networkAccessEnabled && it.host != "127.0.0.1" }
            val address = remember(running) { running?.let { r -> lanIpv4()?.let { "http://$it:${r.port}/" } } }
            Setting(str(R.string.settings_network_address_label), address ?: str(R.string.settings_network_address_none))
            Buttons {
                if (address != null) TextButton({ copy(address) }, Modifier.testTag(T.NETWORK_ADDRESS_COPY), content = S.copyLabel)
                // The setup dialog is offered only while network access is on and a token exists
                // to show.
                if (p.networkAccessEnabled && p.accessToken.isNotEmpty()) TextButton({ zk = 1 }, content = S.accessSetupLabel)
            }

            Header(R.string.settings_section_browser)
            Buttons { OutlinedButton(onOpenBrowserSetup, Modifier.testTag(T.BROWSER_SETUP), content = S.browserSetupLabel) }

            Header(R.string.settings_section_theme)
            Buttons {
                listOf(Triple("system", R.string.theme_system, T.THEME_SYSTEM), Triple("light", R.string.theme_light, T.THEME_LIGHT), Triple("dark", R.string.theme_dark, T.THEME_DARK))
                    .forEach { (mode, label, tag) -> FilterChip(p.themeMode == mode, { vm.setThemeMode(mode) }, { Text(str(label)) }, Modifier.testTag(tag)) }
            }
            Note(R.string.settings_theme_light_slot)
            Choice(T.LIGHT_THEME_SELECT, p.lightTheme, SetLightThemeRef(vm), LIGHT_PALETTES)
            Note(R.string.settings_theme_dark_slot)
            Choice(T.DARK_THEME_SELECT, p.darkTheme, SetDarkThemeRef(vm), DARK_PALETTES)
            val dynamic = Build.VERSION.SDK_INT >= 31
            // Below API 31 the note says dynamic color is unsupported; from 31 on, the note that
            // it overrides the palettes appears only while it is on, and otherwise there is none.
            val dynamicNote = if (!dynamic) R.string.settings_dynamic_color_unsupported else R.string.settings_theme_dynamic_overrides.takeIf { p.dynamicColor }
            Setting(str(R.string.settings_dynamic_color), dynamicNote?.let { str(it) }) {
                // Below API 31 the switch is disabled and shown off, even if dynamic color is
                // stored as on.
                Switch(p.dynamicColor && dynamic, SetDynamicColorRef(vm), Modifier.testTag(T.DYNAMIC_COLOR), enabled = dynamic)
            }
            Setting(str(R.string.settings_font_size)) {
                val setSize = SetFontPointSizeRef(vm)
                // The buttons are disabled at the bounds, so at 24 only decrease works; the view
                // model also clamps, so any value lands in 12..24.
                TextButton({ setSize(p.fontPointSize - 1) }, Modifier.testTag(T.FONT_DECREASE), p.fontPointSize > SettingsViewModel.FONT_MIN, content = S.fontDecreaseLabel)
                Text(stringResource(R.string.settings_font_size_value, p.fontPointSize), Modifier.testTag(T.FONT_SIZE_VALUE))
                TextButton({ setSize(p.fontPointSize + 1) }, Modifier.testTag(T.FONT_INCREASE), p.fontPointSize < SettingsViewModel.FONT_MAX, content = S.fontIncreaseLabel)
            }
            Note(R.string.settings_language)
            // The empty tag, listed first, follows the system language; each other tag is named in
            // its own language, as de is shown as Deutsch.
            Choice(T.LANGUAGE_SELECT, p.language, SetLanguageRef(vm), listOf("") + SupportedLocales.tags) {
                if (it.isEmpty()) str(R.string.settings_language_system) else Locale.forLanguageTag(it).let { l -> l.getDisplayName(l) }
            }

            Header(R.string.settings_section_device)
            // The result picks the note, and the request button is shown only while the app is not
            // exempt.
            val exempt = rememberOnResume { isBatteryExempt(ctx) }
            Note(if (exempt) R.string.battery_exempt else R.string.battery_not_exempt)
            if (!exempt) Buttons { OutlinedButton({ requestBatteryExemption(ctx) }, content = S.batteryAllowLabel) }
            Note(R.string.oem_guidance_warning)
            Buttons { OutlinedButton({ openAppDetails(ctx) }, content = S.oemGuidanceLabel) }

            Header(R.string.settings_section_about)
            Buttons { OutlinedButton(onOpenAbout, Modifier.testTag(T.ABOUT), content = S.aboutLabel) }
        }

        // The warning shows while networkWarning is true; confirm, cancel and tapping outside all
        // go through the view model, which clears the flag.
        if (warn) AlertDialog(
            DismissNetworkAccessRef(vm), { TextButton(ConfirmNetworkAccessRef(vm), content = S.networkConfirmLabel) },
            dismissButton = { TextButton(CancelNetworkAccessRef(vm), content = S.networkCancelLabel) },
            title = S.networkWarningTitle, text = S.networkWarningText,
        )
        // Built from the stored token at each composition, so the dialog shows and copies the same
        // text.
        val header = "Authorization: Bearer ${p.accessToken}"
        // Continue moves to step 2; closing or cancelling returns to 0.
        if (zk == 1) Ask({ zk = 0 }, S.accessTitle, S.accessWarningText, S.accessContinueLabel, S.accessCancelLabel) { zk = 2 }
        // Step 2 has no cancel button: copy puts the header on the clipboard and closes, and
        // tapping outside only closes.
        if (zk == 2) Ask({ zk = 0 }, S.accessTitle, { SelectionContainer { Text(header) } }, S.copyLabel) { copy(header); zk = 0 }
        // Confirm copies the JSON and closes; the close button drops it without copying.
        exported?.let { (isRules, json) ->
            Ask(
                { exported = null }, if (isRules) S.rulesExportedTitle else ({ Text(str(R.string.settings_personalization_exported_title)) }),
                { SelectionContainer { Text(json, Modifier.verticalScroll(rememberScrollState())) } }, S.exportedConfirmLabel, S.exportedCloseLabel,
            ) { copy(json); exported = null }
        }
        paste?.let { (title, import) ->
            var text by remember(paste) { mutableStateOf("") }
            // text and refused are keyed on paste, so each new dialog opens empty; a refused
            // import keeps the dialog and its text and marks the field until the next edit, while
            // an accepted one closes it.
            var refused by remember(paste) { mutableStateOf(false) }
            Ask(
                { paste = null }, { Text(str(title)) }, { OutlinedTextField(text, { text = it; refused = false }, isError = refused, minLines = 4, maxLines = 8) },
                S.pasteImportLabel, S.pasteCancelLabel,
            ) { scope.launch { import(text) { if (it) paste = null else refused = true } } }
        }
        // Index 0 holds the name and 1 to 4 the domain and keyword lists joined with ", ";
        // Lens("") opens with an empty name field.
        lensEdit?.let { old ->
            val fields = remember(old) {
                (listOf(old.name) + listOf(old.includeDomains, old.excludeDomains, old.includeKeywords, old.excludeKeywords).map { it.joinToString(", ") }).toMutableStateList()
            }
            Ask({ lensEdit = null }, null, {
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    listOf(S.lensNameHint, S.includeDomainsHint, S.excludeDomainsHint, S.includeKeywordsHint, S.excludeKeywordsHint)
                        .forEachIndexed { i, label -> OutlinedTextField(fields[i], { fields[i] = it }, label = label, singleLine = true) }
                }
            }, S.lensSaveLabel, S.lensCancelLabel, fields[0].isNotBlank()) {
                // Each field is split by csvList; l[1] to l[4] become the include and exclude
                // domain and keyword lists, while the name is only trimmed.
                val l = fields.map(::csvList)
                // old.rules is carried over, so editing a lens keeps its own rules.
                val lens = Lens(fields[0].trim(), l[1], l[2], l[3], l[4], old.rules)
                // Read before the write, from the rules shown now, so a renamed lens is selected
                // again when the old one was active.
                val wasActive = old.name == rules.activeLens
                // The dialog closes first; the write runs later in the app's scope.
                lensEdit = null
                vm.write {
                    // A rename replaces the old lens and keeps its selection.
                    if (old.name != lens.name) deleteLens(ranking, old.name)
                    saveLens(ranking, lens, this)
                    if (wasActive) selectLens(ranking, lens.name, this)
                }
            }
        }
        if (addDomain) {
            // The field lives only while the dialog is shown, so it opens empty each time.
            var domain by remember { mutableStateOf("") }
            AlertDialog(
                { addDomain = false },
                {
                    // One button per rule except NORMAL, in RULE_LABELS order; they stay disabled
                    // until something is typed.
                    FlowRow {
                        (RULE_LABELS - RankRule.NORMAL).forEach { (rule, label) ->
                            TextButton({
                                addDomain = false
                                vm.write { setDomainRule(ranking, domain.substringAfter("://").substringBefore('/'), rule, this) }
                            }, enabled = domain.isNotBlank()) { Text(str(label)) }
                        }
                    }
                },
                dismissButton = { TextButton({ addDomain = false }) { Text(str(R.string.cancel)) } },
                title = S.addDomainText, text = { OutlinedTextField(domain, { domain = it }, singleLine = true) },
            )
        }
    }
}

/** What the paste dialog shows and does; [import] reports false, storing nothing, on text it refuses. */
private data class Paste(val title: Int, val import: suspend (String, (Boolean) -> Unit) -> Unit)

/** A section's title. */
@Composable
private fun Header(res: Int) = Text(
    str(res), Modifier.padding(16.dp, 24.dp, 16.dp, 4.dp),
    MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall,
)

/** A line of explanation under a setting. */
@Composable
private fun Note(res: Int) = Text(str(res), Modifier.padding(horizontal = 16.dp, vertical = 4.dp), style = MaterialTheme.typography.bodySmall)

/** A wrapping row of a setting's buttons. */
@Composable
private fun Buttons(modifier: Modifier = Modifier, content: @Composable () -> Unit) =
    FlowRow(modifier.padding(horizontal = 16.dp), Arrangement.spacedBy(8.dp)) { content() }

/** A setting's title and supporting line, with its controls at the end. */
@Composable
private fun Setting(title: String, supporting: String? = null, controls: @Composable RowScope.() -> Unit = {}) = ListItem(
    { Text(title) }, supportingContent = supporting?.let { { Text(it) } },
    trailingContent = { Row(verticalAlignment = Alignment.CenterVertically, content = controls) },
)

/** A stored on/off setting with its switch. */
@Composable
private fun Toggle(title: Int, supporting: Int, tag: String, on: Boolean, onChange: (Boolean) -> Unit) =
    Setting(str(title), str(supporting)) { Switch(on, onChange, Modifier.testTag(tag)) }

/** One of a few stored values, as chips; a palette id is its own label. */
@Composable
private fun Choice(tag: String, selected: String, onPick: (String) -> Unit, ids: List<String>, label: @Composable (String) -> String = { it.replaceFirstChar(Char::uppercase) }) =
    Buttons(Modifier.testTag(tag)) { ids.forEach { FilterChip(it == selected, { onPick(it) }, { Text(label(it)) }) } }

/** A dialog whose confirm button runs [onConfirm] and whose dismiss button, if any, closes it like [onClose]. */
@Composable
private fun Ask(
    onClose: () -> Unit, title: (@Composable () -> Unit)?, text: @Composable () -> Unit, confirm: @Composable RowScope.() -> Unit,
    dismiss: (@Composable RowScope.() -> Unit)? = null, enabled: Boolean = true, onConfirm: () -> Unit,
) = AlertDialog(
    onClose, { TextButton(onConfirm, enabled = enabled, content = confirm) }, dismissButton = dismiss?.let { { TextButton(onClose, content = it) } },
    title = title, text = text,
)

/** A lens to pick, with its actions. */
@Composable
private fun LensRow(name: String, active: Boolean, actions: @Composable () -> Unit = {}, onSelect: () -> Unit) = ListItem(
    { Text(name) }, Modifier.selectable(active, onClick = onSelect),
    supportingContent = if (active) ({ Text(str(R.string.settings_lens_active)) }) else null,
    leadingContent = { RadioButton(active, null) }, trailingContent = { Row { actions() } },
)

/** The device's LAN IPv4 address, preferring a private one, or null when offline. */
private fun lanIpv4(): String? = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
    .filter { it.isUp && !it.isLoopback }.flatMap { it.inetAddresses.toList() }
    .filterIsInstance<Inet4Address>().minByOrNull { if (it.isSiteLocalAddress) 0 else 1 }?.hostAddress
