package com.example.bithumbtrader

/**
 * Pairs a value with its storage time and is visible only in this file.
 */
private data class TimedValue<T>(
    val value: T,
    val storedAt: Long
)
