package org.elsafen.ui.onboarding

/** A single page of the onboarding flow, in order. */
enum class OnboardingStep {
    /**
     * Declaration order is page order. OnboardingProgress addresses steps by their position here.
     */
    WELCOME,
    PERMISSIONS,
    DEFAULT_SEARCH,
    PRIVACY,
    PERSONALIZE,
}
