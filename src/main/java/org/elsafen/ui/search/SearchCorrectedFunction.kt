/*
 * Forwards a chosen corrected query to the view model's searchCorrected.
 */
package org.elsafen.ui.search

class SearchCorrectedFunction(private val viewModel: SearchViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.searchCorrected(query)
    }
}
