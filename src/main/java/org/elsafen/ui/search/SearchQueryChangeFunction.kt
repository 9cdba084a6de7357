/*
 * Forwards each edited query text to the view model's onQueryChange.
 */
package org.elsafen.ui.search

class SearchQueryChangeFunction(private val viewModel: SearchViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onQueryChange(query)
    }
}
