/*
 * Forwards a chosen vertical to the view model's setVertical function.
 */
package org.elsafen.ui.search

import org.elsafen.engine.vertical.Vertical

class SetVerticalFunction(private val viewModel: SearchViewModel) : (Vertical) -> Unit {
    override fun invoke(vertical: Vertical) {
        viewModel.setVertical(vertical)
    }
}
