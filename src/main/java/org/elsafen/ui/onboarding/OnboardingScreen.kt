package org.elsafen.ui.onboarding

import androidx.compose.runtime.Composable

@Composable
fun OnboardingScreen(onFinished: () -> Unit, onOpenPrivacySettings: () -> Unit) {
    TODO()
}
