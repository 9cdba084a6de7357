/*
 * Immutable data holder for the current settings values; data-class equality compares every field,
 * including the per-engine toggle list.
 */
package org.elsafen.server

internal data class SettingsView(
    val sortMode: String,
    val aiSlopMode: String,
    val summaryEnabled: Boolean,
    val upstreamSuggestionsEnabled: Boolean,
    val mediaActionsEnabled: Boolean,
    val historyEnabled: Boolean,
    val updateCheckEnabled: Boolean,
    val personalizationEnabled: Boolean,
    val language: String,
    /** Per-engine toggles; empty by default. */
    val engines: List<EngineToggleView> = emptyList(),
)
