package org.elsafen.ui.search

/**
 * Gives every item a null key, whatever the item is.
 */
object ResultsListDefaultKey : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
