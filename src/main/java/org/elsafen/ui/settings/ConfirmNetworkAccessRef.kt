/*
 * Wraps confirmNetworkAccess of the given SettingsViewModel as a no-argument callback, keeping the
 * view model as the reference's receiver so invoke can call it.
 */
package org.elsafen.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class ConfirmNetworkAccessRef(
    viewModel: SettingsViewModel,
) : FunctionReferenceImpl(0, viewModel, SettingsViewModel::class.java, "confirmNetworkAccess", "confirmNetworkAccess()V", 0),
    () -> Unit {
    override fun invoke() { (receiver as SettingsViewModel).confirmNetworkAccess() }
}
