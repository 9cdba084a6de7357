/*
 * Gives the network warning dialog a no-argument callback that calls cancelNetworkAccess on its
 * view model, so dismissing the dialog clears the warning flag.
 */
package org.elsafen.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * This compares equal to a CancelNetworkAccessRef bound to the same view model.
 */
@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class DismissNetworkAccessRef(
    viewModel: SettingsViewModel,
) : FunctionReferenceImpl(0, viewModel, SettingsViewModel::class.java, "cancelNetworkAccess", "cancelNetworkAccess()V", 0),
    () -> Unit {
    override fun invoke() { (receiver as SettingsViewModel).cancelNetworkAccess() }
}
