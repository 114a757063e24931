/*
 * Merges the scan and held markets, dropping duplicates and keeping first-seen order.
 */
package com.example.bithumbtrader

object TickerCoverage {
    fun requiredMarkets(scanBatch: Collection<String>, heldMarkets: Collection<String>): List<String> =
        (scanBatch + heldMarkets).distinct()
}
