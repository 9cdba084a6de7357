package org.elsafen.ui.onboarding

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** Shorthand for [stringResource] used by this package's slots. */
@Composable
internal fun str(@StringRes resId: Int): String = stringResource(resId)
