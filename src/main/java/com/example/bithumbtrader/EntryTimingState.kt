/*
 * Entry timing levels, ordered from safe entry to extreme chase.
 */
package com.example.bithumbtrader

enum class EntryTimingState { SAFE_ENTRY, NORMAL, EXTENDED, CHASE, EXTREME_CHASE }
