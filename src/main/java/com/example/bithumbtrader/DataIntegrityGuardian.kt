/*
 * Grades market data by starting at 100, subtracting a fixed penalty for each failed check while
 * recording a reason, clamping to 0..100 and mapping the result to a status band. The object holds
 * no state between calls.
 */
package com.example.bithumbtrader

import kotlin.math.abs
import kotlin.ranges.coerceIn

object DataIntegrityGuardian {
    fun evaluate(
        ticker: TickerModel?,
        wsTicker: TickerModel?,
        orderbook: OrderbookModel?,
        candles: List<CandleModel>,
        now: Long = System.currentTimeMillis()
    ): DataQualityEvaluation {
        val reasons = mutableListOf<String>()
        var score = 100.0
        // A missing ticker returns score 0 as BAD at once, and no other check runs.
        if (ticker == null) return DataQualityEvaluation(0.0, DataQualityStatus.BAD, listOf("티커 누락"))
        if (ticker.tradePrice <= 0.0 || ticker.tradePrice.isInfinite() || ticker.tradePrice.isNaN()) { reasons += "비정상 가격 (${ticker.tradePrice})"; score -= 60.0 }
        if (ticker.accTradePrice24h < 0.0 || ticker.accTradePrice24h.isInfinite() || ticker.accTradePrice24h.isNaN()) { reasons += "비정상 거래대금"; score -= 30.0 }
        if (orderbook != null) {
            // A crossed book is checked only when both prices are positive.
            if (orderbook.askPrice <= 0.0 || orderbook.bidPrice <= 0.0) { reasons += "호가 가격 비정상"; score -= 40.0 }
            else if (orderbook.bidPrice > orderbook.askPrice) { reasons += "호가 역전 (bid > ask)"; score -= 70.0 }
        }
        if (wsTicker != null && wsTicker.tradePrice > 0.0 && ticker.tradePrice > 0.0) {
            // WS 120 against REST 100 gives about 20, which is above the 15 threshold.
            val diffPct = abs(wsTicker.tradePrice / ticker.tradePrice - 1.0) * 100.0
            // REST/WS 가격 괴리가 15% 이상일 때만 감점
            if (diffPct >= 15.0) { reasons += "REST/WS 가격 불일치 (${"%.1f".format(diffPct)}%)"; score -= 50.0 }
        }
        if (candles.isNotEmpty()) {
            if (candles.any { it.close <= 0.0 || it.close.isInfinite() || it.close.isNaN() || it.volume < 0.0 }) { reasons += "비정상 캔들 데이터 포함"; score -= 35.0 }
        }
        // now 인자는 현재 사용되지 않음
        val finalScore = score.coerceIn(0.0, 100.0)
        // Example: a crossed book alone leaves 30, which is BAD; adding a bad candle clamps the
        // score to 0, which is QUARANTINED.
        val status = when { finalScore >= 80.0 -> DataQualityStatus.GOOD; finalScore >= 50.0 -> DataQualityStatus.DEGRADED; finalScore >= 30.0 -> DataQualityStatus.BAD; else -> DataQualityStatus.QUARANTINED }
        return DataQualityEvaluation(finalScore, status, reasons)
    }
}
