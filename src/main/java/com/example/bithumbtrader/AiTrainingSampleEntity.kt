/*
 * Stores one AI training sample per row in the Room table "ai_training_samples": a market snapshot
 * with its features as a JSON string and the strategy and AI scores at capture time. The outcome
 * fields (label, future returns, excursions, hit flags) default to null or false, so a row can be
 * built before the outcome is known.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Omitting id generates a fresh random UUID key, while copy() keeps the existing id. All default
 * flags are false except lookaheadSafe, which starts true.
 */
@Entity(tableName = "ai_training_samples")
data class AiTrainingSampleEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val market: String,
    val time: Long,
    val featuresJson: String,
    val strategyScore: Double,
    val aiScoreAtCapture: Double,
    val buyTradeId: String?,
    val outcomeLabel: Double? = null,
    val realizedPnlRate: Double? = null,
    val resolvedAt: Long? = null,
    val marketRegime: String = "UNKNOWN",
    val source: String = "PAPER",
    val futureReturn30s: Double? = null,
    val futureReturn1m: Double? = null,
    val futureReturn3m: Double? = null,
    val futureReturn5m: Double? = null,
    val futureReturn15m: Double? = null,
    val futureReturn30m: Double? = null,
    val futureReturn60m: Double? = null,
    val mfePercent: Double? = null,
    val maePercent: Double? = null,
    val immediateDrawdown: Boolean = false,
    val stopHit: Boolean = false,
    val takeProfitHit: Boolean = false,
    val goodEntry: Boolean = false,
    val chaseEntry: Boolean = false,
    val profitableAfterCost: Boolean = false,
    val netEdgeRealized: Double? = null,
    val hardExample: Boolean = false,
    val lookaheadSafe: Boolean = true,
)
