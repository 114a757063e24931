package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Diagnostic snapshot of the market and scoring state behind a scalping entry decision.
 */
@Entity(tableName = "scalping_execution_diagnostics")
data class ScalpingExecutionDiagnosticEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val market: String,
    val time: Long,
    val tradeId: String? = null,
    
    val entryPrice: Double,
    val strategyScore: Double,
    val aiScore: Double,
    val entryTimingScore: Double,
    val chaseScore: Double,
    val executionScore: Double,
    val executionConfidence: Double,
    
    val state: String,
    val marketState: String,
    val momentumState: String,
    val volatilityRegime: String,
    
    val return30s: Double,
    val return1m: Double,
    val return3m: Double,
    val return5m: Double,
    val return15m: Double? = null,
    
    val volume10s: Double = 0.0,
    val volume30s: Double = 0.0,
    val volume1m: Double = 0.0,
    val volumeAcceleration: Double,
    
    val momentum: Double = 0.0,
    val momentumSlope: Double = 0.0,
    val momentumAcceleration: Double = 0.0,
    
    val rsi: Double = 50.0,
    val emaDistancePercent: Double = 0.0,
    val breakoutDistancePercent: Double = 0.0,
    
    val pullbackState: String = "NONE",
    val retestState: String = "NONE",
    
    val marketRegime: String = "UNKNOWN",
    val marketHealth: Double = 100.0,
    
    val spreadPercent: Double,
    val orderbookImbalance: Double,
    val depthChangePercent: Double,
    
    val shortNetEdge: Double,
    val recommendedHorizonSeconds: Int,
    val executionCostPercent: Double,
    
    // Post-trade results, filled in later
    val first5mReturn: Double? = null,
    val mfePercent: Double? = null,
    val maePercent: Double? = null,
    val exitReason: String? = null,
    val netPnl: Double? = null,
    val outcome: String? = null,
    
    val decision: String,
    val reasonCodes: String
)
