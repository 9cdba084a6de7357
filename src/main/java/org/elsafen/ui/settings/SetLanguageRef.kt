/*
 * Exposes setLanguage of one SettingsViewModel as a (String) -> Unit callback that hands each tag
 * string to that view model unchanged and unchecked.
 */
package org.elsafen.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetLanguageRef(
    viewModel: SettingsViewModel,
) : FunctionReferenceImpl(1, viewModel, SettingsViewModel::class.java, "setLanguage", "setLanguage(Ljava/lang/String;)V", 0),
    (String) -> Unit {
    override fun invoke(tag: String) { (receiver as SettingsViewModel).setLanguage(tag) }
}
