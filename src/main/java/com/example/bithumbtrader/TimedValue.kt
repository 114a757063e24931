package com.example.bithumbtrader

/**
 * Pairs a value with its storage time; the market-data cache reads it.
 */
internal data class TimedValue<T>(
    val value: T,
    val storedAt: Long
)
