package org.elsafen.server

import io.ktor.http.Parameters
import io.ktor.http.formUrlEncode
import kotlinx.html.*
import org.elsafen.data.history.HistoryEntry
import org.elsafen.engine.rank.RankRule
import org.elsafen.engine.rank.RankingRules
import org.elsafen.engine.rank.ScopeToken
import org.elsafen.i18n.SupportedLocales
import java.text.DateFormat
import java.util.Date

/** The skeleton every page shares: head assets, top bar, then [content] and the page's scripts. */
private fun HTML.page(
    text: ServedText,
    heading: String,
    settingsAvailable: Boolean,
    scripts: List<Unsafe.() -> Unit>,
    content: BODY.() -> Unit,
) {
    attributes["lang"] = text.tag
    if (text.rtl) attributes["dir"] = "rtl"
    head {
        meta(charset = "utf-8")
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

/** A `/search` link for the given parameters, blank ones left out. */
private fun searchHref(q: String, vertical: String = "", sort: String = ""): String =
    "/search?" + Parameters.build {
        listOf("q" to q, "vertical" to vertical, "sort" to sort).forEach { (k, v) -> if (v.isNotBlank()) append(k, v) }
    }.formUrlEncode()

/** The search box; [query] is echoed, the vertical and sort ride along. */
private fun FlowContent.searchForm(text: ServedText, query: String, vertical: String = "", sort: String = "") =
    form(action = "/search", method = FormMethod.get, classes = "q") {
        input(InputType.search, name = "q") { value = query; placeholder = text.searchHint; attributes["aria-label"] = text.searchHint }
        if (vertical.isNotEmpty()) hidden("vertical", vertical)
        if (sort.isNotEmpty()) hidden("sort", sort)
        button(type = ButtonType.submit) { +text.searchButton }
    }

/** The owner's update notice: version text and a link to the release when it is a web URL. */
private fun FlowContent.updateBanner(text: ServedText, update: Pair<String, String>?) {
    val (version, url) = update ?: return
    div("box banner") {
        +text.updateAvailable(version)
        if (isSafeHttpUrl(url)) { +" "; a(href = url) { +text.updateAction } }
    }
}

/** The start page. */
internal fun renderHomePage(
    html: HTML,
    text: ServedText,
    settingsAvailable: Boolean,
    rules: RankingRules?,
    showRules: Boolean,
    update: Pair<String, String>?,
) = html.page(text, text.searchButton, settingsAvailable, listOf(HomePageToggleScript)) {
    updateBanner(text, update)
    h1 { +"ElsaFen" }
    p("muted") { +text.tagline }
    searchForm(text, "")
    // Lenses are the owner's; each opens the search with its `+scope` token filled in.
    if (showRules && rules != null && rules.lenses.isNotEmpty()) {
        nav { rules.lenses.forEach { lens -> a(href = searchHref("+" + lens.name.trim().substringBefore(' '))) { +"+${lens.name}" } } }
    }
}

/** The results page: controls, status, summary, results and the owner's ranking controls. */
internal fun HTML.renderResultsPage(
    text: ServedText,
    query: String,
    outcome: SearchOutcome,
    rules: RankingRules,
    rankingOn: Boolean,
    sort: String,
    vertical: String,
    settingsAvailable: Boolean,
    redirectUrl: ((Int, String) -> String)?,
    update: Pair<String, String>?,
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
            label { +text.sortLabel; +" "; select { name = "sort"; text.sortOptions.forEach { (k, l) -> option { value = k; selected = k == sort; +l } } } }
            button(type = ButtonType.submit) { +text.apply }
        }
        if (rankingOn && rules.lenses.isNotEmpty()) {
            form(action = "/lens", method = FormMethod.post) {
                hidden("q", query); hidden("vertical", vertical); hidden("sort", sort)
                select {
                    name = "lens"
                    option { value = ""; +"—" }
                    rules.lenses.forEach { l -> option { value = l.name; selected = l.name == rules.activeLens; +l.name } }
                }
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
    if (outcome.engines.isNotEmpty()) {
        p("muted") {
            +text.enginesResponded(outcome.engines.count { !it.failed }, outcome.engines.size)
            outcome.engines.forEach { e ->
                val status = when {
                    e.failed -> text.engineFailed
                    e.resultCount == 0 -> text.engineNoResults
                    else -> text.engineResultCount(e.resultCount)
                }
                +" · ${e.displayName}: $status"
            }
        }
    }
    outcome.summary?.let { s ->
        div("box") {
            h3 { +s.title }
            p { +s.extract }
            if (isSafeHttpUrl(s.url)) a(href = s.url) { +text.fromWikipedia } else span("muted") { +text.fromWikipedia }
        }
    }
    outcome.mediaActions.filter { isSafeHttpUrl(it.url) }.takeIf { it.isNotEmpty() }?.let { actions ->
        nav { actions.forEach { m -> a(href = m.url) { +"${text.mediaLabel(m.category)} ${m.site}" } } }
    }
    if (outcome.results.isEmpty()) {
        p { +(if (scope != null) text.noResultsForScope(scope, clean) else text.noResults) }
    }
    outcome.results.forEachIndexed { i, r ->
        article("r") {
            // An engine's URL that is not plain http(s) is shown but never linked.
            h3 { if (isSafeHttpUrl(r.url)) a(href = redirectUrl?.invoke(i, r.url) ?: r.url) { +r.title } else +r.title }
            div("url") { +r.url }
            r.date?.let { time { +it } }
            if (r.snippet.isNotBlank()) p { +r.snippet }
            if (rankingOn && r.domain.isNotEmpty()) {
                val current = rules.domainRules[r.domain]
                form(action = "/rule", method = FormMethod.post) {
                    hidden("domain", r.domain); hidden("q", query); hidden("vertical", vertical); hidden("sort", sort)
                    RankRule.entries.filter { it != RankRule.NORMAL || current != null }.forEach { rule ->
                        button(type = ButtonType.submit, name = "action") {
                            value = rule.name.lowercase(); disabled = rule == current; +rule.name.lowercase()
                        }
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
    text: ServedText,
    settings: SettingsView,
    rules: RankingRules,
    history: List<HistoryEntry>?,
    historyAvailable: Boolean,
    saved: Boolean,
) = page(text, text.settings, true, listOf(SettingsPageToggleScript, SettingsPageControlsScript, SettingsPageGoggleScript)) {
    h1 { +text.settings }
    if (saved) p("box banner") { +"✓ Saved" }
    form(action = "/settings", method = FormMethod.post) {
        section {
            label { +text.sortLabel; +" "; select { name = "sort_mode"; text.sortOptions.forEach { (k, l) -> option { value = k; selected = k == settings.sortMode; +l } } } }
            label { +"AI slop: "; select { name = "ai_slop_mode"; VALID_SLOP.forEach { v -> option { value = v; selected = v == settings.aiSlopMode; +v } } } }
            toggle("summary_enabled", "Summary", settings.summaryEnabled)
            toggle("upstream_suggestions_enabled", "Suggestions", settings.upstreamSuggestionsEnabled)
            toggle("media_actions_enabled", "Media", settings.mediaActionsEnabled)
            toggle("history_enabled", "History", settings.historyEnabled)
            toggle("update_check_enabled", "Update check", settings.updateCheckEnabled)
            toggle("personalization_enabled", "Personalization", settings.personalizationEnabled)
        }
        section {
            h2 { +"Engines" }
            settings.engines.forEach { e -> toggle("engine_${e.id}", e.displayName + if (e.requiresApiKey) " (API key)" else "", e.enabled) }
        }
        section {
            label {
                +"Language: "
                select {
                    name = "language"
                    option { value = ""; selected = settings.language.isEmpty(); +"System" }
                    SupportedLocales.tags.forEach { t ->
                        val locale = SupportedLocales.javaLocaleFor(t)
                        option { value = t; selected = t == settings.language; +locale.getDisplayName(locale) }
                    }
                }
            }
        }
        button(type = ButtonType.submit) { +text.apply }
    }
    section {
        label { +"Theme: "; select { id = "theme-select"; listOf("", "light", "dark").forEach { option { value = it; +it.ifEmpty { "System" } } } } }
    }
    section {
        h2 { +"Lenses" }
        ul {
            rules.lenses.forEach { l ->
                li {
                    strong { +l.name }; if (l.name == rules.activeLens) +" ✓"
                    +" ${(l.includeDomains + l.includeKeywords).joinToString()} ${(l.excludeDomains + l.excludeKeywords).joinToString { "-$it" }}"
                    postButton("/settings/lens/remove", "×", "name" to l.name)
                }
            }
        }
        form(action = "/settings/lens", method = FormMethod.post) {
            listOf("name", "include_domains", "exclude_domains", "include_keywords", "exclude_keywords").forEach { f ->
                input(InputType.text, name = f) { placeholder = f.replace('_', ' '); attributes["aria-label"] = f.replace('_', ' ') }
            }
            button(type = ButtonType.submit) { +text.apply }
        }
        if (rules.domainRules.isNotEmpty()) ul { rules.domainRules.forEach { (d, r) -> li { +"$d: ${r.name.lowercase()}" } } }
    }
    section {
        h2 { +"Goggles" }
        form(action = "/settings/goggles", method = FormMethod.post) {
            input(InputType.file) { id = "goggle-file"; accept = ".goggle,.txt,text/plain" }
            textArea { id = "goggles"; name = "goggles" }
            button(type = ButtonType.submit) { +text.apply }
        }
        postButton("/settings/goggles/clear", "Clear")
    }
    if (historyAvailable) {
        section {
            h2 { +"History" }
            val format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, SupportedLocales.javaLocaleFor(text.tag))
            ul { history.orEmpty().asReversed().forEach { e -> li { a(href = searchHref(e.query)) { +e.query }; +" "; time { +format.format(Date(e.timestampMs)) } } } }
            postButton("/settings/history/clear", "Clear")
        }
    }
    section {
        h2 { +"Personalization" }
        p { a(href = "/settings/personalization/export") { +"Export" } }
        form(action = "/settings/personalization/import", method = FormMethod.post) {
            textArea { name = "model"; attributes["aria-label"] = "Import" }
            button(type = ButtonType.submit) { +"Import" }
        }
        postButton("/settings/personalization/reset", "Reset")
    }
}
