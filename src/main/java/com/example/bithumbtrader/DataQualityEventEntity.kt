package com.example.bithumbtrader

import java.util.UUID

/**
 * Each instance gets a fresh random UUID id unless one is passed in.
 */
data class DataQualityEventEntity(val id: String = UUID.randomUUID().toString(), val time: Long, val market: String, val score: Double, val status: String, val reasons: String)
