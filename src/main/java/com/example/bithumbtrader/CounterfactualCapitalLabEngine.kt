/*
 * Replays per-trade percentage returns through five sizing rules that all start from the same
 * capital, then returns each final balance and the name of the largest; every rule except the
 * fixed one stakes a fraction of its own running balance, so its results compound.
 */
package com.example.bithumbtrader

object CounterfactualCapitalLabEngine {
    fun simulate(tradePnlRates: List<Double>, initialCapital: Double = 100_000.0): CounterfactualCapitalLabResult {
        // With no trades, every balance stays at the starting capital and the winner is reported
        // as "EQUAL".
        if (tradePnlRates.isEmpty()) {
            return CounterfactualCapitalLabResult(
                initialCapital, initialCapital, initialCapital, initialCapital, initialCapital, "EQUAL"
            )
        }

        var fixed = initialCapital
        var full = initialCapital
        var adaptive = initialCapital
        var conservative = initialCapital
        var autonomous = initialCapital

        val fixedBet = initialCapital * 0.20

        tradePnlRates.forEach { rate ->
            val r = rate / 100.0
            // Rates are percents, so a 5.0 trade on 100,000 adds 20,000 × 0.05 = 1,000 here on
            // every trade.
            fixed += fixedBet * r
            full += full * 0.20 * r

            val adaptiveAlpha = if (r < 0.0) 0.12 else 0.22
            adaptive += adaptive * adaptiveAlpha * r

            conservative += conservative * 0.10 * r

            val autonomousAlpha = if (r < 0.0) 0.08 else 0.20
            autonomous += autonomous * autonomousAlpha * r
        }

        // The map keeps insertion order and maxByOrNull keeps the first maximum, so a tie goes to
        // the rule listed earlier.
        val best = mapOf(
            "FIXED" to fixed,
            "FULL_COMPOUND" to full,
            "ADAPTIVE_COMPOUND" to adaptive,
            "CONSERVATIVE" to conservative,
            "AUTONOMOUS_GROWTH" to autonomous
        ).maxByOrNull { it.value }?.key ?: "AUTONOMOUS_GROWTH"

        return CounterfactualCapitalLabResult(fixed, full, adaptive, conservative, autonomous, best)
    }
}
