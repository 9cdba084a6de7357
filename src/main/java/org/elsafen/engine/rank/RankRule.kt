package org.elsafen.engine.rank

/** What a domain rule or goggle does to a result: keep, put first, move up, move down or remove. */
enum class RankRule { NORMAL, PIN, RAISE, LOWER, BLOCK }
