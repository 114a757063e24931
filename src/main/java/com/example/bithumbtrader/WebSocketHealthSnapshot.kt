/*
 * Read-only value that bundles a WebSocket health state with message counts, rates and timing.
 */
package com.example.bithumbtrader

data class WebSocketHealthSnapshot(
    val health: WebSocketHealth,
    val status: String,
    val lastMessageAt: Long,
    val messageCount: Long,
    val messagesPerMinute: Double,
    val ageMs: Long,
)
