/*
 * Enumerates four entry-timing verdicts, including one for insufficient data.
 */
package com.example.bithumbtrader

enum class EntrySpeedDiagnosis {
    SYSTEM_TOO_FAST,
    SIGNAL_TOO_LATE,
    BALANCED,
    INSUFFICIENT_DATA
}
