/*
 * Typed in-memory form of a news event: the same fields as NewsEventEntity, but with enums and a
 * symbol list instead of strings.
 */
package com.example.bithumbtrader

/**
 * Unlike the entity, id has no default here, so every instance must be given one.
 */
data class NewsEventModel(
    val id: String,
    val source: String,
    val sourceTier: NewsSourceTier,
    val publishedAt: Long,
    val receivedAt: Long,
    val url: String,
    val title: String,
    val summary: String,
    val fingerprint: String,
    val symbols: List<String>,
    val eventType: NewsEventType,
    val sentiment: Double,
    val confidence: Double,
    val expectedImpact: Double,
    val urgency: Double,
    val scope: NewsScope,
    val horizon: NewsHorizon,
    val status: NewsEventStatus,
    val impactScore: Double
)
