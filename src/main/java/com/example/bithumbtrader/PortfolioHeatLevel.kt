/*
 * Orders heat levels from LOW to CRITICAL for PortfolioHeatEngine.
 */
package com.example.bithumbtrader

enum class PortfolioHeatLevel {
    LOW,
    MEDIUM,
    HIGH,
    CRITICAL
}
