package org.elsafen.server

import io.ktor.http.Parameters
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respondRedirect
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.typeInfo
import kotlinx.coroutines.flow.first
import org.elsafen.i18n.SupportedLocales
import org.elsafen.ui.prefs.PreferencesRepository

/**
 * Save the settings page's preference form: apply every recognised control through the
 * repository's setters.
 *
 * - preferences → set each recognised field (sort_mode / ai_slop_mode validated against
 *   the allowed values; the on/off toggles via [isFormOn]).
 * - search engines → each catalogue engine is set explicitly from its `engine_<id>`
 *   field — on → enabled, otherwise → disabled.
 * - language → set only when it is a supported locale or empty; any other value is
 *   left unchanged.
 *
 * Mutating, so it is guarded first, then it redirects back with a "saved" flag.
 */
internal suspend fun RoutingContext.savePreferencesForm(
    userPreferences: PreferencesRepository,
    engineCatalog: List<EngineCatalogEntry>,
) {
    // Returns before the body is read, so a request the guard rejects changes no preference.
    if (!guardPrefs(call, userPreferences)) return
    // A missing body throws instead of acting as an empty form, which would switch every toggle
    // and engine below off.
    val form = call.receiveNullable<Parameters>()
        ?: throw CannotTransformContentToTypeException(typeInfo<Parameters>().kotlinType!!)

    // Sort mode: only an allowed value is applied.
    form["sort_mode"]?.trim()?.takeIf { it in VALID_SORTS }
        ?.let { userPreferences.setSortMode(it) }

    // AI-slop mode: only an allowed value is applied.
    form["ai_slop_mode"]?.trim()?.takeIf { it in VALID_SLOP }
        ?.let { userPreferences.setAiSlopMode(it) }

    // Optional-feature toggles, each read from its own form field.
    userPreferences.setSummaryEnabled(isFormOn(form["summary_enabled"]))
    userPreferences.setUpstreamSuggestionsEnabled(isFormOn(form["upstream_suggestions_enabled"]))
    userPreferences.setMediaActionsEnabled(isFormOn(form["media_actions_enabled"]))
    userPreferences.setHistoryEnabled(isFormOn(form["history_enabled"]))
    userPreferences.setUpdateCheckEnabled(isFormOn(form["update_check_enabled"]))
    userPreferences.setPersonalizationEnabled(isFormOn(form["personalization_enabled"]))

    // Search engines: every catalogue engine's field is authoritative — on → enabled,
    // otherwise → disabled. The known flags are carried along so each call sees the
    // changes made before it.
    if (engineCatalog.isNotEmpty()) {
        // Flags are read once, then updated locally. With catalogue [a, b] and stored {a=true},
        // disabling a makes b's call receive {a=false}.
        var known = userPreferences.preferences.first().engineEnabled
        engineCatalog.forEach { entry ->
            val enable = isFormOn(form["engine_${entry.id}"])
            userPreferences.setEngineEnabled(entry.id, enable, known)
            // Adding the pair replaces any earlier flag for this id in the new map.
            known = known + (entry.id to enable)
        }
    }

    // Language: apply a supported locale (or ""); any other value is ignored.
    form["language"]?.trim()?.let { lang ->
        if (lang.isEmpty() || SupportedLocales.isSupported(lang)) {
            // An empty value is stored as "", so a blank language still overwrites the saved one.
            userPreferences.setLanguage(lang)
        }
    }

    // Back to the page, with a "saved" flag.
    call.respondRedirect("/settings?saved=1", permanent = false)
}
