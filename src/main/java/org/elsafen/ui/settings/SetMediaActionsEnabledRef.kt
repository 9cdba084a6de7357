/*
 * Exposes setMediaActionsEnabled of the bound SettingsViewModel as a (Boolean) -> Unit callback;
 * the name and signature (Z)V given to FunctionReferenceImpl describe that method.
 */
package org.elsafen.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetMediaActionsEnabledRef(
    viewModel: SettingsViewModel,
) : FunctionReferenceImpl(1, viewModel, SettingsViewModel::class.java, "setMediaActionsEnabled", "setMediaActionsEnabled(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(on: Boolean) { (receiver as SettingsViewModel).setMediaActionsEnabled(on) }
}
