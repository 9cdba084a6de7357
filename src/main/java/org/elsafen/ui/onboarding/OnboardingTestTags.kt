/*
 * Keeps the tag strings for onboarding elements in one place, so UI and tests use the same value.
 */
package org.elsafen.ui.onboarding

/**
 * Test tags for onboarding UI elements.
 */
internal object OnboardingTestTags {
    const val SKIP = "onboarding_skip"
    const val BACK = "onboarding_back"
    const val NEXT = "onboarding_next"
    const val FINISH = "onboarding_finish"
    /**
     * Values must stay distinct, since duplicate tags make a tag lookup ambiguous.
     */
    const val NOTIFICATIONS_GRANT = "onboarding_notifications_grant"
    const val BATTERY_GRANT = "onboarding_battery_grant"
    const val PERSONALIZE_SWITCH = "onboarding_personalize_switch"
    const val PRIVACY_SETTINGS = "onboarding_privacy_settings"
}
