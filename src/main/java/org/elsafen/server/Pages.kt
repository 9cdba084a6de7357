package org.elsafen.server

import kotlinx.html.*
import org.elsafen.data.history.HistoryEntry
import org.elsafen.engine.rank.RankRule
import org.elsafen.engine.rank.RankingRules
import org.elsafen.engine.rank.ScopeToken
import org.elsafen.i18n.SupportedLocales

/** The skeleton every page shares: head assets, top bar, then [content] and the page's scripts. */
private fun HTML.page(text: ServedText, heading: String, settingsAvailable: Boolean, scripts: List<Unsafe.() -> Unit>, content: BODY.() -> Unit) {
    attributes["lang"] = text.tag
    if (text.rtl) attributes["dir"] = "rtl"
    head {
        meta(name = "viewport", content = "width=device-width, initial-scale=1")
        title { +"ElsaFen · $heading" }
        link(href = "/opensearch.xml", rel = "search", type = "application/opensearchdescription+xml")
        style { unsafe(PageHeadStyles) }
        script { unsafe(PageHeadThemeInit) }
    }
    body {
        nav {
            a(href = "/") { strong { +"ElsaFen" } }
            if (settingsAvailable) a(href = "/settings") { +text.settings }
            button(type = ButtonType.button) { id = "theme-toggle"; attributes["aria-label"] = "Theme"; +"◐" }
        }
        content()
        scripts.forEach { s -> script { unsafe(s) } }
    }
}

/** A hidden form field. */
private fun FlowOrInteractiveOrPhrasingContent.hidden(name: String, value: String) =
    input(InputType.hidden, name = name) { this.value = value }

/** A labelled select named [name] over (value, label) [options], [current] selected. */
private fun FlowContent.choice(label: String, name: String, options: List<Pair<String, String>>, current: String?) =
    label { +"$label "; select { this.name = name; options.forEach { (k, l) -> option { value = k; selected = k == current; +l } } } }

/** The search box; [query] is echoed, the vertical and sort ride along. */
private fun FlowContent.searchForm(text: ServedText, query: String, vertical: String = "", sort: String = "") =
    form(action = "/search", method = FormMethod.get, classes = "q") {
        input(InputType.search, name = "q") { value = query; placeholder = text.searchHint }
        if (vertical.isNotEmpty()) hidden("vertical", vertical)
        if (sort.isNotEmpty()) hidden("sort", sort)
        button(type = ButtonType.submit) { +text.searchButton }
    }

/** The owner's update notice: version text and a link to the release when it is a web URL. */
private fun FlowContent.updateBanner(text: ServedText, update: Pair<String, String>?) {
    val (version, url) = update ?: return
    div("box") { +text.updateAvailable(version); +" "; a(href = url.takeIf(::isSafeHttpUrl)) { +text.updateAction } }
}

/** The start page. */
internal fun renderHomePage(
    html: HTML, text: ServedText, settingsAvailable: Boolean, rules: RankingRules?, showRules: Boolean, update: Pair<String, String>?,
) = html.page(text, text.searchButton, settingsAvailable, listOf(HomePageToggleScript)) {
    updateBanner(text, update)
    h1 { +"ElsaFen" }
    p("muted") { +text.tagline }
    searchForm(text, "")
    // Lenses are the owner's; each opens the search with its `+scope` token filled in.
    if (showRules && rules != null) nav { rules.lenses.forEach { lens -> a(href = searchHref("+" + lens.name.trim().substringBefore(' '))) { +"+${lens.name}" } } }
}

/** The results page: controls, status, summary, results and the owner's ranking controls. */
internal fun HTML.renderResultsPage(
    text: ServedText, query: String, outcome: SearchOutcome, rules: RankingRules, rankingOn: Boolean, sort: String, vertical: String,
    settingsAvailable: Boolean, redirectUrl: ((Int, String) -> String)?, update: Pair<String, String>?,
) = page(text, query.ifBlank { text.searchButton }, settingsAvailable, listOf(ResultsPageToggleScript, ResultsPageRevealScript)) {
    val (clean, scope) = ScopeToken.parse(query, rules)
    updateBanner(text, update)
    searchForm(text, query, vertical, sort)
    nav {
        text.verticals.forEach { (key, label) ->
            if (key == vertical) strong { +label } else a(href = searchHref(query, key, sort)) { +label }
        }
    }
    div("bar") {
        form(action = "/search", method = FormMethod.get) {
            hidden("q", query); hidden("vertical", vertical)
            choice(text.sortLabel, "sort", text.sortOptions, sort)
            button(type = ButtonType.submit) { +text.apply }
        }
        if (rankingOn && rules.lenses.isNotEmpty()) {
            form(action = "/lens", method = FormMethod.post) {
                hidden("q", query); hidden("vertical", vertical); hidden("sort", sort)
                choice("+", "lens", listOf("" to "—") + rules.lenses.map { it.name to it.name }, rules.activeLens)
                button(type = ButtonType.submit) { +text.apply }
            }
        }
    }
    if (clean.isBlank()) {
        p("muted") { +text.enterQuery }
        return@page
    }
    h1 { +text.resultsFor(clean) }
    outcome.didYouMean?.let { p { +text.didYouMean; +" "; a(href = searchHref(it, vertical, sort)) { +it } } }
    outcome.showingResultsFor?.let { p { +text.showingResultsFor(it) } }
    if (scope != null) p { +"+$scope · "; a(href = searchHref(clean, vertical, sort)) { +text.clearScope } }
    if (outcome.engines.isNotEmpty()) p("muted") {
        +text.enginesResponded(outcome.engines.count { !it.failed }, outcome.engines.size)
        outcome.engines.forEach { e ->
            +" · ${e.displayName}: ${text.engineStatus(e)}"
        }
    }
    outcome.summary?.let { s -> div("box") { h3 { +s.title }; p { +s.extract }; a(href = s.url.takeIf(::isSafeHttpUrl)) { +text.fromWikipedia } } }
    if (outcome.mediaActions.isNotEmpty()) {
        nav { outcome.mediaActions.forEach { m -> a(href = m.url.takeIf(::isSafeHttpUrl)) { +"${text.mediaLabel(m.category)} ${m.site}" } } }
    }
    if (outcome.results.isEmpty()) p { +(if (scope != null) text.noResultsForScope(scope, clean) else text.noResults) }
    outcome.results.forEachIndexed { i, r ->
        article("r") {
            // An engine's URL that is not plain http(s) is shown but never linked.
            h3 { a(href = if (isSafeHttpUrl(r.url)) redirectUrl?.invoke(i, r.url) ?: r.url else null) { +r.title } }
            div("url") { +r.url }
            r.date?.let { time { +it } }
            if (r.snippet.isNotBlank()) p { +r.snippet }
            if (rankingOn && r.domain.isNotEmpty()) {
                val current = rules.domainRules[r.domain] ?: RankRule.NORMAL
                form(action = "/rule", method = FormMethod.post) {
                    hidden("domain", r.domain); hidden("q", query); hidden("vertical", vertical); hidden("sort", sort)
                    RankRule.entries.forEach { rule ->
                        button(type = ButtonType.submit, name = "action") { value = rule.name.lowercase(); disabled = rule == current; +value }
                    }
                }
            }
        }
    }
}

