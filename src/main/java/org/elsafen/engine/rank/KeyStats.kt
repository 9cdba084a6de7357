package org.elsafen.engine.rank

import kotlinx.serialization.Serializable

/** Per-key alpha/beta counts together with the epoch day the key was last seen. */
@Serializable
data class KeyStats(val alpha: Double, val beta: Double, val lastSeenEpochDays: Long)
