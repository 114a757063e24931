/*
 * Scores the markets that have a ticker, sorts them by score and returns a capped shortlist with
 * rotation markets first.
 */
package com.example.bithumbtrader

import kotlin.math.ln

object FastScanEngine {
    // 거래대금과 가격 반응, 전회 우선 감시 리스트를 조합해 정밀 분석 대상만 선별한다.
    fun scan(markets: List<MarketModel>, tickers: Map<String, TickerModel>, rotation: List<String> = emptyList(), now: Long = System.currentTimeMillis()): FastScanResult {
        // A quarter of the markets, clamped to 20..50 and then to the market count: 120 gives 30,
        // and 10 gives 10.
        val desired = (markets.size * 0.25).toInt().coerceIn(20, 50).coerceAtMost(markets.size)
        val candidates = markets.mapNotNull { market ->
            val ticker = tickers[market.market] ?: return@mapNotNull null
            // Percent change clamped to ±20, plus log-damped trade value and volume, both floored
            // at zero so ln stays defined.
            val fastScore = (ticker.signedChangeRate * 100.0).coerceIn(-20.0, 20.0) +
                ln(ticker.accTradePrice24h.coerceAtLeast(0.0) + 1.0) * 0.8 +
                ln(ticker.tradeVolume.coerceAtLeast(0.0) + 1.0) * 1.5
            FastScanCandidate(
                market = market.market,
                fastScore = fastScore,
                priority = if (ticker.signedChangeRate > 0.01 || ticker.tradeVolume > 0.0) 2 else 4,
                detectedAt = now
            )
        }.sortedByDescending { it.fastScore }
        val fromRotation = rotation.mapNotNull { code -> candidates.firstOrNull { it.market == code } }
        // Rotation hits lead, and distinctBy keeps their first copy, so they are not repeated.
        val selected = (fromRotation + candidates).distinctBy { it.market }.take(desired)
        return FastScanResult(
            candidates = selected,
            eligibleMarketCount = candidates.size
        )
    }
}
