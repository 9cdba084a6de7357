package org.elsafen.engine.rank

import kotlinx.serialization.Serializable

/**
 * Default tuning constants for the personalization re-ranker.
 */
@Serializable
data class PersonalizationConfig(
    val alphaPrior: Double = 2.0,
    val betaPrior: Double = 18.0,
    val globalMu: Double = 0.1,
    val boostMin: Double = 0.5,
    val boostMax: Double = 2.0,
    val epsilon: Double = 0.1,
    val halfLifeDays: Double = 60.0,
    val minSignalQueries: Int = 5,
    val minDomainImpressions: Int = 3,
    val minQtImpressions: Int = 10,
    val maxDomains: Int = 2000,
    val maxQtPairs: Int = 10000,
)
