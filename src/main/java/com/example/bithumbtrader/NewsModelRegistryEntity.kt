/*
 * Room table row for one model version, keyed by its version string, holding training and
 * validation windows, feature names, performance JSON and trading metrics.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "news_model_registry")
data class NewsModelRegistryEntity(
    @PrimaryKey
    val modelVersion: String,
    val status: String,
    val createdAt: Long,
    val trainingSampleCount: Int,
    val trainingWindow: String,
    val validationWindow: String,
    val featureNames: String,
    val performanceJson: String,
    val mdd: Double,
    val profitFactor: Double,
    val expectancy: Double
)
