/*
 * Classifies a stop exit by comparing absolute adverse excursion with an ATR-scaled noise band;
 * exits without "STOP" are NORMAL_NOISE.
 */
package com.example.bithumbtrader

import kotlin.math.abs

object NoiseStopDetector {
    fun detect(
        atrPercent: Double,
        maePercent: Double,
        holdingMinutes: Long,
        exitReason: String,
    ): NoiseStopStatus {
        if (!exitReason.contains("STOP")) return NoiseStopStatus.NORMAL_NOISE
        // The band has a floor of 1.5, so ATR 2.0 gives 3.0 and ATR 0.5 gives 1.5.
        val normalNoiseBand = maxOf(1.5, atrPercent * 1.5)
        return when {
            abs(maePercent) <= normalNoiseBand && holdingMinutes <= 10 -> NoiseStopStatus.NORMAL_NOISE
            abs(maePercent) <= normalNoiseBand * 1.5 -> NoiseStopStatus.POSSIBLE_FAILURE
            else -> NoiseStopStatus.CONFIRMED_FAILURE
        }
    }
}
