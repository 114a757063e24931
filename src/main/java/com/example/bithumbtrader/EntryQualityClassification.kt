/*
 * Grades of entry timing, declared from early and good up to extreme chase.
 */
package com.example.bithumbtrader

enum class EntryQualityClassification { EARLY_GOOD, GOOD, SLIGHTLY_LATE, LATE, CHASE, EXTREME_CHASE }
