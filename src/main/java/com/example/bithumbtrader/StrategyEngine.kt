/*
 * Scores a market from 0 to 100 by summing capped technical, liquidity and orderbook terms from
 * closes, ticker and best bid/ask. Sorted, finite, positive closes feed the indicators, and the
 * ticker price, else the last close, is the reference price.
 */
package com.example.bithumbtrader

import kotlin.ranges.coerceIn

class StrategyEngine {
    fun score(
        market: String,
        ticker: TickerModel?,
        orderbook: OrderbookModel?,
        candles: List<CandleModel>
    ): StrategySignalModel {
        // Sorting by timestamp makes takeLast and the index lookups refer to the latest closes.
        val closes = candles.sortedBy { it.timestamp }.map { it.close }.filter { it.isFinite() && it > 0.0 }
        val price = ticker?.tradePrice ?: closes.lastOrNull() ?: 0.0
        // Needs a ticker, an orderbook, a positive price and at least 20 valid closes; otherwise
        // the score is 0.
        if (price <= 0.0 || ticker == null || orderbook == null || closes.size < 20) {
            return StrategySignalModel(market = market, score = 0.0, reason = "데이터 부족")
        }

        val ema5 = Indicators.ema(closes, 5)
        val ema20 = Indicators.ema(closes, 20)
        val ema60 = Indicators.ema(closes, 60)
        val rsi = Indicators.rsi(closes, 14)
        val macd = Indicators.macd(closes)
        val vol = Indicators.volatility(closes)
        // Spread is a percent of the ask; a nonpositive ask yields 99, which zeroes the spread
        // term.
        val spread = if (orderbook.askPrice > 0.0) ((orderbook.askPrice - orderbook.bidPrice) / orderbook.askPrice * 100.0).coerceAtLeast(0.0) else 99.0
        val imbalance = if (orderbook.askSize + orderbook.bidSize > 0.0) orderbook.bidSize / (orderbook.askSize + orderbook.bidSize) else 0.5
        val momentum = if (closes.size >= 6 && closes[closes.size - 6] > 0.0) (price / closes[closes.size - 6] - 1.0) * 100.0 else 0.0
        // A price at or above the highest of the last 60 closes adds 8.
        val breakout = closes.takeLast(60).maxOrNull()?.let { if (price >= it) 8.0 else 0.0 } ?: 0.0

        var score = 0.0
        score += if (ema5 > ema20) 14 else 0
        score += if (ema20 > ema60) 10 else 0
        score += when { rsi in 45.0..70.0 -> 14.0; rsi in 35.0..80.0 -> 8.0; else -> 2.0 }
        score += (macd / price * 10000.0).coerceIn(-5.0, 10.0) + 5.0
        score += (ticker.accTradePrice24h / 5_000_000_000.0 * 12.0).coerceIn(0.0, 12.0)
        // Example: a 3% rise from the sixth-last close adds 11; this term ranges from 0 to 20.
        score += momentum.coerceIn(-8.0, 12.0) + 8.0
        score += (10.0 - vol * 500.0).coerceIn(0.0, 10.0)
        score += breakout
        score += (10.0 - spread * 8.0).coerceIn(0.0, 10.0)
        score += ((imbalance - 0.5) * 20.0).coerceIn(-5.0, 5.0) + 5.0

        return StrategySignalModel(
            market = market,
            score = score.coerceIn(0.0, 100.0),
            reason = "EMA/RSI/MACD/거래대금/모멘텀/스프레드 점수",
            momentumPercent = momentum,
            volatilityPercent = vol * 100.0
        )
    }
}
