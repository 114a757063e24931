package com.example.bithumbtrader

import java.util.UUID

/**
 * Each instance gets a fresh random UUID unless an id is passed.
 */
data class NewsDriftEventEntity(val id: String = UUID.randomUUID().toString(),
    val createdAt: Long,
    val metric: String,
    val recentValue: Double,
    val longTermValue: Double,
    val message: String,
    val status: String
)
