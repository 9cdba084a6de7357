/*
 * Forwards a selected scope string to the view model's setActiveScope.
 */
package org.elsafen.ui.search

class SetActiveScopeFunction(private val viewModel: SearchViewModel) : (String) -> Unit {
    override fun invoke(scope: String) {
        viewModel.setActiveScope(scope)
    }
}
