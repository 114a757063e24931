/*
 * Immutable value holder for one news item's text, scores, status and receive time.
 */
package com.example.bithumbtrader

data class NewsDashboardItem(
    val title: String,
    val source: String,
    val symbols: String,
    val eventType: String,
    val impactScore: Double,
    val confidence: Double,
    val status: String,
    val receivedAt: Long
)
