/*
 * Exposes setUpstreamSuggestionsEnabled of one SettingsViewModel as a (Boolean) -> Unit callback;
 * arity 1 and the (Z)V signature match its single Boolean parameter.
 */
package org.elsafen.ui.settings

import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class SetUpstreamSuggestionsEnabledRef(
    viewModel: SettingsViewModel,
) : FunctionReferenceImpl(1, viewModel, SettingsViewModel::class.java, "setUpstreamSuggestionsEnabled", "setUpstreamSuggestionsEnabled(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(on: Boolean) { (receiver as SettingsViewModel).setUpstreamSuggestionsEnabled(on) }
}
