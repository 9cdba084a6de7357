package org.elsafen.engine.rank

/** Parses goggle files into lenses. */
object Goggles {
    fun parse(text: String): List<Lens> = TODO()
}
