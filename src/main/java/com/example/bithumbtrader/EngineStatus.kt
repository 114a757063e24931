/*
 * Lists engine lifecycle states, including an error state and a daily-loss lock.
 */
package com.example.bithumbtrader

enum class EngineStatus {
    STOPPED,
    STARTING,
    RUNNING,
    STOPPING,
    ERROR,
    DAILY_LOSS_LOCKED
}
