/*
 * Room row describing one entry decision on a market: the scores, overextension and chase signals,
 * and pre-entry returns seen at decision time, plus the resulting classification, decision and
 * reason. The trade id and post-entry outcomes (first returns, MFE/MAE, exit reason, pnl rate) are
 * nullable with null defaults, so a row can be built before any of them are known.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * When no id is passed, each instance gets a new random UUID string as its primary key, so
 * building the same values twice gives two distinct rows.
 */
@Entity(tableName = "entry_diagnostics")
data class EntryDiagnosticEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val market: String,
    val time: Long,
    val tradeId: String? = null,
    val strategyScore: Double,
    val aiScore: Double,
    val entryTimingScore: Double,
    val chaseScore: Double,
    val state: String,
    val pullbackState: String,
    val retestState: String,
    val overextensionAtr: Double,
    val overextensionScore: Double,
    val parabolicMove: Boolean,
    val momentumExhaustion: Boolean,
    val volumeClimax: Boolean,
    val scoreVelocityPerMinute: Double,
    val signalLagMs: Long,
    val preEntry1mReturn: Double,
    val preEntry3mReturn: Double,
    val preEntry5mReturn: Double,
    val preEntry10mReturn: Double,
    val preEntry15mReturn: Double,
    val first5mReturn: Double? = null,
    val first15mReturn: Double? = null,
    val mfePercent: Double? = null,
    val maePercent: Double? = null,
    val exitReason: String? = null,
    val pnlRate: Double? = null,
    val classification: String,
    val decision: String,
    val reason: String
)
