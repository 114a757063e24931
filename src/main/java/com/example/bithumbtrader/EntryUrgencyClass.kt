/*
 * Entry-timing buckets that entryQualityFromExisting returns, from the earliest entry to extreme
 * chase.
 */
package com.example.bithumbtrader

/**
 * 진입 타이밍 분류.
 */
enum class EntryUrgencyClass {
    EARLY_GOOD_ENTRY,
    GOOD_ENTRY,
    NORMAL_ENTRY,
    LATE_ENTRY,
    CHASE_ENTRY,
    EXTREME_CHASE_ENTRY,
    INSUFFICIENT_DATA,
}
