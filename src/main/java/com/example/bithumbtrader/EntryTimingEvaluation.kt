/*
 * Holds one snapshot of entry-timing metrics as an immutable value, with defaults for every field:
 * state NORMAL, timing score 50, RSI 50, orderbook imbalance 0.5, volume spike 1.0, and a reason
 * saying timing data is insufficient. Its only logic maps state and score to a coarser entry
 * quality class.
 */
package com.example.bithumbtrader

data class EntryTimingEvaluation(
    val chaseScore: Double = 0.0,
    val entryTimingScore: Double = 50.0,
    val state: EntryTimingState = EntryTimingState.NORMAL,
    val pullbackState: PullbackState = PullbackState.NONE,
    val retestState: BreakoutRetestState = BreakoutRetestState.NONE,
    val overextensionAtr: Double = 0.0,
    val overextensionScore: Double = 0.0,
    val parabolicMove: Boolean = false,
    val momentumExhaustion: Boolean = false,
    val volumeClimax: Boolean = false,
    val scoreVelocityPerMinute: Double = 0.0,
    val signalLagMs: Long = 0L,
    val priceMoveStartTime: Long = 0L,
    val scoreCrossTime: Long = 0L,
    val preEntry1mReturn: Double = 0.0,
    val preEntry3mReturn: Double = 0.0,
    val preEntry5mReturn: Double = 0.0,
    val preEntry10mReturn: Double = 0.0,
    val preEntry15mReturn: Double = 0.0,
    val distanceFromEmaPercent: Double = 0.0,
    val distanceFromVwapPercent: Double = 0.0,
    val volumeSpike: Double = 1.0,
    val volumeAcceleration: Double = 0.0,
    val rsi: Double = 50.0,
    val rsiSlope: Double = 0.0,
    val macdExtension: Double = 0.0,
    val momentumAcceleration: Double = 0.0,
    val breakoutDistancePercent: Double = 0.0,
    val atrPercent: Double = 0.0,
    val spreadPercent: Double = 0.0,
    val orderbookImbalance: Double = 0.5,
    val reason: String = "진입 타이밍 데이터 부족"
) {
    /**
     * Recomputed on each read rather than stored; the when covers all five states without an else,
     * and only EXTENDED and NORMAL consult entryTimingScore.
     */
    val classification: EntryQualityClassification
        get() = when (state) {
            EntryTimingState.EXTREME_CHASE -> EntryQualityClassification.EXTREME_CHASE
            EntryTimingState.CHASE -> EntryQualityClassification.CHASE
            // Example: EXTENDED with score 44.9 gives LATE, while 45.0 or higher gives
            // SLIGHTLY_LATE.
            EntryTimingState.EXTENDED -> if (entryTimingScore < 45.0) EntryQualityClassification.LATE else EntryQualityClassification.SLIGHTLY_LATE
            EntryTimingState.SAFE_ENTRY -> EntryQualityClassification.EARLY_GOOD
            // GOOD needs at least 65.0, so an instance built entirely from defaults (NORMAL, 50.0)
            // classifies as SLIGHTLY_LATE.
            EntryTimingState.NORMAL -> if (entryTimingScore >= 65.0) EntryQualityClassification.GOOD else EntryQualityClassification.SLIGHTLY_LATE
        }
}
