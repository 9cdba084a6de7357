/*
 * Wraps setSummaryEnabled of one SettingsViewModel as a (Boolean) -> Unit callback; invoke passes
 * the Boolean to that receiver without change.
 */
package org.elsafen.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetSummaryEnabledRef(
    viewModel: SettingsViewModel,
) : FunctionReferenceImpl(1, viewModel, SettingsViewModel::class.java, "setSummaryEnabled", "setSummaryEnabled(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(on: Boolean) { (receiver as SettingsViewModel).setSummaryEnabled(on) }
}
