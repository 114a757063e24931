/*
 * Selected candidates plus the count of markets that had tickers.
 */
package com.example.bithumbtrader

data class FastScanResult(
    val candidates: List<FastScanCandidate>,
    val eligibleMarketCount: Int
)
