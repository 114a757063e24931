/*
 * Strategy variants. step tunes its limits for each one, and CURRENT keeps the base settings.
 */
package com.example.bithumbtrader

enum class ShadowStrategyType {
    CURRENT,
    AGGRESSIVE,
    CONSERVATIVE,
    AI_RECOMMENDED
}