/** A labelled checkbox of the preferences form. */
private fun FlowContent.toggle(name: String, label: String, on: Boolean) =
    label { checkBoxInput(name = name) { checked = on }; +" $label" }

/** A post form holding one button. */
private fun FlowContent.postButton(action: String, label: String, vararg fields: Pair<String, String>) =
    form(action = action, method = FormMethod.post) { fields.forEach { (k, v) -> hidden(k, v) }; button(type = ButtonType.submit) { +label } }

/** The owner's settings page; every form posts to its `/settings` route. */
internal fun HTML.renderSettingsPage(
    text: ServedText, settings: SettingsView, rules: RankingRules, history: List<HistoryEntry>?, historyAvailable: Boolean, saved: Boolean,
) = page(text, text.settings, true, listOf(SettingsPageToggleScript, SettingsPageControlsScript, SettingsPageGoggleScript)) {
    h1 { +text.settings }
    if (saved) p("box") { +"✓ Saved" }
    form(action = "/settings", method = FormMethod.post) {
        section {
            choice(text.sortLabel, "sort_mode", text.sortOptions, settings.sortMode)
            choice("AI slop:", "ai_slop_mode", VALID_SLOP.map { it to it }, settings.aiSlopMode)
            toggle("summary_enabled", "Summary", settings.summaryEnabled)
            toggle("upstream_suggestions_enabled", "Suggestions", settings.upstreamSuggestionsEnabled)
            toggle("media_actions_enabled", "Media", settings.mediaActionsEnabled)
            toggle("history_enabled", "History", settings.historyEnabled)
            toggle("update_check_enabled", "Update check", settings.updateCheckEnabled)
            toggle("personalization_enabled", "Personalization", settings.personalizationEnabled)
        }
        section {
            h2 { +"Engines" }
            settings.engines.forEach { e -> toggle("engine_${e.id}", e.displayName, e.enabled) }
        }
        val languages = SupportedLocales.tags.map { t -> t to SupportedLocales.javaLocaleFor(t).let { it.getDisplayName(it) } }
        choice("Language:", "language", listOf("" to "System") + languages, settings.language)
        button(type = ButtonType.submit) { +text.apply }
    }
    label { +"Theme: "; select { id = "theme-select"; listOf("", "light", "dark").forEach { option { value = it; +it.ifEmpty { "System" } } } } }
    section {
        h2 { +"Lenses" }
        ul { rules.lenses.forEach { l -> li { +l.name; if (l.name == rules.activeLens) +" ✓"; postButton("/settings/lens/remove", "×", "name" to l.name) } } }
        form(action = "/settings/lens", method = FormMethod.post) {
            listOf("name", "include_domains", "exclude_domains", "include_keywords", "exclude_keywords").forEach { f ->
                input(InputType.text, name = f) { placeholder = f.replace('_', ' ') }
            }
            button(type = ButtonType.submit) { +text.apply }
        }
    }
    section {
        h2 { +"Rules" }
        ul { rules.domainRules.forEach { (d, r) -> li { +"$d: ${r.name.lowercase()}"; postButton("/rule", "×", "domain" to d, "action" to "normal") } } }
    }
    section {
        h2 { +"Goggles" }
        form(action = "/settings/goggles", method = FormMethod.post) {
            input(InputType.file) { id = "goggle-file" }
            textArea { id = "goggles"; name = "goggles" }
            button(type = ButtonType.submit) { +text.apply }
        }
        postButton("/settings/goggles/clear", "Clear")
    }
    if (historyAvailable) section {
        h2 { +"History" }
        ul { history.orEmpty().asReversed().forEach { e -> li { a(href = searchHref(e.query)) { +e.query } } } }
        postButton("/settings/history/clear", "Clear")
    }
    section {
        h2 { +"Personalization" }
        p { a(href = "/settings/personalization/export") { +"Export" } }
        form(action = "/settings/personalization/import", method = FormMethod.post) {
            textArea { name = "model" }
            button(type = ButtonType.submit) { +"Import" }
        }
        postButton("/settings/personalization/reset", "Reset")
    }
}
