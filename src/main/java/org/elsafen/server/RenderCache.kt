package org.elsafen.server

/**
 * Bounded cache of fully-rendered results. Once it holds more than 64 entries,
 * the oldest inserted entry is evicted.
 */
internal class RenderCache : LinkedHashMap<String, RenderedResults>() {
    /**
     * Called after every insert, so the map never keeps more than 64 entries.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, RenderedResults>): Boolean =
        size > 64
}
