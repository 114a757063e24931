/*
 * Room row for the app_events table: one timestamped, leveled log message keyed by a random UUID.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "app_events")
data class AppEventEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val time: Long,
    val level: String,
    val message: String
)
