/*
 * Grades finished exits by post-exit price moves, and computes how much of the peak favorable
 * excursion was kept or given back.
 */
package com.example.bithumbtrader

import kotlin.ranges.coerceIn

object StopQualityEngine {
    fun evaluateStop(exitReason: String, pnlRate: Double, postExit30mPriceFromEntry: Double?, postExit60mPriceFromEntry: Double?): StopQuality {
        // A reason without "STOP" is always neutral; a missing post-exit price counts as 0.0, so
        // it cannot trigger a grade.
        if (!exitReason.contains("STOP")) return StopQuality.NEUTRAL_STOP
        val post30 = postExit30mPriceFromEntry ?: 0.0
        val post60 = postExit60mPriceFromEntry ?: 0.0
        return when {
            // Early is checked first, so a 30m value of 1.6 wins even when the 60m value is -4.0.
            post30 > 1.5 || post60 > 2.5 -> StopQuality.EARLY_STOP
            post30 < -2.0 || post60 < -3.0 -> StopQuality.GOOD_STOP
            else -> StopQuality.NEUTRAL_STOP
        }
    }

    fun evaluateTrailing(exitReason: String, mfePercent: Double, pnlRate: Double, postExit30mChangeFromExit: Double?, postExit60mChangeFromExit: Double?): TrailingQuality {
        if (!exitReason.contains("TRAILING")) return TrailingQuality.NOT_APPLICABLE
        val post30 = postExit30mChangeFromExit ?: 0.0
        val post60 = postExit60mChangeFromExit ?: 0.0
        val giveback = mfePercent - pnlRate
        return when {
            post30 > 2.0 || post60 > 3.0 -> TrailingQuality.TRAILING_TOO_TIGHT
            // Example: MFE 5.0 and pnl 1.5 give a giveback of 3.5, so too late unless a post-exit
            // rise already marked it too tight.
            mfePercent >= 4.0 && giveback >= 3.0 -> TrailingQuality.TRAILING_TOO_LATE
            else -> TrailingQuality.TRAILING_GOOD
        }
    }

    fun calculateMfeCaptureRatio(mfePercent: Double, realizedPnlRate: Double): Double {
        // With no positive peak, a break-even or gain gives 1.0 and a loss gives 0.0; otherwise
        // pnl 2.0 over MFE 4.0 gives 0.5.
        if (mfePercent <= 0.0) return if (realizedPnlRate >= 0.0) 1.0 else 0.0
        return (realizedPnlRate / mfePercent).coerceIn(-1.0, 1.0)
    }

    fun calculateProfitGiveback(mfePercent: Double, realizedPnlRate: Double): Double {
        if (mfePercent <= 0.0) return 0.0
        return (mfePercent - realizedPnlRate).coerceAtLeast(0.0)
    }
}
