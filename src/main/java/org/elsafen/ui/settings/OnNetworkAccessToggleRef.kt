/*
 * Exposes a SettingsViewModel's onNetworkAccessToggle as a (Boolean) -> Unit callback; arity 1 and
 * signature (Z)V match its single Boolean parameter, which is passed through unchanged.
 */
package org.elsafen.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class OnNetworkAccessToggleRef(
    viewModel: SettingsViewModel,
) : FunctionReferenceImpl(1, viewModel, SettingsViewModel::class.java, "onNetworkAccessToggle", "onNetworkAccessToggle(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(on: Boolean) { (receiver as SettingsViewModel).onNetworkAccessToggle(on) }
}
