/*
 * Binds a SettingsViewModel and forwards each String passed to this (String) -> Unit callback to
 * its setLightTheme method, with no checks of its own.
 */
package org.elsafen.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetLightThemeRef(
    viewModel: SettingsViewModel,
) : FunctionReferenceImpl(1, viewModel, SettingsViewModel::class.java, "setLightTheme", "setLightTheme(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(id: String) { (receiver as SettingsViewModel).setLightTheme(id) }
}
