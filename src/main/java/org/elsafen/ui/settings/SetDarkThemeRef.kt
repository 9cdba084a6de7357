/*
 * Binds a SettingsViewModel and forwards each String given to this (String) -> Unit callback to
 * its setDarkTheme method, unchanged and unchecked.
 */
package org.elsafen.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetDarkThemeRef(
    viewModel: SettingsViewModel,
) : FunctionReferenceImpl(1, viewModel, SettingsViewModel::class.java, "setDarkTheme", "setDarkTheme(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(id: String) { (receiver as SettingsViewModel).setDarkTheme(id) }
}
