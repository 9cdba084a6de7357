/*
 * Fixed string constants, all prefixed settings_, plus one builder for per-engine tags; a lookup
 * by tag matches only when the tagged element and the test use the same value.
 */
package org.elsafen.ui.settings

/**
 * Stable semantics test tags for [SettingsScreen], so tests can address
 * elements by tag instead of by localized text.
 */
object SettingsTestTags {
    const val HISTORY_SWITCH = "settings_history_switch"
    const val AI_SLOP_CHIPS = "settings_ai_slop_chips"
    const val SUGGESTIONS_UPSTREAM_SWITCH = "settings_suggestions_upstream_switch"
    const val MEDIA_ACTIONS_SWITCH = "settings_media_actions_switch"
    const val SUMMARY_SWITCH = "settings_summary_switch"
    const val UPDATE_CHECK_SWITCH = "settings_update_check_switch"
    const val PERSONALIZATION_SWITCH = "settings_personalization_switch"
    const val BROWSER_SETUP = "settings_browser_setup"
    const val NETWORK_SWITCH = "settings_network_switch"
    const val NETWORK_ADDRESS_COPY = "settings_network_address_copy"
    const val DYNAMIC_COLOR = "settings_dynamic_color"
    const val LIGHT_THEME_SELECT = "settings_light_theme_select"
    const val DARK_THEME_SELECT = "settings_dark_theme_select"
    const val FONT_INCREASE = "settings_font_increase"
    const val FONT_DECREASE = "settings_font_decrease"
    const val FONT_SIZE_VALUE = "settings_font_size_value"
    const val LANGUAGE_SELECT = "settings_language_select"
    const val THEME_SYSTEM = "settings_theme_system"
    const val THEME_LIGHT = "settings_theme_light"
    const val THEME_DARK = "settings_theme_dark"
    const val ABOUT = "settings_about"
    /**
     * Builds a tag per engine by appending the id, so id "abc" gives "settings_engine_abc";
     * distinct ids give distinct tags, and none can equal a fixed constant above because no
     * constant starts with settings_engine_.
     */
    fun engineSwitch(id: String) = "settings_engine_$id"
}
