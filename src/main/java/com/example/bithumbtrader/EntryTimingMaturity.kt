/*
 * Entry timing categories from early through chase with normal pullback.
 */
package com.example.bithumbtrader

enum class EntryTimingMaturity { EARLY_ENTRY, GOOD_ENTRY, LATE_ENTRY, CHASE_ENTRY, CHASE_ENTRY_WITH_NORMAL_PULLBACK }
