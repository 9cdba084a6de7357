/*
 * Forwards a picked sort mode to the view model's setSortMode.
 */
package org.elsafen.ui.search

import org.elsafen.engine.sort.SortMode

class SetSortModeFunction(private val viewModel: SearchViewModel) : (SortMode) -> Unit {
    override fun invoke(mode: SortMode) {
        viewModel.setSortMode(mode)
    }
}
