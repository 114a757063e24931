/*
 * Room table row describing one scalping execution model version, holding its status, sample
 * count, validation profit factor, expectancy and MDD, plus a free-text reason.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * modelVersion is the only primary key, so each version string identifies exactly one row.
 */
@Entity(tableName = "scalping_execution_models")
data class ScalpingExecutionModelEntity(
    @PrimaryKey
    val modelVersion: String = "SCALP_EXEC_v1",
    val status: String = "SHADOW",
    val createdAt: Long = System.currentTimeMillis(),
    val sampleCount: Int = 0,
    val validationProfitFactor: Double = 0.0,
    val validationExpectancy: Double = 0.0,
    val validationMdd: Double = 0.0,
    val reason: String = "연구 데이터 수집 중"
)
