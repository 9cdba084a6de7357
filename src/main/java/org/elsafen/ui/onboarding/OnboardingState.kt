package org.elsafen.ui.onboarding

/**
 * Version of the onboarding flow.
 */
const val ONBOARDING_VERSION = 1
