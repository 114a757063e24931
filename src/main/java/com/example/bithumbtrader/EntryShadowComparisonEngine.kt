/*
 * Replays a close-price series to score each EntryShadowPolicy against an immediate entry over a
 * fixed horizon. compare treats every index as a signal, shifts the entry by a per-policy minute
 * offset, and gathers percent return, peak and trough excursion, and missed winners per policy.
 * The return lists then go to StrategyPerformanceEngine.fromPnlRates to build one
 * EntryShadowMetrics row per policy. summary calls compare and sets the CURRENT_ENTRY row against
 * the row with the highest expectancy.
 */
package com.example.bithumbtrader

object EntryShadowComparisonEngine {
    fun compare(closes: List<Double>, horizonMinutes: Int = 5): List<EntryShadowMetrics> {
        val clean = closes.filter { it > 0.0 && !it.isNaN() && !it.isInfinite() }
        // Needs more than horizonMinutes + 3 usable closes, so the default 5-minute horizon
        // requires at least 9.
        if (clean.size <= horizonMinutes + 3) return emptyList()

        val returns = EntryShadowPolicy.values().associateWith { mutableListOf<Double>() }.toMutableMap()
        val mfe = EntryShadowPolicy.values().associateWith { mutableListOf<Double>() }.toMutableMap()
        val mae = EntryShadowPolicy.values().associateWith { mutableListOf<Double>() }.toMutableMap()
        val missed = EntryShadowPolicy.values().associateWith { 0 }.toMutableMap()

        // Keeps exit = signal + horizonMinutes inside the list; 10 closes with horizon 5 give
        // signals 0 to 4.
        for (signal in 0..(clean.size - horizonMinutes - 1)) {
            val exit = signal + horizonMinutes
            // True when the close at exit is above the close at the signal.
            val immediateWon = (clean[exit] / clean[signal] - 1.0) * 100.0 > 0.0
            for (policy in EntryShadowPolicy.values()) {
                // Minutes each policy waits after the signal before entering
                val entryOffset = when (policy) {
                    EntryShadowPolicy.CURRENT_ENTRY, EntryShadowPolicy.CHASE_FILTERED -> 0
                    EntryShadowPolicy.WAIT_1M -> 1
                    EntryShadowPolicy.RETEST -> 2
                    EntryShadowPolicy.WAIT_3M, EntryShadowPolicy.PULLBACK -> 3
                }
                val entry = signal + entryOffset
                // Entry reaches exit only when the offset is at least the horizon, e.g. WAIT_3M
                // with horizonMinutes 3; a skipped entry counts as a missed winner for non-current
                // policies when the immediate trade won.
                if (entry >= exit || clean[entry] <= 0.0) {
                    if (policy != EntryShadowPolicy.CURRENT_ENTRY && immediateWon) {
                        missed[policy] = missed.getValue(policy) + 1
                    }
                    continue
                }
                // Entry 100 and exit 102 give 2.0 percent.
                val result = (clean[exit] / clean[entry] - 1.0) * 100.0
                // Includes both entry and exit, so the path has at least two points here.
                val path = clean.subList(entry, exit + 1)
                returns.getValue(policy) += result
                // Peak and trough excursions relative to entry; a path low of 98 from entry 100
                // adds -2.0 to MAE.
                mfe.getValue(policy) += (path.maxOrNull()!! / clean[entry] - 1.0) * 100.0
                mae.getValue(policy) += (path.minOrNull()!! / clean[entry] - 1.0) * 100.0
                // Counts delayed trades that did not win while an immediate entry at the signal would have.
                if (policy != EntryShadowPolicy.CURRENT_ENTRY && result <= 0.0 && immediateWon) {
                    missed[policy] = missed.getValue(policy) + 1
                }
            }
        }
        // Rows follow enum order, and a policy with no trades still gets a row with zero averages.
        return EntryShadowPolicy.values().map { policy ->
            val rawReturns = returns.getValue(policy)
            val performance = StrategyPerformanceEngine.fromPnlRates(rawReturns)
            EntryShadowMetrics(
                policy, rawReturns.size, performance.winRate, performance.profitFactor,
                performance.expectedReturnPercent, performance.maxDrawdownPercent,
                rawReturns.sum(),
                averageOrZero(mfe.getValue(policy)), averageOrZero(mae.getValue(policy)),
                missed.getValue(policy)
            )
        }
    }

    fun summary(closes: List<Double>): String {
        val rows = compare(closes)
        if (rows.isEmpty()) return "표본 부족"
        val current = rows.first { it.policy == EntryShadowPolicy.CURRENT_ENTRY }
        // On equal expectancy the first row in enum order wins, so best can be CURRENT_ENTRY
        // itself.
        val best = rows.maxByOrNull { it.expectancyPercent } ?: current
        return "현재 ${"%.2f".format(current.expectancyPercent)}% vs ${best.policy.name} ${"%.2f".format(best.expectancyPercent)}% (거래유지 ${current.trades}/${best.trades})"
    }

    private fun averageOrZero(values: List<Double>): Double = if (values.isEmpty()) 0.0 else values.average()
}
