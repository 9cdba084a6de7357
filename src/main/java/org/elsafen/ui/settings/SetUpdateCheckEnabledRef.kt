/*
 * Turns a SettingsViewModel's setUpdateCheckEnabled into a (Boolean) -> Unit callback, forwarding
 * each Boolean to the view model held as the reference's receiver.
 */
package org.elsafen.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetUpdateCheckEnabledRef(
    viewModel: SettingsViewModel,
) : FunctionReferenceImpl(1, viewModel, SettingsViewModel::class.java, "setUpdateCheckEnabled", "setUpdateCheckEnabled(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(on: Boolean) { (receiver as SettingsViewModel).setUpdateCheckEnabled(on) }
}
