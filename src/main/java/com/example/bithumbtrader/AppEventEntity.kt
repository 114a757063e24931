package com.example.bithumbtrader

import java.util.UUID

/**
 * Each new instance gets a random UUID. copy() keeps the existing id.
 */
data class AppEventEntity(
    val id: String = UUID.randomUUID().toString(),
    val time: Long,
    val level: String,
    val message: String
)
