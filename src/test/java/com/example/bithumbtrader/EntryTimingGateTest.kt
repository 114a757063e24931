/*
 * Checks that EntryTimingEngine.evaluate returns a neutral score of 50 when given only ten
 * candles. It also checks that gate, fed the default TradingSettings thresholds, lets that
 * evaluation through.
 */
package com.example.bithumbtrader

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EntryTimingGateTest {
    private val settings = TradingSettings()

    /**
     * gate receives the evaluation plus five values from a fresh TradingSettings in a fixed order,
     * so saved user settings cannot affect the result.
     */
    private fun gate(evaluation: EntryTimingEvaluation) = EntryTimingEngine.gate(
        evaluation,
        settings.entryTimingGateEnabled,
        settings.chaseRejectScore,
        settings.extremeChaseScore,
        settings.minimumEntryTimingScore,
        settings.overextensionAtrMultiple
    )

    @Test
    fun tooFewCandlesLeaveTheStrategyScoreToDecide() {
        // Ten candles one minute apart, each price field one higher than in the candle before.
        val candles = (0 until 10).map { CandleModel("KRW-BTC", it * 60_000L, 100.0 + it, 101.0 + it, 99.0 + it, 5.0) }

        val evaluation = EntryTimingEngine.evaluate(110.0, candles)

        assertEquals(50.0, evaluation.entryTimingScore, 0.0)
        assertTrue(gate(evaluation).allowed)
    }
}
