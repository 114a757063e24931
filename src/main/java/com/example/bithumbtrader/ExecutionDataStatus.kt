/*
 * Execution data grades; recordGap clears a market's streak only on GOOD.
 */
package com.example.bithumbtrader

enum class ExecutionDataStatus {
    GOOD,
    WARMING_UP,
    DEGRADED,
    MISSING
}
