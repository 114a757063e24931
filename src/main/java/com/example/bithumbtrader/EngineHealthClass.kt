/*
 * Names the health classifications of an engine, including a state for insufficient data.
 */
package com.example.bithumbtrader

enum class EngineHealthClass {
    ENGINE_STALLED,
    ENGINE_RUNNING_BUT_ALL_CANDIDATES_BLOCKED,
    ENGINE_RUNNING_WITH_TRADES,
    ENGINE_STOPPED,
    INSUFFICIENT_DATA
}
