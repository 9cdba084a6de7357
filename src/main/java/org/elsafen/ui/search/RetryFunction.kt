/*
 * Forwards a no-argument callback to the view model's retry.
 */
package org.elsafen.ui.search

class RetryFunction(private val viewModel: SearchViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
