/*
 * Room entity storing one strategy model version with its sample counts, validation accuracy
 * against the baseline, the adoption outcome and the model as JSON.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "strategy_model_versions")
data class StrategyModelVersionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val generation: Int,
    val source: String,
    val createdAt: Long,
    val trainingSamples: Int,
    val validationSamples: Int,
    val validationAccuracy: Double,
    val baselineAccuracy: Double,
    val adopted: Boolean,
    val reason: String,
    val modelJson: String
)
