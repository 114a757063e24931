/*
 * Room row in news_drift_events comparing a metric's recent and long-term values; id defaults to a
 * random UUID.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import java.util.UUID

@Entity(tableName = "news_drift_events", primaryKeys = ["id"])
data class NewsDriftEventEntity(val id: String = UUID.randomUUID().toString(),
    val createdAt: Long,
    val metric: String,
    val recentValue: Double,
    val longTermValue: Double,
    val message: String,
    val status: String
)
