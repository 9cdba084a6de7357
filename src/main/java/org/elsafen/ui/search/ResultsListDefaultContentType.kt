/*
 * Maps any item to null, so every list row shares one content type.
 */
package org.elsafen.ui.search

/**
 * Gives every item a null content type, whatever the item is.
 */
object ResultsListDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
