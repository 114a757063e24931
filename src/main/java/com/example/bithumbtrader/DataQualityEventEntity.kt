/*
 * Room row for one market's quality result, keyed by a random UUID unless an id is passed.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import java.util.UUID

@Entity(tableName = "data_quality_events", primaryKeys = ["id"])
data class DataQualityEventEntity(val id: String = UUID.randomUUID().toString(), val time: Long, val market: String, val score: Double, val status: String, val reasons: String)
