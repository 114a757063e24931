/*
 * Room entity for the news_events table, one news event per row, with symbols and category fields
 * stored as plain strings.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The default id is a random UUID string, so each new row gets its own key unless the caller
 * passes one.
 */
@Entity(tableName = "news_events")
data class NewsEventEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val source: String,
    val sourceTier: String,
    val publishedAt: Long,
    val receivedAt: Long,
    val url: String,
    val title: String,
    val summary: String,
    val fingerprint: String,
    val symbols: String,
    val eventType: String,
    val sentiment: Double,
    val confidence: Double,
    val expectedImpact: Double,
    val urgency: Double,
    val scope: String,
    val horizon: String,
    val status: String,
    val impactScore: Double
)
