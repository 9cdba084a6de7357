/*
 * Binds one SettingsViewModel as receiver and exposes its cancelNetworkAccess as a no-argument
 * callback; invoke casts that receiver back to call it.
 */
package org.elsafen.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class CancelNetworkAccessRef(
    viewModel: SettingsViewModel,
) : FunctionReferenceImpl(0, viewModel, SettingsViewModel::class.java, "cancelNetworkAccess", "cancelNetworkAccess()V", 0),
    () -> Unit {
    override fun invoke() { (receiver as SettingsViewModel).cancelNetworkAccess() }
}
