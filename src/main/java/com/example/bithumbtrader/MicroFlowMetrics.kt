/*
 * Value bundle of price returns and volumes over short windows plus a trade intensity figure, all
 * defaulting to zero.
 */
package com.example.bithumbtrader

data class MicroFlowMetrics(
    val return10s: Double = 0.0,
    val return30s: Double = 0.0,
    val return1m: Double = 0.0,
    val return3m: Double = 0.0,
    val return5m: Double = 0.0,
    val volume10s: Double = 0.0,
    val volume30s: Double = 0.0,
    val volume1m: Double = 0.0,
    val tradeIntensity: Double = 0.0
)
