package org.elsafen.engine.rank

import kotlinx.serialization.Serializable

/** A single rank rule: the action applied to results from a site. */
@Serializable
data class GoggleRule(val site: String, val action: RankRule)
