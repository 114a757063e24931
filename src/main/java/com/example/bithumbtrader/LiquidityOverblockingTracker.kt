package com.example.bithumbtrader

class LiquidityOverblockingTracker(private val windowSize: Int = 10) {
    /**
     * Pairs are (rejects, candidates) over at most windowSize recent scans.
     */
    private val samples = ArrayDeque<Pair<Int, Int>>()

    fun record(candidateCount: Int, lowLiquidityRejectCount: Int, buyReadyCount: Int, threshold: Double = 0.80): Pair<Boolean, String> {
        samples.addLast(lowLiquidityRejectCount to candidateCount.coerceAtLeast(0))
        while (samples.size > windowSize) samples.removeFirst()
        val candidateSum = samples.sumOf { it.second }
        val rejectSum = samples.sumOf { it.first }
        val ratio = if (candidateSum == 0) 0.0 else rejectSum.toDouble() / candidateSum
        // Warns only on a full window with at least 20 candidates, at least the threshold (80% by
        // default) rejected and no buy-ready market. For example, 20 of 25 gives 0.80 and warns.
        val warning = samples.size >= windowSize && candidateSum >= 20 && ratio >= threshold && buyReadyCount == 0
        val msg = if (warning) {
            "LIQUIDITY_FILTER_OVERBLOCKING_WARNING 최근 ${samples.size}회 후보 ${candidateSum}개 중 ${rejectSum}개(${"%.1f".format(ratio * 100.0)}%) 거래대금 차단"
        } else ""
        return warning to msg
    }
}
