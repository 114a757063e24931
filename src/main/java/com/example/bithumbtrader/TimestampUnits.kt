package com.example.bithumbtrader

import kotlin.ranges.coerceAtLeast

/**
 * Normalizes Unix timestamps to epoch milliseconds.
 *
 * Values below 10_000_000_000 are treated as seconds, larger ones as milliseconds.
 */
object TimestampUnits {
    fun toEpochMs(raw: Long): Long = when {
        raw <= 0L -> 0L
        // Treated as seconds, so 1_700_000_000 becomes 1_700_000_000_000.
        raw < 10_000_000_000L -> raw * 1_000L
        else -> raw
    }

    /** Returns a large sentinel age when the timestamp is missing or non-positive. */
    fun ageMs(rawTimestamp: Long, now: Long = System.currentTimeMillis()): Long {
        val ts = toEpochMs(rawTimestamp)
        // A quarter of Long.MAX_VALUE reads as very stale yet leaves headroom for addition.
        if (ts <= 0L) return Long.MAX_VALUE / 4L
        // Future timestamps give an age of 0.
        return (now - ts).coerceAtLeast(0L)
    }
}
