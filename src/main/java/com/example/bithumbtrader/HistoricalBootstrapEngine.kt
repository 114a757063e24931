/*
 * Turns a market's candle history into labelled training samples by looking 60 candles back and 60
 * candles forward from each point. `generate` first sorts and cleans the candles. For each
 * eligible index it builds features from the history up to that candle. It then measures
 * close-to-close returns over fixed future horizons and derives labels from the 5-candle return
 * after round-trip costs. `ret` is the shared helper for every horizon return, in percent.
 */
package com.example.bithumbtrader

object HistoricalBootstrapEngine {
    fun generate(market: String, candles: List<CandleModel>, config: HistoricalLearningConfig = HistoricalLearningConfig()): List<AiTrainingSampleEntity> {
        // Sorting comes before filtering, so index arithmetic below runs over time-ordered candles
        // with positive, finite closes only.
        val ordered = candles.sortedBy { it.timestamp }.filter { it.close > 0.0 && !it.close.isInfinite() && !it.close.isNaN() }
        if (ordered.size < 61) return emptyList()
        val closes = ordered.map { it.close }
        val result = mutableListOf<AiTrainingSampleEntity>()
        // Entry and exit each pay fee and slippage, so with fee 0.25 and slippage 0.1 the cost is
        // 0.7 percentage points.
        val roundTripCost = config.feePercent * 2.0 + config.slippagePercent * 2.0
        for (i in 60 until ordered.size) {
            // A sample needs 60 candles before and 60 after, so 130 candles give indices 60 to 69,
            // ten samples.
            if (i + 60 >= ordered.size) break
            val entry = closes[i]
            val features = AiFeatureBuilder.build(
                TickerModel(market, entry, 0.0, 0.0, ordered[i].volume, ordered[i].timestamp),
                ordered.subList(0, i + 1)
            )
            // Later indexing reads features[3] and features[6], so only 8-element vectors are
            // kept.
            if (features.size != 8) continue
            // Holds 61 closes from the entry through 60 candles ahead.
            val future = closes.subList(i, i + 61)
            val r5 = ret(closes, i, entry, 5)
            val r15 = ret(closes, i, entry, 15)
            val max = future.maxOrNull() ?: entry
            val min = future.minOrNull() ?: entry
            val maxPct = (max / entry - 1.0) * 100.0
            val minPct = (min / entry - 1.0) * 100.0
            val net5 = r5 - roundTripCost
            // Checks the entry and the next 15 closes for a drop of 2.5% or more.
            val stop = future.take(16).any { (it / entry - 1.0) <= -0.025 }
            // Checks the whole 61-close window for a rise of 6% or more.
            val take = future.take(61).any { (it / entry - 1.0) >= 0.06 }
            result += AiTrainingSampleEntity(
                "HIST_${market}_${ordered[i].timestamp}",
                market,
                ordered[i].timestamp,
                features.joinToString(","),
                0.0,
                0.0,
                null,
                if (net5 >= 0.1) 1.0 else 0.0,
                net5,
                ordered[i + 5].timestamp,
                "UNKNOWN",
                "HISTORICAL",
                ret(closes, i, entry, 1),
                ret(closes, i, entry, 1),
                ret(closes, i, entry, 3),
                r5,
                r15,
                ret(closes, i, entry, 30),
                ret(closes, i, entry, 60),
                maxPct,
                minPct,
                ret(closes, i, entry, 3) <= -2.0,
                stop,
                take,
                net5 >= 0.1 && minPct > -2.0,
                features[6] > 0.04 || features[3] > 0.82,
                net5 > 0.0,
                net5,
                net5 < -2.0 || (features[6] > 0.04 && net5 < 0.0) || (net5 > 0.0 && net5 < 0.1),
                true
            )
        }
        return result
    }

    /**
     * Percent return h candles after index i, e.g. entry 100 and later close 103 give 3.0.
     */
    private fun ret(closes: List<Double>, i: Int, entry: Double, h: Int): Double = (closes[i + h] / entry - 1.0) * 100.0
}
