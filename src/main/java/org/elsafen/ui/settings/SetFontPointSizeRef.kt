/*
 * Exposes setFontPointSize of the bound SettingsViewModel as an (Int) -> Unit callback; the value
 * is passed straight through, with no range check here.
 */
package org.elsafen.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetFontPointSizeRef(
    viewModel: SettingsViewModel,
) : FunctionReferenceImpl(1, viewModel, SettingsViewModel::class.java, "setFontPointSize", "setFontPointSize(I)V", 0),
    (Int) -> Unit {
    override fun invoke(size: Int) { (receiver as SettingsViewModel).setFontPointSize(size) }
}
