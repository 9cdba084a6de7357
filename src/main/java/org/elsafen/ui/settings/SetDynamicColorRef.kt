/*
 * Turns setDynamicColor of one SettingsViewModel into a (Boolean) -> Unit callback that forwards
 * the Boolean as given to that bound view model.
 */
package org.elsafen.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetDynamicColorRef(
    viewModel: SettingsViewModel,
) : FunctionReferenceImpl(1, viewModel, SettingsViewModel::class.java, "setDynamicColor", "setDynamicColor(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(on: Boolean) { (receiver as SettingsViewModel).setDynamicColor(on) }
}
