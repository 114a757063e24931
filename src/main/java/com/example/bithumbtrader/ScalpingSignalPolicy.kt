/*
 * Checks whether a signal is still recent and whether price has drifted from it by a multiple of
 * ATR.
 */
package com.example.bithumbtrader

/** 스캘핑 신호 신선도와 최신 가격 대비 이탈 판단. */
object ScalpingSignalPolicy {
    fun isFresh(createdAt: Long, now: Long, ttlMillis: Long): Boolean =
        createdAt > 0L && now >= createdAt && now - createdAt <= ttlMillis

    fun priceMovedAway(currentPrice: Double, signalPrice: Double, atrPercent: Double, atrMultiple: Double): Boolean {
        if (currentPrice <= 0.0 || signalPrice <= 0.0) return true
        val changePercent = kotlin.math.abs((currentPrice / signalPrice - 1.0) * 100.0)
        // Example: 100 to 103 is 3%, so ATR 1% times 2 flags it; zero ATR never flags.
        return atrPercent > 0.0 && changePercent >= atrPercent * atrMultiple
    }
}
