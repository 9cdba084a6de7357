package org.elsafen.engine

/** Categories of media search. */
enum class MediaCategory { MUSIC, FILM_TV, BOOKS, GAMES }
